/*
 * Tests the footballer screen with Robolectric. The test signs in, opens a player's team and then
 * one footballer, and checks the header line, the rounds filled by the polling checker and the
 * market operations. It then destroys the screen and checks that the bulk extra-info load is
 * restarted.
 */
package com.briravik.alberto.asistenteligafantasymarca.controllers;

import android.widget.ListView;
import android.widget.TextView;

import com.briravik.alberto.asistenteligafantasymarca.R;
import com.briravik.alberto.asistenteligafantasymarca.StandIn;
import com.briravik.alberto.asistenteligafantasymarca.utils.App;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FantasyFootballerStatsTest {

    @Rule
    public final StandIn standIn = new StandIn();

    @Test
    public void aFootballersRoundsAndOperationsAreShownAndTheBulkLoadRunsAgain() throws Exception {
        FantasyPlayers table = StandIn.openPlayersTable();
        table.findViewById(R.id.name4).performClick();
        FantasyTeam team = StandIn.next(table, FantasyTeam.class);
        // Waits for the bulk load started at sign-in to finish, so that the later assertFalse can
        // only be explained by onDestroy restarting the load.
        StandIn.waitFor(() -> App.getAssistant().extraInfoReady());
        team.findViewById(R.id.name1).performClick();
        // Built from the intent the team screen started, and the controller is kept so the test
        // can drive the screen's lifecycle.
        ActivityController<FantasyFootballerStats> controller =
                Robolectric.buildActivity(FantasyFootballerStats.class, shadowOf(team).getNextStartedActivity()).setup();
        FantasyFootballerStats stats = controller.get();
        ListView rounds = stats.findViewById(R.id.statsListView);

        // The list first holds a single loading line. Three items means fillStats has run: waitFor
        // advances the main looper, where mStatusChecker re-posts itself every 1000 ms.
        StandIn.waitFor(() -> rounds.getAdapter().getCount() == 3);
        assertEquals("Navas", ((TextView) stats.findViewById(R.id.footballerName)).getText().toString());
        // Italian number formatting groups thousands with dots, so a value of 9500000 shows as
        // 9.500.000.
        assertEquals("Medio - 50 puntos - 9.500.000 €", ((TextView) stats.findViewById(R.id.footballerInfo)).getText().toString());
        // The middle round has zero minutes played, so it shows only the dash after two spaces.
        // The rounds run newest first.
        assertEquals(Arrays.asList("Jornada 3: 8 puntos, 90 min, 1 goles, 0 asistencias, 1 amarillas, 0 rojas", "Jornada 2:  -",
                "Jornada 1: 12 puntos, 78 min, 2 goles, 1 asistencias, 0 amarillas, 0 rojas"), StandIn.items(rounds));
        // Each operation line is the date in dd/MM/yyyy HH:mm, a newline, then the message, newest
        // first.
        assertEquals(Arrays.asList("08/08/2026 12:00\nCarlita ha vendido a Navas a Dani por 2.000.000 €",
                "01/08/2026 11:30\nCarla ha comprado a Navas a LaLiga por 1.500.000 €"),
                StandIn.items((ListView) stats.findViewById(R.id.operationsListView)));

        // onDestroy removes the checker and calls addInformationFootballers. The load restarts at
        // once, so extraInfoReady is false right away and becomes true again once the load ends.
        controller.pause().stop().destroy();
        assertFalse(App.getAssistant().extraInfoReady());
        StandIn.waitFor(() -> App.getAssistant().extraInfoReady());
    }
}
