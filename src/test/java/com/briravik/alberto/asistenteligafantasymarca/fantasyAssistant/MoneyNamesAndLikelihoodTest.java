/*
 * Signs in after restarting StandIn, optionally with named files replaced, and checks several
 * computations of the assistant. These are a manager's money, the manager an unknown name maps to,
 * the operations kept for a footballer, and the chance of a footballer coming up in the market.
 * Each helper call gives a new assistant, so one test can compare sign-ins on different data.
 */
package com.briravik.alberto.asistenteligafantasymarca.fantasyAssistant;

import com.briravik.alberto.asistenteligafantasymarca.StandIn;
import com.briravik.alberto.asistenteligafantasymarca.fantasyAssistant.api.League;
import com.briravik.alberto.asistenteligafantasymarca.fantasyAssistant.model.BaseFootballer;
import com.briravik.alberto.asistenteligafantasymarca.fantasyAssistant.model.FootballerInLeague;
import com.briravik.alberto.asistenteligafantasymarca.fantasyAssistant.model.News;
import com.briravik.alberto.asistenteligafantasymarca.fantasyAssistant.model.NewsOperation;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;

/**
 * The rules of FantasyAssistant that the screens show, on the stand-in's data or on a copy of it
 * with one file changed.
 */
@RunWith(RobolectricTestRunner.class)
public class MoneyNamesAndLikelihoodTest {

    /**
     * Paths of the files the tests rewrite: the own team's money, the current week and the first
     * page of news.
     */
    private static final String OWN_MONEY = "api/1/league/9001/team/101/money.json";
    private static final String WEEK = "api/1/week/current.json";
    private static final String NEWS = "api/1/league/9001/news/1.json";

    @Rule
    public final StandIn standIn = new StandIn();

    /**
     * Arguments alternate path and replacement text; StandIn is restarted with them before each
     * sign-in with the fixed account.
     */
    private FantasyAssistant signIn(String... pathsAndTexts) throws Exception {
        standIn.start(pathsAndTexts);
        return StandIn.signIn(StandIn.MAIL, StandIn.PASSWORD);
    }

    /**
     * Finds a manager by name in the fixed league and returns the money the assistant computed for
     * him.
     */
    private static int money(FantasyAssistant assistant, String name) {
        return assistant.getPlayer(assistant.getLeague(StandIn.LEAGUE), name).getMoney();
    }

    @Test
    public void moneyComesFromTheNewsAndThePointsLeavingOutALiveRound() throws Exception {
        // Marks the own team's round as live, so the points of that round are left out of the
        // derived money.
        FantasyAssistant live = signIn(OWN_MONEY, StandIn.read(OWN_MONEY).replace("\"live\": false", "\"live\": true"));

        // Carla: 100.000.000 - 1.500.000 + 2.000.000 + (120 - 30) * 100.000; Ana keeps the server's money.
        assertEquals(109500000, money(live, "Carla"));
        // The table shows this manager with 90 points, and his round-three score is 20, so only 70
        // are counted here. Without a live round the same base gives 98.900.000 + 90 * 100.000 =
        // 107.900.000, the figure the players table shows.
        assertEquals(98900000 + 70 * 100000, money(live, "Dani"));
        assertEquals(2500000, money(live, "Ana"));
        // SignInTest gets 3 on unchanged data, so a live round makes the reported current week one
        // lower.
        assertEquals(2, live.getCurrentWeek());
    }

    @Test
    public void anUnknownNameGoesToTheManagerTheNewsChainPointsTo() throws Exception {
        FantasyAssistant assistant = signIn();
        League league = assistant.getLeague(StandIn.LEAGUE);

        // Carlita sold Navas, whom Carla had bought; Betito bought Castro, whom only Beto holds.
        assertEquals("Carla", assistant.getPlayer(league, "Carlita").getName());
        assertEquals("Beto", assistant.getPlayer(league, "Betito").getName());
    }

    @Test
    public void aFootballersOperationsEndWhereHisChainReachesASaleByLaLiga() throws Exception {
        String news = StandIn.read(NEWS);
        // Cuts the news array before its last bracket and appends one sale to the league seller,
        // dated earlier than the other operations.
        FantasyAssistant assistant = signIn(NEWS, news.substring(0, news.lastIndexOf(']')) + ", {\"id\": \"n0\", "
                + "\"title\": \"Operación de mercado\", \"msg\": \"Dani ha vendido a Castro a LaLiga por 1.000.000 €\", "
                + "\"publication_date\": \"2026-07-30T12:00:00+02:00\"}]");
        League league = assistant.getLeague(StandIn.LEAGUE);
        // Picks the footballer by name, through is, from all footballers in the league.
        BaseFootballer castro = assistant.allFootballers(league).stream().map(FootballerInLeague::getBaseFootballer)
                .filter(footballer -> footballer.is("Castro")).findFirst().get();

        // Betito (Beto) bought him from LaLiga; who sold him to LaLiga before is no manager's chain.
        List<News> operations = assistant.getOperationNewsByLeagueAndFootballer(league, castro);
        // Walking back from the newest item, the chain stops at the purchase from the league
        // seller, so the older sale to it is left out.
        assertEquals(1, operations.size());
        assertEquals("Betito", ((NewsOperation) operations.get(0)).getBuyerName());
    }

    @Test
    public void theLikelihoodOfAFootballerComingUpInTheMarket() throws Exception {
        Calendar inTwoDays = new GregorianCalendar(TimeZone.getTimeZone("Europe/Madrid"));
        inTwoDays.add(Calendar.DAY_OF_MONTH, 2);
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");

        // 8 of the 10 footballers that no team owns come up in each market.
        FantasyAssistant twoMarkets = signIn(WEEK, "{\"start_date\": \"" + formatter.format(inTwoDays.getTime()) + "\"}");
        League league = twoMarkets.getLeague(StandIn.LEAGUE);
        assertEquals(0.8, twoMarkets.calculatePlayerLikelyhoodNextMarket(league), 1e-9);
        // Two markets come before the round, and missing both has chance 0.2 * 0.2 = 0.04, so the
        // result is 0.96.
        assertEquals(1 - 0.2 * 0.2, twoMarkets.calculatePlayerLikelyhoodNextRound(league), 1e-9);

        FantasyAssistant noMarket = signIn(WEEK, "{\"start_date\": \"" + formatter.format(new java.util.Date()) + "\"}");
        // A round that starts now leaves no market before it, so the chance is zero.
        assertEquals(0.0, noMarket.calculatePlayerLikelyhoodNextRound(league), 0);

        JsonArray fewFree = new JsonArray();
        for (JsonElement footballer : JsonParser.parseString(StandIn.read("api/1/players.json")).getAsJsonArray()) {
            // Drops eight footballers by id so that no more free footballers remain than one
            // market brings, and the chance reaches exactly 1.
            if (!Arrays.asList("3", "7", "8", "12", "13", "14", "19", "20").contains(footballer.getAsJsonObject().get("id").getAsString())) {
                fewFree.add(footballer);
            }
        }
        assertEquals(1.0, signIn("api/1/players.json", fewFree.toString()).calculatePlayerLikelyhoodNextMarket(league), 0);
    }
}
