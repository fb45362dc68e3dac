/*
 * Connects the round to the screen for a human. Each ask method records the round, then passes the
 * question to the Partida. When the screen answers through a CardCallback method, the chosen cards
 * leave the hand and the round is told, so play resumes only after that answer.
 */
package jugadores;

import cards.Card;
import dranedor.game.GameDispatcher;
import dranedor.game.GameTable;
import dranedor.game.TrickListener;
import players.CardCallback;
import players.Player;
import players.PlayerListener;
import trick.Trick;

import java.util.List;

/**
 * The human player: each question goes to the screen through the PlayerListener (the Partida);
 * the round goes on when the screen answers through this CardCallback.
 */
public class JugadorHumano extends Player implements CardCallback {
    private PlayerListener partida;
    /**
     * Set by each ask method and used by the next answer, so an answer needs an earlier question.
     */
    private TrickListener round;

    public JugadorHumano(String name) {
        super(name);
    }

    /**
     * Must be called before any ask method, which all use partida.
     */
    public void setPartida(GameDispatcher partida) {
        this.partida = partida;
    }

    @Override
    public void decidePlay(TrickListener round, GameTable table, Card trump, Player dealer, List playersInRound,
            List trickOrder) {
        this.round = round;
        // The flag tells the screen whether this player is the dealer asked.
        partida.sendSeatUpdate(this, dealer == this);
    }

    @Override
    public void chooseCardsToChange(TrickListener round, GameTable table, Card trump, Player dealer, List trickOrder) {
        this.round = round;
        partida.sendTrick(this);
    }

    @Override
    public void chooseDiscard(TrickListener round, GameTable table, Card trump, List trickOrder) {
        this.round = round;
        partida.sendPlayerDone(this);
    }

    @Override
    public void playTurn(TrickListener round, Trick trick, GameTable table, Card trump, List trickOrder) {
        this.round = round;
        // Only the cards the trick allows reach the screen, so the choice is already legal.
        partida.trickWon(this, trick.legalCards(getHand()));
    }

    @Override
    public void responder(boolean va) {
        round.onPlayerDone(this, va);
    }

    @Override
    public void onCardsChosen(List cards) {
        // Cards leave the hand before the round hears of them, so it sees the updated hand.
        for (Object card : cards)
            getHand().removeCard((Card) card);
        round.onCardsDealt(this, cards);
    }

    @Override
    public void onCardChosen(Card card) {
        getHand().removeCard(card);
        round.onCardSelected(this, card);
    }

    @Override
    public void onMatchingCardChosen(Card card) {
        getHand().removeCard(card);
        round.onCardPlayed(this, card);
    }
}
