/*
 * Ranks players by maximum bid, highest first, and breaks ties by money, also highest first; a
 * null player compares as equal. Both players need money set, since the bid is derived from it and
 * both values are unboxed.
 */
package com.briravik.alberto.asistenteligafantasymarca.fantasyAssistant.model;

import java.util.Comparator;

public class PlayersMaxBidingComparator implements Comparator<Player>{

    @Override
    public int compare(Player p1, Player p2) {
        int result = 0;
        if(p1 != null && p2 != null){
            if(p1.getMaxBiding() != p2.getMaxBiding()){
                Integer p1I = new Integer(p1.getMaxBiding());
                Integer p2I = new Integer(p2.getMaxBiding());
                result = p2I.compareTo(p1I);
            }else{
                Integer p1I = new Integer(p1.getMoney());
                Integer p2I = new Integer(p2.getMoney());
                result = p2I.compareTo(p1I);
            }
        }
        return result;
    }
}
