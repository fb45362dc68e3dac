package players;

import cards.Card;

import java.util.List;

/** How the screen answers a human player's question (see PlayerListener). */
public interface CardCallback {
    /** The one card picked to discard. */
    void onCardChosen(Card card);

    /** The card picked to play, one of the legal cards offered. */
    void onMatchingCardChosen(Card card);

    /** The cards picked to change (possibly none). */
    void onCardsChosen(List cards);

    /** Go (true) or pass (false). */
    void responder(boolean va);
}
