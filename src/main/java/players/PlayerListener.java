package players;

import java.util.List;

/** What a human player asks the screen; the answer comes back through the CardCallback. */
public interface PlayerListener {
    /** Go or pass? enable is true when the player deals (in the first mode: play the mesa?). */
    void sendSeatUpdate(CardCallback player, boolean enable);

    /** Pick the cards to change. */
    void sendTrick(CardCallback player);

    /** Pick one card to discard. */
    void sendPlayerDone(CardCallback player);

    /** Play one of the legal cards. */
    void trickWon(CardCallback player, List legalCards);
}
