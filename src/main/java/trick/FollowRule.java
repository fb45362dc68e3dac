package trick;

import cards.Suit;
import players.Hand;
import java.util.ArrayList;
import java.util.List;

public class FollowRule extends PlayRule {
    private static FollowRule instance;

    public static FollowRule getInstance() {
        if(instance == null) instance = new FollowRule();
        return instance;
    }

    @Override
    public List legalCards(Trick baza, Hand mano) {
        List cartas = mano.getCards();
        Suit palo = baza.cardAt(0).getSuit();
        List compaloop;
        // Must follow suit and, if possible, go under the winning card's rank.
        if (baza.containsSuit(cartas, palo)) {
            compaloop = baza.filterSuit(cartas, palo);
            //es obligado además echar inferior si es posible:
            if (baza.hasLowerRank(compaloop, baza.winningCard().getRank())) {
                return baza.filterBelow(compaloop, baza.winningCard().getRank());
            }
            return compaloop;
        } else if (baza.containsSuit(cartas, baza.getTrump())) {
            // .. si no tenemos el palo de salida, SIEMPRE es obligado cortar.
            return baza.filterSuit(cartas, baza.getTrump());
        } else { // fuera de triunfo NO es obligado echar inferior:
            // Copy of the whole hand; neither suit can be followed.
            return new ArrayList(cartas);
        }
    }
}
