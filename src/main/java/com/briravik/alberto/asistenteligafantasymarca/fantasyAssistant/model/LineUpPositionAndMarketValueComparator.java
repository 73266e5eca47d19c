/*
 * Orders footballers for a line-up view: starters before non-starters, then by ascending position
 * id, and within one position by descending current market value. If either side is null, the pair
 * compares as equal.
 */
package com.briravik.alberto.asistenteligafantasymarca.fantasyAssistant.model;

import java.util.Comparator;

public class LineUpPositionAndMarketValueComparator implements Comparator<FootballerInLeague> {

    @Override
    public int compare(FootballerInLeague f1, FootballerInLeague f2) {
        int result = 0;
        if (f1 != null && f2 != null) {
            if (f1.isStarter() && !f2.isStarter()) {
                result = -1;
            } else if (!f1.isStarter() && f2.isStarter()) {
                result = 1;
            } else if (f1.getBaseFootballer().getPosition().equals(f2.getBaseFootballer().getPosition())) {
                Integer f1I = new Integer(f1.getBaseFootballer().getCurrentValue());
                Integer f2I = new Integer(f2.getBaseFootballer().getCurrentValue());
                // Operands are swapped so higher values come first, e.g. values 8 and 5 give a
                // negative result and the 8 sorts ahead.
                result = f2I.compareTo(f1I);
            } else {
                Integer f1I = new Integer(f1.getBaseFootballer().getPosition().getId());
                Integer f2I = new Integer(f2.getBaseFootballer().getPosition().getId());
                result = f1I.compareTo(f2I);
            }
        }
        return result;
    }
}
