package cards;

import java.util.Comparator;

/** Orders cards by suit, then strongest rank first. */
public class CardComparator implements Comparator<Card> {
    @Override
    public int compare(Card a, Card b) {
        int bySuit = a.getSuit().compareTo(b.getSuit());
        // A lower rank value is stronger, so ascending values put AS first within a suit.
        return bySuit != 0 ? bySuit : a.getRank().value() - b.getRank().value();
    }
}
