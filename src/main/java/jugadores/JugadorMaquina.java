package jugadores;

import cards.Card;
import dranedor.game.GameTable;
import dranedor.game.TrickListener;
import players.Player;
import players.Strategy;
import trick.Trick;

import java.util.ArrayList;
import java.util.List;

/** A computer player: answers the round at once through its strategy. */
public class JugadorMaquina extends Player {
    private final Strategy strategy;

    /** @param strategyClass the class name of a players.Strategy (GameSettings.getStrategy) */
    public JugadorMaquina(String name, String strategyClass)
            throws ClassNotFoundException, InstantiationException, IllegalAccessException {
        super(name);
        // Needs an accessible no-argument constructor; a class that isn't a Strategy fails here
        // with ClassCastException.
        strategy = (Strategy) Class.forName(strategyClass).newInstance();
    }

    @Override
    public void decidePlay(TrickListener round, GameTable table, Card trump, Player dealer, List playersInRound,
            List trickOrder) {
        // A copy, so removing itself leaves the round's list intact.
        List others = new ArrayList(playersInRound);
        others.remove(this);
        // The strategies weigh the dealer's hand without the pinte, taking it out and back: only
        // when he holds it.
        Player holder = getHand().getCards().contains(trump) ? dealer : null;
        // The answer is given before decidePlay returns, so the round goes on inside this call.
        round.onPlayerDone(this, strategy.accept(getHand(), table, trump, this, trickOrder, others, holder));
    }

    @Override
    public void chooseCardsToChange(TrickListener round, GameTable table, Card trump, Player dealer, List trickOrder) {
        List cards = strategy.selectCards(getHand(), table, trump, this, trickOrder, dealer);
        // Holding six (a second-mode dealer with the pinte), at least one card goes back.
        if (cards.isEmpty() && getHand().getCards().size() > 5)
            cards.add(strategy.selectCard(getHand(), table, trump, trickOrder, dealer));
        // Removed before reporting, so the round sees the hand without them.
        for (Object card : cards)
            getHand().removeCard((Card) card);
        round.onCardsDealt(this, cards);
    }

    @Override
    public void chooseDiscard(TrickListener round, GameTable table, Card trump, List trickOrder) {
        Card card = strategy.selectCard(getHand(), table, trump, trickOrder, null);
        getHand().removeCard(card);
        round.onCardSelected(this, card);
    }

    @Override
    public void playTurn(TrickListener round, Trick trick, GameTable table, Card trump, List trickOrder) {
        // The strategy chooses among the legal cards only; the chosen card leaves the hand before
        // the round hears of it.
        Card card = strategy.playCard(getHand(), trick.legalCards(getHand()), trick, table, trump, trickOrder, this);
        getHand().removeCard(card);
        round.onCardPlayed(this, card);
    }
}
