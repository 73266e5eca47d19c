/*
 * Tests the sign-in screen with Robolectric. The first test follows the launcher path to the
 * players table and checks the league extra, the saved credentials and the published assistant.
 * The second test leaves the password empty and checks that the field gets an error and no
 * assistant appears.
 */
package com.briravik.alberto.asistenteligafantasymarca.controllers;

import android.widget.EditText;

import com.briravik.alberto.asistenteligafantasymarca.R;
import com.briravik.alberto.asistenteligafantasymarca.StandIn;
import com.briravik.alberto.asistenteligafantasymarca.utils.App;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FantasyLoginTest {

    @Rule
    public final StandIn standIn = new StandIn();

    @Test
    public void theLauncherSignsInListsTheLeagueAndOpensItsTable() throws Exception {
        FantasyPlayers table = StandIn.openPlayersTable();

        assertEquals(StandIn.LEAGUE, table.getIntent().getStringExtra(StandIn.LEAGUE_EXTRA));
        // loadMailAndPasword reads back the file written by saveMailAndPassword, skipping its
        // first line, and gives the mail and the password in that order.
        assertArrayEquals(new String[]{StandIn.MAIL, StandIn.PASSWORD}, App.loadMailAndPasword());
        assertNotNull(App.getAssistant());
    }

    @Test
    public void anEmptyPasswordIsRefusedWithoutSigningIn() {
        FantasyLogin login = Robolectric.buildActivity(FantasyLogin.class).setup().get();
        // The mail is filled and the password left empty, so signIn takes its second branch.
        EditText password = login.findViewById(R.id.password);
        ((EditText) login.findViewById(R.id.email)).setText(StandIn.MAIL);

        login.findViewById(R.id.signInButton).performClick();
        // Runs any work posted to the main looper, so a sign-in that had started would show before
        // the assertions.
        shadowOf(android.os.Looper.getMainLooper()).idle();

        assertNotNull(password.getError());
        // The rule resets the assistant before the test, so null means no LoginTask ran.
        assertNull(App.getAssistant());
    }
}
