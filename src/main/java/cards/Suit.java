package cards;

/** The four suits of the Spanish deck. */
public enum Suit {
    /**
     * Declaration order sets CardComparator's suit order and the tens of Card.hashCode.
     */
    OROS, COPAS, ESPADAS, BASTOS
}
