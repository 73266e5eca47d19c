/*
 * Tests the footballer model built straight from Gson objects: recent stats with missing weeks
 * filled in, reading stats values, the window in which a market sale holds, and how a line-up
 * marks starters and their state and then orders a team.
 */
package com.briravik.alberto.asistenteligafantasymarca.fantasyAssistant.model;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class FootballerTest {

    private static JsonObject json(String text) {
        return JsonParser.parseString(text).getAsJsonObject();
    }

    /**
     * Builds a footballer with the given id, position and market value and no league data; the
     * nickname is the id with F in front.
     */
    private static FootballerInLeague footballer(String id, int position, int value) {
        return new FootballerInLeague(new BaseFootballer(json("{id: '" + id + "', nickname: 'F" + id + "', position_id: " + position
                + ", player_value: " + value + "}")), new JsonObject());
    }

    @Test
    public void theLastStatsWalkBackFromTheCurrentWeekNeverBelowWeekOne() {
        BaseFootballer footballer = new BaseFootballer(json("{id: '1', nickname: 'Leo'}"));
        // Only weeks 5 and 3 have stats, so week 4 must be filled in.
        footballer.addExtraInfo(json("{player_stats: [{week_number: 5, total_points: 7}, {week_number: 3, total_points: 4}]}"));

        List<Integer> weeks = new ArrayList<>();
        List<Integer> points = new ArrayList<>();
        for (FootballerStats stats : footballer.getLastXStats(5, 3)) {
            weeks.add(stats.getWeekNumber());
            points.add(stats.getTotalPoints());
        }
        // Asking for three stats from week 5 walks back through 5, 4 and 3; the missing week gets
        // 0 points.
        assertEquals(Arrays.asList(5, 4, 3), weeks);
        assertEquals(Arrays.asList(7, 0, 4), points);
        // Asking for five from week 2 stops after week 1, giving two entries and never a week 0.
        assertEquals(2, footballer.getLastXStats(2, 5).size());
        assertEquals(1, footballer.getLastXStats(2, 5).get(1).getWeekNumber());
    }

    @Test
    public void statsReadAFlatKeyTheFirstNestedValueOrMinusOne() {
        // goals exists both flat and nested, and the flat 3 wins. yellow_card is only nested, so
        // its first item 1 is used. An empty array and a missing key both give -1.
        FootballerStats stats = new FootballerStats(json("{week_number: 2, goals: 3, stats: {goals: [9], yellow_card: [1, 5], red_card: []}}"));
        assertEquals(3, stats.getGoals());
        assertEquals(1, stats.getYellowCard());
        assertEquals(-1, stats.getRedCard());
        assertEquals(-1, stats.getMinsPlayed());
    }

    @Test
    public void aSaleHoldsOnlyStrictlyBetweenItsCreationAndItsExpiry() throws Exception {
        // One sale template with the status filled in; each sale runs for one day from its
        // creation.
        String sale = "{id: 'm1', status: '%s', created_at: '2026-08-01T11:30:00', expiration_date: '2026-08-02T11:30:00',"
                + " updated_at: '2026-08-01T11:30:00', discr: 'marketPlayerLeague'}";
        FootballerInLeague onSale = new FootballerInLeague(new BaseFootballer("1"),
                json("{market_players: [" + String.format(sale, "on_sale") + "]}"));
        FootballerInLeague sold = new FootballerInLeague(new BaseFootballer("2"),
                json("{market_players: [" + String.format(sale, "sold") + "]}"));
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");

        // Both ends are excluded: at creation and at expiry the footballer is not on sale, only in
        // between; a sold status never counts.
        assertFalse(onSale.isOnSale(formatter.parse("2026-08-01T11:30:00")));
        assertTrue(onSale.isOnSale(formatter.parse("2026-08-01T20:00:00")));
        assertFalse(onSale.isOnSale(formatter.parse("2026-08-02T11:30:00")));
        assertFalse(sold.isOnSale(formatter.parse("2026-08-01T20:00:00")));
    }

    @Test
    public void theLineUpGivesStartersAndTheirStateAndTheyGoFirst() {
        JsonObject lineUp = json("{formation: {goalkeeper: [], defender: [{id: '2', player_status: 'injured'}],"
                + " midfield: [{id: '3', player_status: 'doubtful'}], striker: []}}");
        FootballerInLeague keeper = footballer("1", 1, 9000000);
        FootballerInLeague defender = footballer("2", 2, 1000000);
        FootballerInLeague midfielder = footballer("3", 3, 2000000);
        FootballerInLeague richMidfielder = footballer("4", 3, 5000000);
        FootballerInLeague poorKeeper = footballer("5", 1, 100000);
        List<FootballerInLeague> team = new ArrayList<>(Arrays.asList(keeper, defender, midfielder, richMidfielder, poorKeeper));
        for (FootballerInLeague footballer : team) {
            // Passing the line-up records whether the footballer is listed and with which status;
            // the form with no argument reads that back.
            footballer.isStarter(lineUp);
        }

        assertTrue(defender.isStarter());
        assertEquals(FootballerState.INJURED, defender.getState());
        assertEquals(FootballerState.DOUBTFUL, midfielder.getState());
        assertFalse(keeper.isStarter());
        // A footballer missing from the line-up is not a starter and gets the unknown state.
        assertEquals(FootballerState.UNKNOW, keeper.getState());
        Collections.sort(team, new LineUpPositionAndMarketValueComparator());
        // Starters come first, then the rest, each group by position. Within a position the higher
        // value leads, so both goalkeepers come before the richer midfielder.
        assertEquals(Arrays.asList(defender, midfielder, keeper, poorKeeper, richMidfielder), team);
    }
}
