/*
 * Sorts ranks by value(), so AS comes first and DOS last.
 */
package cards;

import java.util.Comparator;

/** Orders ranks strongest first. */
public class RankComparator implements Comparator<Rank> {
    @Override
    public int compare(Rank a, Rank b) {
        return a.value() - b.value();
    }
}
