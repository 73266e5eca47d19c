/*
 * Tests the team screen opened from a manager's name cell: its header, round countdown, footballer
 * rows with colours and font weight, the statistics screen that a footballer's name opens, and the
 * line of other names. A second test feeds a round start just under a day ahead and builds the
 * screen through an ActivityController so it can be torn down. It compares the shown countdown
 * with the time left computed in the Madrid zone, then checks that the text stops changing after
 * destroy.
 */
package com.briravik.alberto.asistenteligafantasymarca.controllers;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.briravik.alberto.asistenteligafantasymarca.R;
import com.briravik.alberto.asistenteligafantasymarca.StandIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FantasyTeamTest {

    @Rule
    public final StandIn standIn = new StandIn();

    /**
     * Looks a view up by its entry name, as the players test does, because footballer rows are
     * numbered views.
     */
    private static TextView view(FantasyTeam team, String name) {
        return team.findViewById(team.getResources().getIdentifier(name, "id", team.getPackageName()));
    }

    @Test
    public void aManagersTeamShowsHisFootballersAndOpensTheirStatistics() throws Exception {
        FantasyPlayers table = StandIn.openPlayersTable();
        table.findViewById(R.id.name2).performClick();
        FantasyTeam team = StandIn.next(table, FantasyTeam.class);

        assertEquals("Ana", view(team, "playerName").getText().toString());
        assertEquals("Cierre en...", view(team, "roundTimeRemain1").getText().toString());
        // Only the shape is checked because the value depends on the clock: days, then hours,
        // minutes with one quote and seconds with two.
        assertTrue(view(team, "roundTimeRemain2").getText().toString().matches("\\d+ días \\d+h \\d+' \\d+''"));
        // Starters first, by position, coloured by their state; Bermejo is not in the line-up.
        String[] names = {"Moreno", "Ferrán", "Etxeberria", "Bermejo"};
        // Only three colours are listed; the fourth row holds the bench footballer, which is
        // checked by font weight instead.
        String[] colours = {"#06A900", "#DAC400", "#FF3300"};
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i], view(team, "name" + (i + 1)).getText().toString());
        }
        for (int i = 0; i < colours.length; i++) {
            assertEquals(Color.parseColor(colours[i]), view(team, "price" + (i + 1)).getCurrentTextColor());
        }
        Typeface bench = view(team, "name4").getTypeface();
        // A null typeface counts as not bold, so the bench row passes with either a default or a
        // normal typeface.
        assertFalse(bench != null && bench.isBold());
        assertEquals("60", view(team, "points1").getText().toString());
        assertEquals("Portero", view(team, "position1").getText().toString());
        assertEquals("8.000.000", view(team, "price1").getText().toString());
        // With four footballers in the team, the fifth row stays in the layout but is invisible.
        assertEquals(View.INVISIBLE, team.findViewById(R.id.footballer5).getVisibility());

        view(team, "name1").performClick();
        Intent stats = shadowOf(team).getNextStartedActivity();
        assertEquals(FantasyFootballerStats.class.getName(), stats.getComponent().getClassName());
        // The tapped row's nickname is passed as a CharSequence extra under FantasyTeam's key.
        assertEquals("Moreno", stats.getCharSequenceExtra(FantasyTeam.FOOTBALLER_NICKNAME).toString());

        table.findViewById(R.id.name3).performClick();
        // The extra-names line starts with a space and appears for the manager who also shows up
        // in the news under a second name.
        assertEquals(" aka Carlita", view(StandIn.next(table, FantasyTeam.class), "akas").getText().toString());
    }

    @Test
    public void theCountdownToTheRoundTakesWrappedHoursFromTheDaysAndStopsWithTheScreen() throws Exception {
        // In 23h 50': past midnight in Madrid, at an earlier minute of the clock than now.
        Date start = new Date(System.currentTimeMillis() + Duration.ofMinutes(23 * 60 + 50).toMillis());
        // Replaces the current week's file with one whose start date is that moment, written
        // without an offset.
        standIn.start("api/1/week/current.json", "{\"start_date\": \"" + new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(start) + "\"}");
        FantasyPlayers table = StandIn.openPlayersTable();
        table.findViewById(R.id.name2).performClick();
        // Built through an ActivityController rather than StandIn.next, so the test can later
        // drive pause, stop and destroy on the same screen.
        ActivityController<FantasyTeam> team = Robolectric.buildActivity(FantasyTeam.class, shadowOf(table).getNextStartedActivity()).setup();
        TextView countdown = view(team.get(), "roundTimeRemain2");

        ZoneId madrid = ZoneId.of("Europe/Madrid");
        // Expected milliseconds left, taken between two Madrid wall-clock times with the target's
        // fraction of a second cut off.
        long left = Duration.between(LocalDateTime.now(madrid), LocalDateTime.ofInstant(start.toInstant(), madrid).withNano(0)).toMillis();
        Matcher shown = Pattern.compile("(\\d+) días (\\d+)h (\\d+)' (\\d+)''").matcher(countdown.getText());
        assertTrue(countdown.getText().toString(), shown.matches());
        // Folds days, hours, minutes and seconds back into milliseconds; for example 0 días 23h
        // 49' 59'' gives ((0*24+23)*60+49)*60+59 = 85799 seconds, times 1000.
        long shownMillis = (((Long.parseLong(shown.group(1)) * 24 + Long.parseLong(shown.group(2))) * 60
                + Long.parseLong(shown.group(3))) * 60 + Long.parseLong(shown.group(4))) * 1000;
        // The screen counted whole seconds a moment before; its first tick may drop one more.
        assertTrue(countdown.getText() + " for " + left + " ms", shownMillis >= left - 1000 && shownMillis <= left + 5000);

        // Destroying the screen must stop its ticking; the text is read right after, so any later
        // change would show.
        team.pause().stop().destroy();
        String atDestroy = countdown.getText().toString();
        // Runs the main looper's tasks for three seconds; a countdown still running would have
        // rewritten the text at least once in that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(atDestroy, countdown.getText().toString());
    }
}
