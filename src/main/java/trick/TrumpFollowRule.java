package trick;

import cards.Suit;
import players.Hand;
import java.util.ArrayList;
import java.util.List;

public class TrumpFollowRule extends PlayRule {
    private static TrumpFollowRule instance;

    public static TrumpFollowRule getInstance() {
        if(instance == null) instance = new TrumpFollowRule();
        return instance;
    }

    @Override
    public List legalCards(Trick baza, Hand mano) {
        List cartas = mano.getCards();
        Suit palo = baza.cardAt(0).getSuit();
        List compaloop;
        // Lead suit first, with no duty to go lower in it.
        if (baza.containsSuit(cartas, palo)) {
            //obligado a jugar una carta de este palo
            return baza.filterSuit(cartas, palo);
        } else if (baza.containsSuit(cartas, baza.getTrump())) {
            // .. ahora hay que ver si somos capaces de FALLAR:
            compaloop = baza.filterSuit(cartas, baza.getTrump());
            //es obligado además echar inferior si es posible:
            if (baza.hasLowerRank(compaloop, baza.winningCard().getRank())) {
                return baza.filterBelow(compaloop, baza.winningCard().getRank());
            }
            return compaloop;
        } else {
            return new ArrayList(cartas);
        }
    }
}
