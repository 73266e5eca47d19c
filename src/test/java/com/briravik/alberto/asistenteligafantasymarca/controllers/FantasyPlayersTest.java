/*
 * Drives the players table that StandIn.openPlayersTable builds before each test, reading cells by
 * resource names made of a column prefix and a row number. The tests cover the four filled rows
 * and the hidden fifth, re-sorting by each header, and reloading with a good and a bad account.
 * They also cover the toast that appears only after repeated taps, and which screen each cell of a
 * row opens with which extras.
 */
package com.briravik.alberto.asistenteligafantasymarca.controllers;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.briravik.alberto.asistenteligafantasymarca.R;
import com.briravik.alberto.asistenteligafantasymarca.StandIn;
import com.briravik.alberto.asistenteligafantasymarca.fantasyAssistant.FantasyAssistant;
import com.briravik.alberto.asistenteligafantasymarca.utils.App;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FantasyPlayersTest {

    @Rule
    public final StandIn standIn = new StandIn();

    /**
     * Set afresh before each test, so sorting or clicks in one test never carry into another.
     */
    private FantasyPlayers _table;

    @Before
    public void openTable() throws Exception {
        _table = StandIn.openPlayersTable();
    }

    /**
     * Resolves an id from its entry name at run time, because row views such as name1 or money3
     * can only be named by joining strings.
     */
    private String text(String name) {
        return ((TextView) _table.findViewById(_table.getResources().getIdentifier(name, "id", _table.getPackageName()))).getText().toString();
    }

    private List<String> column(String name) {
        List<String> column = new ArrayList<>();
        // Rows are numbered from 1 and only the first four are read; the fifth exists in the
        // layout but is hidden.
        for (int row = 1; row <= 4; row++) {
            column.add(text(name + row));
        }
        return column;
    }

    @Test
    public void eachManagerHasARowWithPointsMoneyAndMaximumBid() {
        assertEquals(Arrays.asList("Beto", "Ana", "Carla", "Dani"), column("name"));
        assertEquals(Arrays.asList("170", "150", "120", "90"), column("points"));
        // Beto and Ana keep the server's money; Carla's and Dani's come from the news.
        assertEquals(Arrays.asList("6.000.000", "2.500.000", "112.500.000", "107.900.000"), column("money"));
        assertEquals(Arrays.asList("11.200.000", "12.900.000", "118.200.000", "111.300.000"), column("maxBiding"));
        // With four managers the fifth row is made invisible rather than gone, so it still takes
        // its place in the layout.
        assertEquals(View.INVISIBLE, _table.findViewById(R.id.player5).getVisibility());
    }

    @Test
    public void eachHeaderSortsByItsColumn() {
        // Name sorts alphabetically; the colour checks then show that text colour moves with a
        // row's content and does not stay with its position.
        _table.findViewById(R.id.nametitle).performClick();
        assertEquals(Arrays.asList("Ana", "Beto", "Carla", "Dani"), column("name"));
        // Ana's own row now stands where Beto's red money and bid were: they take the plain colour.
        int plain = ((TextView) _table.findViewById(R.id.points1)).getCurrentTextColor();
        assertEquals(plain, ((TextView) _table.findViewById(R.id.money1)).getCurrentTextColor());
        assertEquals(plain, ((TextView) _table.findViewById(R.id.maxBiding1)).getCurrentTextColor());
        // Money sorts largest first on the derived amounts, so the two managers whose money comes
        // from the news lead.
        _table.findViewById(R.id.moneyTitle).performClick();
        assertEquals(Arrays.asList("Carla", "Dani", "Beto", "Ana"), column("name"));
        // Maximum bid also sorts largest first; compared with money, the last two rows swap
        // (12.900.000 beats 11.200.000).
        _table.findViewById(R.id.maxBidingTitle).performClick();
        assertEquals(Arrays.asList("Carla", "Dani", "Ana", "Beto"), column("name"));
        // Points sorts largest first, which here restores the opening order of 170, 150, 120, 90.
        _table.findViewById(R.id.pointsTitle).performClick();
        assertEquals(Arrays.asList("Beto", "Ana", "Carla", "Dani"), column("name"));
    }

    @Test
    public void reloadBuildsANewAssistantWithTheSavedAccount() throws Exception {
        // Kept so the test can prove that reload replaces the assistant and does not refresh the
        // same object.
        FantasyAssistant old = App.getAssistant();

        _table.findViewById(R.id.reload).performClick();
        // The click clears the shared assistant at once, before the new sign-in ends, so the wait
        // below needs both a new assistant and the button enabled again.
        assertNull(App.getAssistant());
        StandIn.waitFor(() -> App.getAssistant() != null && _table.findViewById(R.id.reload).isEnabled());

        assertNotSame(old, App.getAssistant());
        assertEquals(Arrays.asList("Beto", "Ana", "Carla", "Dani"), column("name"));
    }

    @Test
    public void aFailedReloadCanBeTriedAgainFromTheReloadButtonOrAHeader() throws Exception {
        FantasyAssistant signedIn = App.getAssistant();
        // Restarts StandIn with the saved account's password replaced, so the next sign-in fails.
        // The signed-in assistant is put back so the screen still has one when the test begins.
        standIn.start("account.json", StandIn.read("account.json").replace(StandIn.PASSWORD, "otra"));
        App.setAssistant(signedIn);
        View reload = _table.findViewById(R.id.reload);

        reload.performClick();
        StandIn.waitFor(reload::isEnabled);
        // A failed reload leaves no assistant but enables the button again, so a retry is
        // possible.
        assertNull(App.getAssistant());
        reload.performClick();
        StandIn.waitFor(reload::isEnabled);
        // With no assistant, a header click also starts a reload, which is why the test waits
        // after it too.
        _table.findViewById(R.id.nametitle).performClick();
        StandIn.waitFor(reload::isEnabled);

        // Called with no arguments, start brings back the unchanged account, so this reload signs
        // in.
        standIn.start();
        reload.performClick();
        StandIn.waitFor(() -> App.getAssistant() != null && reload.isEnabled());
        // The table returns in name order, so the name sort chosen while signed out is kept
        // through the successful reload.
        assertEquals(Arrays.asList("Ana", "Beto", "Carla", "Dani"), column("name"));
    }

    @Test
    public void sixteenTapsOnAMaximumBidShowTheTotalBid() {
        // Fifteen taps must show nothing; only the sixteenth shows the toast, so a change to that
        // count breaks both checks.
        for (int tap = 1; tap <= 15; tap++) {
            _table.findViewById(R.id.maxBiding1).performClick();
        }
        assertNull(ShadowToast.getLatestToast());
        _table.findViewById(R.id.maxBiding1).performClick();
        // The total is the manager's summed bids, written with dot separators and the euro sign
        // with no space before it.
        assertEquals("Beto ha pujado un total de 7.200.000€", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aRowOpensThePointsTheTeamAndTheNewsOfItsManager() {
        // The points, name and money cells of row three map in the same order to the points, team
        // and news screens.
        int[] views = {R.id.points3, R.id.name3, R.id.money3};
        Class<?>[] screens = {FantasyPlayerPoints.class, FantasyTeam.class, FantasyNews.class};
        for (int i = 0; i < views.length; i++) {
            _table.findViewById(views[i]).performClick();
            // getNextStartedActivity removes the intent it returns, so each pass reads the one its
            // own click started.
            Intent intent = shadowOf(_table).getNextStartedActivity();
            assertEquals(screens[i].getName(), intent.getComponent().getClassName());
            assertEquals("Carla", intent.getStringExtra(FantasyPlayers.PLAYER_NAME));
            // Every screen also gets the league name under StandIn's extra key.
            assertEquals(StandIn.LEAGUE, intent.getStringExtra(StandIn.LEAGUE_EXTRA));
        }
    }
}
