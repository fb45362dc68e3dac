/*
 * Play rule chosen when the trick was led with trump: a player holding trump must play trump, and
 * must play one ranked below the current winning card if possible; without trump, any card is
 * legal.
 */
package trick;

import players.Hand;
import java.util.ArrayList;
import java.util.List;

public class LeadTrumpRule extends PlayRule {
    private static LeadTrumpRule instance;

    public static LeadTrumpRule getInstance() {
        if(instance == null) instance = new LeadTrumpRule();
        return instance;
    }

    @Override
    public List legalCards(Trick baza, Hand mano) {
        List cartas = mano.getCards();
        List compaloop;
        if (baza.containsSuit(cartas, baza.getTrump())) {
            //es obligado cortar...
            compaloop = baza.filterSuit(cartas, baza.getTrump());
            //es obligado además echar inferior si es posible:
            if (baza.hasLowerRank(compaloop, baza.winningCard().getRank())) {
                // Keeps only the trumps whose rank value is below the winner's.
                return baza.filterBelow(compaloop, baza.winningCard().getRank());
            }
            return compaloop;
        }
        return new ArrayList(mano.getCards());
    }
}
