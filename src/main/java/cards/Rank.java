package cards;

/**
 * The ten ranks, strongest first: values() runs from AS (value 0) down to DOS (value 9), and a
 * lower value beats a higher one.
 */
public enum Rank {
    AS, TRES, REY, CABALLO, SOTA, SIETE, SEIS, CINCO, CUATRO, DOS;

    /**
     * Strength is the declaration order: moving a constant changes every comparison and
     * Card.strength.
     */
    public int value() {
        return ordinal();
    }
}
