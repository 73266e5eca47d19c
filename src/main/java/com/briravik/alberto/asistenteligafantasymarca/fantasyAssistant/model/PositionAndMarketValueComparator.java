/*
 * Groups footballers by ascending position id and, within one position, orders them by current
 * market value, highest first; a null on either side compares as equal.
 */
package com.briravik.alberto.asistenteligafantasymarca.fantasyAssistant.model;

import java.util.Comparator;

public class PositionAndMarketValueComparator implements Comparator<FootballerInLeague> {

    @Override
    public int compare(FootballerInLeague f1, FootballerInLeague f2) {
        int result = 0;
        if (f1 != null && f2 != null) {
            if (f1.getBaseFootballer().getPosition().equals(f2.getBaseFootballer().getPosition())) {
                Integer f1I = new Integer(f1.getBaseFootballer().getCurrentValue());
                Integer f2I = new Integer(f2.getBaseFootballer().getCurrentValue());
                // Swapped operands give the descending order: same-position values 3 and 7 put the
                // 7 first.
                result = f2I.compareTo(f1I);
            } else {
                Integer f1I = new Integer(f1.getBaseFootballer().getPosition().getId());
                Integer f2I = new Integer(f2.getBaseFootballer().getPosition().getId());
                // Position ids, not values, decide between groups, so id 1 sorts ahead of id 2
                // whatever the values are.
                result = f1I.compareTo(f2I);
            }
        }
        return result;
    }
}
