package players;

import cards.Card;
import dranedor.game.GameTable;
import trick.Trick;

import java.util.List;

/**
 * How a computer player decides. trickOrder is the list of players going this round (in play
 * order), dealer the one who dealt and trump the pinte.
 */
public abstract class Strategy {
    /** Go or pass. others: the other players of the round. */
    public abstract boolean accept(Hand hand, GameTable table, Card trump, Player me, List trickOrder, List others,
            Player dealer);

    /** The cards to give back in the exchange (possibly none). */
    public abstract List selectCards(Hand hand, GameTable table, Card trump, Player me, List trickOrder, Player dealer);

    /** The card to discard. */
    public abstract Card selectCard(Hand hand, GameTable table, Card trump, List trickOrder, Player dealer);

    /** The card to play, one of legalCards. */
    public abstract Card playCard(Hand hand, List legalCards, Trick trick, GameTable table, Card trump, List trickOrder,
            Player me);
}
