/*
 * Sorts players alphabetically by display name, ignoring case; a null player compares as equal.
 */
package com.briravik.alberto.asistenteligafantasymarca.fantasyAssistant.model;

import java.util.Comparator;

public class PlayersNamesComparator implements Comparator<Player> {

    @Override
    public int compare(Player p1, Player p2) {
        return p1 != null && p2 != null ? p1.getName().compareToIgnoreCase(p2.getName()) : 0;
    }
}
