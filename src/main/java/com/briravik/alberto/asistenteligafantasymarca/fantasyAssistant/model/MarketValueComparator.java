/*
 * Sorts footballers by current market value, highest first; if either footballer is null the pair
 * compares as equal, leaving its order to the sorting algorithm.
 */
package com.briravik.alberto.asistenteligafantasymarca.fantasyAssistant.model;

import java.util.Comparator;

public class MarketValueComparator implements Comparator<FootballerInLeague>{

    @Override
    public int compare(FootballerInLeague f1, FootballerInLeague f2) {
        int result = 0;
        if(f1 != null && f2 != null){
            Integer f1I = new Integer(f1.getBaseFootballer().getCurrentValue());
            Integer f2I = new Integer(f2.getBaseFootballer().getCurrentValue());
            result = f2I.compareTo(f1I);
        }
        return result;
    }
}
