package players;

import cards.Card;
import cards.Deck;
import dranedor.game.GameTable;
import dranedor.game.TrickListener;
import trick.Trick;

import java.util.List;

/**
 * A seat at the table. The round asks a player with the four abstract methods; the player
 * answers, now or later, through the round's TrickListener, having taken the cards it gives up
 * out of its hand.
 */
public abstract class Player {
    private final String name;
    private Hand hand = new Hand();

    protected Player(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public Hand getHand() {
        return hand;
    }

    public void addCard(Card card) {
        hand.addCard(card);
    }

    /**
     * Deals count cards from the deck to each of players (whose hands start empty), beginning
     * with first: one card each per pass when oneAtATime, else all of a player's cards at once.
     */
    public void deal(Deck deck, List players, Player first, int count, boolean oneAtATime) {
        // Every listed seat gets a fresh Hand, so cards from an earlier deal are dropped rather
        // than added to.
        for (Object p : players)
            ((Player) p).hand = new Hand();
        // Seats are counted from first and wrap round: with 5 players and first at index 3 the
        // order is 3, 4, 0, 1, 2.
        int start = players.indexOf(first);
        int n = players.size();
        // count * n draws in all, one deck.draw() per card.
        for (int i = 0; i < count * n; i++) {
            // With n = 3 and count = 2, one at a time gives seats 0,1,2,0,1,2; otherwise i / count
            // gives 0,0,1,1,2,2.
            int seat = oneAtATime ? i % n : i / count;
            ((Player) players.get((start + seat) % n)).addCard(deck.draw());
        }
    }

    /** Go or pass: answers round.onPlayerDone. */
    public abstract void decidePlay(TrickListener round, GameTable table, Card trump, Player dealer,
            List playersInRound, List trickOrder);

    /** Gives back 0 to 5 cards: answers round.onCardsDealt. */
    public abstract void chooseCardsToChange(TrickListener round, GameTable table, Card trump, Player dealer,
            List trickOrder);

    /** Discards one card: answers round.onCardSelected. */
    public abstract void chooseDiscard(TrickListener round, GameTable table, Card trump, List trickOrder);

    /** Plays one of trick.legalCards(hand): answers round.onCardPlayed. */
    public abstract void playTurn(TrickListener round, Trick trick, GameTable table, Card trump, List trickOrder);
}
