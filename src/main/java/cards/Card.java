package cards;

/**
 * A card of the 40-card Spanish deck. Two cards are equal when suit and rank match.
 * <p>
 * toString() is the name of the card's drawable: suit and rank in lower case joined by an
 * underscore, e.g. "oros_as", "copas_caballo", "bastos_dos".
 */
public class Card {
    private final Suit suit;
    private final Rank rank;

    public Card(Suit suit, Rank rank) {
        this.suit = suit;
        this.rank = rank;
    }

    public Suit getSuit() {
        return suit;
    }

    public Rank getRank() {
        return rank;
    }

    /**
     * How strongly this card bids for a trick led in leadSuit: 0 when it can't win it (neither
     * lead suit nor trump), 1 to 10 in the lead suit, 11 to 20 in trump; stronger ranks higher.
     */
    public int strength(Suit leadSuit, Suit trump) {
        // AS (value 0) scores 10 and DOS (value 9) scores 1, so a card of a counting suit never
        // scores 0.
        int base = 10 - rank.value();
        // Checked before the lead suit, so a led trump still scores 11 to 20.
        if (suit == trump)
            return base + 10;
        return suit == leadSuit ? base : 0;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Card && ((Card) o).suit == suit && ((Card) o).rank == rank;
    }

    @Override
    public int hashCode() {
        // Gives 0 to 39, one value per card, matching equals.
        return suit.ordinal() * 10 + rank.ordinal();
    }

    @Override
    public String toString() {
        return suit.name().toLowerCase() + "_" + rank.name().toLowerCase();
    }
}
