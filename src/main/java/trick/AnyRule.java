/*
 * Allows every card in the hand, returning the hand's cards in a new ArrayList that callers can
 * change without altering the hand's list.
 */
package trick;

import players.Hand;
import java.util.ArrayList;
import java.util.List;

public class AnyRule extends PlayRule {
    private static AnyRule instance;

    public static AnyRule getInstance() {
        if(instance == null) instance = new AnyRule();
        return instance;
    }

    @Override
    public List legalCards(Trick baza, Hand mano) {
        return new ArrayList(mano.getCards());
    }
}
