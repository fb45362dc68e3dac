package trick;

import players.Hand;
import java.util.List;

// la baza está completa: no se puede jugar ninguna carta
public class NoRule extends PlayRule {
    private static NoRule instance;

    public static NoRule getInstance() {
        if(instance == null) instance = new NoRule();
        return instance;
    }

    @Override
    public List legalCards(Trick baza, Hand mano) {
        // Callers must handle null: a full trick accepts no more cards.
        return null;
    }
}
