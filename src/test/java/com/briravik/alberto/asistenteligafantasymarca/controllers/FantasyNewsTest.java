/*
 * Checks that tapping a manager's money cell in the players table opens a news screen whose title
 * names that manager. Its list must hold his market operations, including one published under a
 * second name, newest first.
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
public class FantasyNewsTest {

    @Rule
    public final StandIn standIn = new StandIn();

    @Test
    public void aManagersOperationsUnderAllHisNamesAreListed() throws Exception {
        FantasyPlayers table = StandIn.openPlayersTable();
        table.findViewById(R.id.money3).performClick();
        FantasyNews news = StandIn.next(table, FantasyNews.class);

        assertEquals("Operaciones de Carla", ((TextView) news.findViewById(R.id.newsTitle)).getText().toString());
        // Each line joins a day-month-year time and the message with a newline. The later sale
        // comes first, and the older purchase uses the other spelling of the manager's name.
        assertEquals(Arrays.asList("08/08/2026 12:00\nCarlita ha vendido a Navas a Dani por 2.000.000 €",
                "01/08/2026 11:30\nCarla ha comprado a Navas a LaLiga por 1.500.000 €"),
                StandIn.items((ListView) news.findViewById(R.id.newsListView)));
    }
}
