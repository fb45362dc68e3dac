package players;

import cards.Card;
import cards.Rank;
import cards.RankComparator;
import cards.Suit;

import java.util.ArrayList;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

/** The cards a player holds, in the order received. */
public class Hand {
    private final List<Card> cards = new ArrayList<>();

    /** A copy, so callers may remove cards from the hand while walking it. */
    public List<Card> getCards() {
        // Changes to the copy never reach the hand; use addCard and removeCard for that.
        return new ArrayList<>(cards);
    }

    public void addCard(Card card) {
        cards.add(card);
    }

    public void removeCard(Card card) {
        // ArrayList.remove drops only the first equal card; removing a card not held leaves the
        // hand unchanged.
        cards.remove(card);
    }

    public int countOfSuit(Suit suit) {
        return ranksOf(suit).size();
    }

    /** The ranks held in a suit, strongest first. */
    public SortedSet<Rank> ranksOf(Suit suit) {
        // The TreeSet keeps one entry per rank, so two cards of the same suit and rank count once
        // in countOfSuit.
        SortedSet<Rank> ranks = new TreeSet<>(new RankComparator());
        for (Card card : cards)
            if (card.getSuit() == suit)
                ranks.add(card.getRank());
        return ranks;
    }

    /** The held card of that suit and rank, or null. */
    public Card cardOf(Suit suit, Rank rank) {
        for (Card card : cards)
            if (card.getSuit() == suit && card.getRank() == rank)
                return card;
        return null;
    }

    /** True when this hand holds that card, so no one else can. */
    public boolean isSafe(Suit suit, Rank rank) {
        return cardOf(suit, rank) != null;
    }
}
