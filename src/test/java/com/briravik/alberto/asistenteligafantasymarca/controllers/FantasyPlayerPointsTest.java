/*
 * Checks that tapping a manager's points cell in the players table opens a points screen headed
 * with his name, with one line per round from the current round back to the first.
 */
package com.briravik.alberto.asistenteligafantasymarca.controllers;

import android.widget.ListView;
import android.widget.TextView;

import com.briravik.alberto.asistenteligafantasymarca.R;
import com.briravik.alberto.asistenteligafantasymarca.StandIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class FantasyPlayerPointsTest {

    @Rule
    public final StandIn standIn = new StandIn();

    @Test
    public void eachRoundHasALineNewestFirst() throws Exception {
        FantasyPlayers table = StandIn.openPlayersTable();
        table.findViewById(R.id.points4).performClick();
        FantasyPlayerPoints points = StandIn.next(table, FantasyPlayerPoints.class);

        assertEquals("Puntos de Dani", ((TextView) points.findViewById(R.id.playerNameTitle)).getText().toString());
        // A round with no recorded points shows a dash padded by spaces instead of a number, which
        // is why the middle line has doubled spaces.
        assertEquals(Arrays.asList("En la jornada 3º obtuvo 20 puntos", "En la jornada 2º obtuvo  -  puntos",
                "En la jornada 1º obtuvo 70 puntos"), StandIn.items((ListView) points.findViewById(R.id.playerPointsListView)));
    }
}
