package dranedor.game;

import cards.Card;
import players.Player;

import java.util.List;

/** What players tell the round they are asked by. */
public interface TrickListener {
    /**
     * The players shown remove each card from their hand before calling these methods.
     */
    void onCardPlayed(Player source, Card card);

    /** source discarded card. */
    void onCardSelected(Player source, Card card);

    /** source goes (bet) or passes. */
    void onPlayerDone(Player source, boolean bet);

    /** source gave back these cards in the exchange. */
    void onCardsDealt(Player source, List card);
}
