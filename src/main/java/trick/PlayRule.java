/*
 * Strategy deciding which cards of a hand may join a trick.
 */
package trick;

import players.Hand;
import java.util.List;

public abstract class PlayRule {
    public abstract List legalCards(Trick baza, Hand mano);
}
