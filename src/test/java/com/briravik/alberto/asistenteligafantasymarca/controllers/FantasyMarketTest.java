/*
 * Tests the market screen with Robolectric. Before each test, the market is opened through the
 * sign-in, the players table and its market button. The helpers rows and nicknames read the
 * ExpandableListView's adapter directly, so the checks do not depend on which groups are expanded.
 * The tests cover the three groups and their rows, the countdown to the 11:30 close and its stop
 * on destroy, the goalkeeper filter, and the price order, which is refused until the footballers'
 * extra info is loaded.
 */
package com.briravik.alberto.asistenteligafantasymarca.controllers;

import android.os.Looper;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.briravik.alberto.asistenteligafantasymarca.R;
import com.briravik.alberto.asistenteligafantasymarca.StandIn;
import com.briravik.alberto.asistenteligafantasymarca.utils.App;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FantasyMarketTest {

    /**
     * The order of the league group under the points order. It is expected both on opening and
     * after a price order that was refused.
     */
    private static final List<String> LA_LIGA_BY_POINTS = Arrays.asList("Prieto", "Arce", "Salcedo", "Olmedo", "Toral",
            "Vidal", "Ugarte", "Rivas", "Zamora", "Segura");

    @Rule
    public final StandIn standIn = new StandIn();

    /**
     * Opened again before each test by openMarket.
     */
    private FantasyMarket _market;

    @Before
    public void openMarket() throws Exception {
        FantasyPlayers table = StandIn.openPlayersTable();
        table.findViewById(R.id.market).performClick();
        _market = StandIn.next(table, FantasyMarket.class);
    }

    /**
     * Returns every child row of a group. Row 0 is the column header, not a footballer.
     */
    private List<String> rows(int group) {
        ExpandableListAdapter adapter = ((ExpandableListView) _market.findViewById(R.id.lvExp)).getExpandableListAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getChildrenCount(group); i++) {
            rows.add(adapter.getChild(group, i).toString());
        }
        return rows;
    }

    private List<String> nicknames(int group) {
        List<String> rows = rows(group);
        List<String> nicknames = new ArrayList<>();
        // Skips the column header. The second space-separated word is the nickname: the row starts
        // with the points, so "60 Name Portero 8.000.000" gives "Name". This only works for
        // nicknames without spaces.
        for (String row : rows.subList(1, rows.size())) {
            nicknames.add(row.split(" ")[1]);
        }
        return nicknames;
    }

    @Test
    public void theThreeGroupsListTheirFootballers() {
        ExpandableListAdapter adapter = ((ExpandableListView) _market.findViewById(R.id.lvExp)).getExpandableListAdapter();
        // Group positions are fixed: the user's own team, then the other teams, then the league.
        assertEquals(3, adapter.getGroupCount());
        assertEquals("Tu Equipo", adapter.getGroup(0).toString());
        assertEquals("Resto de Equipos", adapter.getGroup(1).toString());
        assertEquals("De la Liga", adapter.getGroup(2).toString());
        // A number in brackets at the end of a row fills the Pujas column; rows without one have
        // no bids shown.
        assertEquals(Arrays.asList("Pts Jugador Posición Precio Pujas", "60 Moreno Portero 8.000.000 (1)",
                "55 Ferrán Defensa 9.000.000", "70 Etxeberria Medio 15.000.000", "80 Bermejo Atacante 20.000.000"), rows(0));
        assertEquals(Arrays.asList("Iturbe", "Quiroga", "Lozano", "Campos", "Navas", "Castro", "Duarte", "Herrero"), nicknames(1));
        assertEquals("48 Quiroga Defensa 7.000.000 (2)", rows(1).get(2));
        assertEquals(LA_LIGA_BY_POINTS, nicknames(2));
        assertEquals("80%", ((TextView) _market.findViewById(R.id.likelyhoodNext)).getText().toString());
        // The round likelihood is only checked for its shape, since its value is not fixed by the
        // test data.
        assertTrue(((TextView) _market.findViewById(R.id.likelyhoodRound)).getText().toString().matches("\\d+%"));
    }

    @Test
    public void theCountdownRunsToTheNextCloseAt1130AndStopsWithTheScreen() {
        // A second market built from the same intent, so the test holds a controller and can
        // destroy that screen.
        ActivityController<FantasyMarket> market = Robolectric.buildActivity(FantasyMarket.class, _market.getIntent()).setup();
        TextView countdown = market.get().findViewById(R.id.timeRemaining);

        // The close is 11:30 in Madrid time. If that time has already passed today, the next close
        // is tomorrow: at 12:00 that leaves 23h 30', which is 84,600,000 ms.
        LocalDateTime now = LocalDateTime.now(ZoneId.of("Europe/Madrid"));
        LocalDateTime close = now.toLocalDate().atTime(11, 30);
        long left = Duration.between(now, close.isAfter(now) ? close : close.plusDays(1)).toMillis();
        Matcher shown = Pattern.compile("Cierre en (\\d+)h (\\d+)' (\\d+)''").matcher(countdown.getText());
        assertTrue(countdown.getText().toString(), shown.matches());
        // Converts hours, minutes and seconds to milliseconds: "1h 2' 3''" gives
        // ((1*60+2)*60+3)*1000 = 3,723,000 ms.
        long shownMillis = ((Long.parseLong(shown.group(1)) * 60 + Long.parseLong(shown.group(2))) * 60
                + Long.parseLong(shown.group(3))) * 1000;
        // The screen counted whole seconds a moment before; its first tick may drop one more.
        assertTrue(countdown.getText() + " for " + left + " ms", shownMillis >= left - 1000 && shownMillis <= left + 5000);

        // After destroy, three seconds of main-looper time must leave the text unchanged, which
        // shows the countdown's ticking was removed.
        market.pause().stop().destroy();
        String atDestroy = countdown.getText().toString();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(atDestroy, countdown.getText().toString());
    }

    @Test
    public void untickingAPositionDropsItsFootballers() {
        // The goalkeeper box starts ticked, so this click unticks it and every group is filtered
        // again.
        _market.findViewById(R.id.goalkeeper).performClick();

        for (int group = 0; group < 3; group++) {
            for (String row : rows(group)) {
                assertFalse(row, row.contains(" Portero "));
            }
        }
        assertEquals(Arrays.asList("Ferrán", "Etxeberria", "Bermejo"), nicknames(0));
    }

    @Test
    public void thePriceOrderWaitsForTheExtraInfoThenSortsByValue() throws Exception {
        RadioButton priceOrder = _market.findViewById(R.id.priceOrder);
        // Restarts the bulk load, so extraInfoReady is false when the price order is tapped.
        App.getAssistant().addInformationFootballers();

        priceOrder.performClick();
        // While the load is running, the click is refused: the points order stays checked, a toast
        // explains why, and the league group keeps its points order.
        assertTrue(((RadioButton) _market.findViewById(R.id.pointsOrder)).isChecked());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Cargando datos extra de los jugadores"));
        assertEquals(LA_LIGA_BY_POINTS, nicknames(2));

        // Once the load has ended, the same click is accepted and the league group is sorted by
        // value.
        StandIn.waitFor(() -> App.getAssistant().extraInfoReady());
        priceOrder.performClick();
        assertTrue(priceOrder.isChecked());
        assertEquals(Arrays.asList("Prieto", "Arce", "Olmedo", "Toral", "Salcedo", "Vidal", "Ugarte", "Rivas", "Zamora",
                "Segura"), nicknames(2));
    }
}
