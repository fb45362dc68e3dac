package dranedor.game;

import cards.Card;
import players.Player;
import trick.Trick;

import java.util.List;

/** What the round and the table tell the game (GameDispatcher). Players are given by seat. */
public interface GameListener {
    /** A round begins: the hands by seat (empty = out), the pinte and the dealer. */
    void sendTableState(List[] hands, Card trumpCard, int mano);

    /** player went (hasWagered) or passed giving up callerHand; isMano: the dealer. */
    void sendTurnChanged(int player, boolean hasWagered, boolean isMano, List callerHand);

    /** Nobody went: a deserted round; player deals next. */
    void beginRound(Player player);

    /** Dealer player goes against the mesa, mesaPlayer, who gets cards. */
    void dealt(int player, int mesaPlayer, List cards);

    /** player gave back cards in the exchange. */
    void sendPlayerCards(int player, List cards);

    /** Exchanges done: the players in play order, their hands and how many cards each got. */
    void sendRoundSummary(List playOrder, List[] hands, List cardsToDeal);

    /**
     * Seats here are the indexes of GameTable's by-seat arrays: declareBankrupt passes its loop
     * index to sendTurn.
     */
    void sendCardPicked(int player, Card card);

    void sendCardPlayed(int player, Card card);

    /** player took the trick. */
    void requestPlay(int player, Trick trick);

    /** Coins changed (from the table). */
    void sendScores();

    /** player went bankrupt (from the table). */
    void sendTurn(int player);

    /** The round is closed. */
    void finishTurn();

    /** Too few players to deal. */
    void restartRound();
}
