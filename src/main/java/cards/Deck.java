package cards;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/** A pile of cards drawn from the top (the end of the list). */
public class Deck {
    private final List<Card> cards = new ArrayList<>();

    /** @param empty true for an empty pile, false for the 40 cards in suit and rank order */
    public Deck(boolean empty) {
        // Suit by suit, each in rank order: 4 × 10 = 40 cards, with BASTOS DOS on top.
        if (!empty)
            for (Suit suit : Suit.values())
                for (Rank rank : Rank.values())
                    cards.add(new Card(suit, rank));
    }

    public void shuffle() {
        Collections.shuffle(cards);
    }

    public Card draw() {
        // On an empty deck this throws IndexOutOfBoundsException.
        return cards.remove(cards.size() - 1);
    }

    public void addCards(Collection<Card> more) {
        cards.addAll(more);
    }

    /** A copy of the cards, bottom first. */
    public List<Card> getCards() {
        return new ArrayList<>(cards);
    }

    public int size() {
        return cards.size();
    }
}
