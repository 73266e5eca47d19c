/*
 * Ranks players by money, highest first, with maximum bid as the tie-breaker, also descending; a
 * null player compares as equal. Money must be non-null on both players, as it is unboxed for the
 * comparison.
 */
package com.briravik.alberto.asistenteligafantasymarca.fantasyAssistant.model;

import java.util.Comparator;

public class PlayersMoneyComparator implements Comparator<Player> {

    @Override
    public int compare(Player p1, Player p2) {
        int result = 0;
        if (p1 != null && p2 != null) {
            if (p1.getMoney().intValue() != p2.getMoney().intValue()) {
                Integer p1I = new Integer(p1.getMoney());
                Integer p2I = new Integer(p2.getMoney());
                result = p2I.compareTo(p1I);
            } else {
                Integer p1I = new Integer(p1.getMaxBiding());
                Integer p2I = new Integer(p2.getMaxBiding());
                result = p2I.compareTo(p1I);
            }
        }
        return result;
    }

}
