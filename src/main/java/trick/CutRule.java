package trick;

import cards.Suit;
import players.Hand;
import java.util.ArrayList;
import java.util.List;

public class CutRule extends PlayRule {
    private static CutRule instance;

    public static CutRule getInstance() {
        if(instance == null) instance = new CutRule();
        return instance;
    }
    @Override
    public List legalCards(Trick baza, Hand mano) {
        List cartas = mano.getCards();
        Suit palo = baza.cardAt(0).getSuit();
        List compaloop;
        // Following the lead suit comes first; the rank of the winner is not checked here.
        if (baza.containsSuit(cartas, palo)) {
            return baza.filterSuit(cartas, palo);
        //obligado a jugar una carta de este palo
        } else if (baza.containsSuit(cartas, baza.getTrump())) {
            // si tiene triunfos inferiores a la carta ganadora, es obligado
            // echar uno de ellos; si no, puede echar cualquier carta:
            compaloop = baza.filterSuit(cartas, baza.getTrump());
            // Without a lower trump the whole hand is allowed, not only trumps.
            if(baza.hasLowerRank(compaloop, baza.winningCard().getRank())) {
                return baza.filterBelow(compaloop, baza.winningCard().getRank());
            } else return new ArrayList(cartas);
        } else {
            return new ArrayList(cartas);
        }
    }
}
