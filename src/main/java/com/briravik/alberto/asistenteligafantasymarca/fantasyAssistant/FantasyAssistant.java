/*
 * Builds and caches a per-league picture of a fantasy football account from the JSON that
 * FantasyMarcaApi returns: managers with their squads, money and points per round, the league's
 * news, and every footballer tagged with who owns him or sells him. The constructor runs
 * loadAllData, which reads the round dates, starts a background fetch of footballer extra info,
 * and for each league builds the players, then the footballer list and the rankings. Most public
 * getters read these caches, so they need the league to have been loaded first. Transfer
 * operations in the news drive three things: the money count, the extra names a manager is known
 * by in the news, and the ownership chain shown for a footballer. Two AsyncTasks write extra info
 * into the shared BaseFootballer list, which a synchronized loader fills once.
 */
package com.briravik.alberto.asistenteligafantasymarca.fantasyAssistant;

import android.os.AsyncTask;
import android.support.annotation.Nullable;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.briravik.alberto.asistenteligafantasymarca.fantasyAssistant.api.FantasyMarcaApi;
import com.briravik.alberto.asistenteligafantasymarca.fantasyAssistant.api.League;
import com.briravik.alberto.asistenteligafantasymarca.fantasyAssistant.api.Team;
import com.briravik.alberto.asistenteligafantasymarca.fantasyAssistant.model.BaseFootballer;
import com.briravik.alberto.asistenteligafantasymarca.fantasyAssistant.model.FootballerInLeague;
import com.briravik.alberto.asistenteligafantasymarca.fantasyAssistant.model.FootballerMarketState;
import com.briravik.alberto.asistenteligafantasymarca.fantasyAssistant.model.News;
import com.briravik.alberto.asistenteligafantasymarca.fantasyAssistant.model.NewsFactory;
import com.briravik.alberto.asistenteligafantasymarca.fantasyAssistant.model.NewsOperation;
import com.briravik.alberto.asistenteligafantasymarca.fantasyAssistant.model.NewsType;
import com.briravik.alberto.asistenteligafantasymarca.fantasyAssistant.model.OnSaleStatus;
import com.briravik.alberto.asistenteligafantasymarca.fantasyAssistant.model.Player;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FantasyAssistant {

    private static final Logger logger = LoggerFactory.getLogger(FantasyAssistant.class);

    /**
     * Each field is non-null only while its task is pending, and each task clears its own field in
     * onPostExecute and onCancelled. This lets addInformationFootballers start a new bulk run only
     * when none is pending. It also lets the bulk loop skip fetching while a single-footballer
     * task is set.
     */
    private ExtraInfoAllFootballerTask _mExtraInfoAllFootballersTask = null;
    private ExtraInfoOneFootballerTask _mExtraInfoOneFootballerTask = null;

    /**
     * Money per point in calculateMoney: 50 points add 50 * 100000 = 5,000,000.
     */
    private final int POINTS_REWARD = 100000;
    /**
     * Numerator in calculatePlayerLikelyhoodNextMarket: with 400 footballers on no squad, the
     * chance is 8 / 400 = 0.02.
     */
    private final int NUM_PLAYERS_MARKET = 8;

    private final FantasyMarcaApi _api;
    /**
     * After the first getPlayers call for a league, this holds that league's players without the
     * LaLiga player.
     */
    private final HashMap<League, List<Player>> _playersByLeague;
    /**
     * The full list for each league, LaLiga player included, keyed like _playersByLeague and
     * holding the same Player objects; getLaLigaPlayer reads it.
     */
    private final HashMap<League, List<Player>> _playersAndLaLigaByLeague;
    private final HashMap<League, List<News>> _newsByLeague;
    /**
     * Filled per league by loadAllData: the league's squads, its market, and one NOT_ON_SALE entry
     * for each remaining base footballer, each entry with an OnSaleStatus.
     */
    private final HashMap<League, List<FootballerInLeague>> _footballersByLeague;
    /**
     * Shared by every league and by both background tasks, which add extra info to these same
     * BaseFootballer objects that the FootballerInLeague entries wrap.
     */
    private final List<BaseFootballer> _allFootballers;
    /**
     * Incremented by both background tasks after each successful extra-info fetch;
     * getExtraInfoPercentageLoaded divides it by a league list's size.
     */
    private int _extraInfoFootballerLoaded;
    private boolean _extraInfoAllFootballersAvailable;
    /**
     * For each league and player, points per round, listed from _currentWeek down to round 1, with
     * rounds whose ranking came back null left out.
     */
    private final HashMap<League, HashMap<Player, List<Integer>>> _rankingByLeagueAndPlayer;
    /**
     * Parses only the first 19 characters of the API dates. No time zone is set, so the device's
     * default zone applies.
     */
    private final SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
    private Date _roundStartDate;
    private Date _roundEndDate;
    private int _currentWeek;
    private boolean _live;

    /**
     * All loading happens here, so the object is usable only once every league has been processed.
     * The extra-info task started during loading keeps running after the constructor returns.
     */
    public FantasyAssistant(String email, String password) {
        _api = new FantasyMarcaApi(email, password);
        _playersByLeague = new HashMap<>();
        _playersAndLaLigaByLeague = new HashMap<>();
        _newsByLeague = new HashMap<>();
        _footballersByLeague = new HashMap<>();
        _allFootballers = new ArrayList<>();
        _extraInfoFootballerLoaded = 0;
        _extraInfoAllFootballersAvailable = false;
        _rankingByLeagueAndPlayer = new HashMap<>();
        // Must run last, because it reads every map created above.
        loadAllData();
    }

    public List<League> getLeagues() {
        return _api.getLeagues();
    }

    public List<Team> getOwnTeams() {
        return _api.getTeams();
    }

    public Team getOwnTeam(League league) {
        return _api.getTeam(league);
    }

    /**
     * Sorts the shared cached list into its natural order, which every other holder of that list
     * also sees.
     */
    public List<Player> getPlayers(League league) {
        return getPlayers(league, null);
    }

    /**
     * The list is built once per league: it computes each player's money, then drops the player
     * with the fixed id, whom only the full list kept for getLaLigaPlayer holds. Later calls sort
     * and return the same cached list in place, so every caller shares one list and sees the
     * others' ordering.
     */
    public List<Player> getPlayers(League league, Comparator comparator) {
        if (!_playersByLeague.containsKey(league)) {
            // Fetched before findPlayers because the own team's id decides which player is marked
            // itsMe.
            Team ownTeam = getOwnTeam(league);
            if (!_playersByLeague.containsKey(league)) {
                _playersByLeague.put(league, findPlayers(league, ownTeam));
            }
            // Money is computed while the LaLiga player is still in the list, so that player gets
            // a money value too.
            for (Player player : _playersByLeague.get(league)) {
                calculateMoney(player, league);
            }
            List<Player> outputList = new ArrayList<>();
            for (Player player : _playersByLeague.get(league)) {
                if (!player.getId().equals(Player.LA_LIGA_PLAYER_ID)) {
                    outputList.add(player);
                }
            }
            // The full list is saved before the filtered list replaces it under the same key; the
            // reverse order would lose the LaLiga player.
            _playersAndLaLigaByLeague.put(league, _playersByLeague.get(league));
            _playersByLeague.put(league, outputList);
        }
        List<Player> output = _playersByLeague.get(league);
        if (comparator != null) {
            Collections.sort(output, comparator);
        } else {
            Collections.sort(output);
        }
        return output;
    }

    /**
     * Reads the news cache that getNews filled while the players were built. It returns the
     * operations in which Player.is matches either the buyer or the seller.
     */
    public List<News> getNewsByLeagueAndUser(League league, Player player) {
        return filterNewsBy(_newsByLeague.get(league), player);
    }

    /**
     * Takes the operations whose footballer name equals the footballer's nickname, ignoring case,
     * then keeps only those on the ownership chain that filterValidNews walks.
     */
    public List<News> getOperationNewsByLeagueAndFootballer(League league, BaseFootballer footballer) {
        return filterNewsBy(_newsByLeague.get(league), footballer, getPlayers(league));
    }

    public Boolean loginOk() {
        return _api.loginOk();
    }

    public boolean allOk() {
        // True only when the API reports a good login and there is at least one league and at
        // least one own team.
        return loginOk() && getLeagues() != null && getLeagues().size() > 0 && getOwnTeams().size() > 0;
    }

    /**
     * Fetched from the API on every call, never cached. Each element holds a "player" object plus
     * the market fields that FootballerMarketState reads. The base footballer is taken from the
     * shared list, so extra info loaded later appears here too. The status depends only on whether
     * the seller is LaLiga.
     */
    public List<FootballerInLeague> getAllOnSaleFootballers(League league) {
        JsonArray jsonArray = _api.getOnSaleFootballers(league);
        List<FootballerInLeague> output = new ArrayList<>();
        for (JsonElement element : jsonArray) {
            JsonObject json = ((JsonObject) element).get("player").getAsJsonObject();
            String baseFootballerId = json.get("id").getAsString();
            BaseFootballer baseFootballer = getBaseFootballler(baseFootballerId);
            FootballerInLeague footballerInLegue = new FootballerInLeague(baseFootballer, json);
            FootballerMarketState state = new FootballerMarketState((JsonObject) element);
            footballerInLegue.addMarketState(state);
            if (state.onSaleByLaLiga()) {
                footballerInLegue.setOnSaleStatus(OnSaleStatus.ON_SALE_BY_LA_LIGA);
            } else {
                footballerInLegue.setOnSaleStatus(OnSaleStatus.ON_SALE_BY_OTHER_PLAYER);
            }
            output.add(footballerInLegue);
        }
        Collections.sort(output);
        return output;
    }

    /**
     * Returns null for a league that loadAllData has not processed.
     */
    public List<FootballerInLeague> allFootballers(League league) {
        return _footballersByLeague.get(league);
    }

    public List<FootballerInLeague> onSaleFootballers(League league) {
        List<FootballerInLeague> onSale = new ArrayList<>();
        for (FootballerInLeague footballer : allFootballers(league)) {
            if (footballer.isOnSale()) {
                onSale.add(footballer);
            }
        }
        return onSale;
    }

    /**
     * The player whose id is this fixed id is looked up in the league's full list.
     */
    public Player getLaLigaPlayer(League league) {
        for (Player player : _playersAndLaLigaByLeague.get(league)) {
            if (player.getId().equalsIgnoreCase(Player.LA_LIGA_PLAYER_ID)) {
                return player;
            }
        }
        return null;
    }

    public List<FootballerInLeague> notOnSaleFootballers(League league) {
        return getFootballersByOnSaleStatus(league, OnSaleStatus.NOT_ON_SALE);
    }

    public List<FootballerInLeague> ownedByOthersFootballers(League league) {
        return getFootballersByOnSaleStatus(league, OnSaleStatus.OWNED_BY_OTHER_PLAYER);
    }

    public List<FootballerInLeague> onSaleByOthersFootballers(League league) {
        return getFootballersByOnSaleStatus(league, OnSaleStatus.ON_SALE_BY_OTHER_PLAYER);
    }

    public List<FootballerInLeague> onSaleByLaLigaFootballers(League league) {
        return getFootballersByOnSaleStatus(league, OnSaleStatus.ON_SALE_BY_LA_LIGA);
    }

    /**
     * Takes the squad of the first player marked itsMe and returns an empty list if none is
     * marked. The squad is copied into a new list, so sorting leaves the player's own team list in
     * its order.
     */
    public List<FootballerInLeague> ownTeamFootballers(League league, Comparator<FootballerInLeague> order) {
        List<FootballerInLeague> output = new ArrayList<>();
        for (Player player : getPlayers(league)) {
            if (player.itsMe()) {
                output.addAll(player.getTeam());
                break;
            }
        }
        if (order != null) {
            Collections.sort(output, order);
        } else {
            Collections.sort(output);
        }
        return output;
    }

    /**
     * Merges the squads of every manager except the user. Because getPlayers leaves out the LaLiga
     * player, its footballers are not included.
     */
    public List<FootballerInLeague> othersTeamsFootballers(League league, Comparator<FootballerInLeague> order) {
        List<FootballerInLeague> output = new ArrayList<>();
        for (Player player : getPlayers(league)) {
            if (!player.itsMe()) {
                output.addAll(player.getTeam());
            }
        }
        if (order != null) {
            Collections.sort(output, order);
        } else {
            Collections.sort(output);
        }
        return output;
    }

    /**
     * Copies the league list and removes each footballer held in a manager's squad, so what
     * remains is held by no manager in getPlayers. remove relies on FootballerInLeague.equals and
     * drops one matching entry per call.
     */
    public List<FootballerInLeague> laLigaFootballers(League league, Comparator<FootballerInLeague> order) {
        List<FootballerInLeague> output = new ArrayList<>(_footballersByLeague.get(league));
        for (Player player : getPlayers(league)) {
            for (FootballerInLeague footballer : player.getTeam()) {
                output.remove(footballer);
            }
        }
        if (order != null) {
            Collections.sort(output, order);
        } else {
            Collections.sort(output);
        }
        return output;
    }

    //--------------- Extra info of football players -----------------------------------//
    public double getExtraInfoPercentageLoaded() {
        // Returns a fraction, not a percent: 150 loaded against a list of 600 gives 0.25. Before
        // any league is loaded it returns 0.0.
        double percentage;
        if (_footballersByLeague.values().iterator().hasNext()) {
            List<FootballerInLeague> all = _footballersByLeague.values().iterator().next();
            percentage = (double) _extraInfoFootballerLoaded / all.size();
        } else {
            percentage = 0.0;
        }
        return percentage;
    }

    /**
     * Returns a new sorted list; a league that has not been loaded causes a null lookup here.
     */
    public List<FootballerInLeague> getFootballersByOnSaleStatus(League league, OnSaleStatus onSaleStatus) {
        List<FootballerInLeague> output = new ArrayList<>();
        for (FootballerInLeague footballer : _footballersByLeague.get(league)) {
            if (footballer.getOnSaleStatus() == onSaleStatus) {
                output.add(footballer);
            }
        }
        Collections.sort(output);
        return output;
    }

    public void addInformationFootballers() {
        // The flag is cleared even when a run is already pending, so extraInfoReady reports false
        // until a run finishes.
        _extraInfoAllFootballersAvailable = false;
        if (_mExtraInfoAllFootballersTask == null) {
            _mExtraInfoAllFootballersTask = new ExtraInfoAllFootballerTask();
            _mExtraInfoAllFootballersTask.execute((Void) null);
        }
    }

    public boolean extraInfoReady() {
        return _extraInfoAllFootballersAvailable;
    }

    /**
     * cancel(true) makes AsyncTask call onCancelled instead of onPostExecute, and onCancelled
     * clears the field so a later addInformationFootballers can start a new run.
     */
    public void cancelGetExtraInfoAllFootballers() {
        if (_mExtraInfoAllFootballersTask != null) {
            _mExtraInfoAllFootballersTask.cancel(true);
        }
    }

    public void getExtraInfo(String footballerId) {
        // The bulk run is cancelled first and is not restarted here. Nothing happens for an id
        // that is not found or whose extra info is already loaded.
        cancelGetExtraInfoAllFootballers();
        for (BaseFootballer footballer : getAllFootballers()) {
            if (footballer.getId().equalsIgnoreCase(footballerId)) {
                if (!footballer.extraInfoReady()) {
                    _mExtraInfoOneFootballerTask = new ExtraInfoOneFootballerTask(footballer);
                    _mExtraInfoOneFootballerTask.execute((Void) null);
                }
                break;
            }
        }
    }

    //---------------- General Assistance info -------------------------------------------//
    public int getCurrentWeek() {
        // While a round is live the previous week is reported: week 10 live gives 9.
        return _live ? _currentWeek - 1 : _currentWeek;
    }

    @Nullable
    public League getLeague(String leagueName) {
        // Returns the first league whose name matches, ignoring case, or null.
        for (League league : getLeagues()) {
            if (league.getName().equalsIgnoreCase(leagueName)) {
                return league;
            }
        }
        return null;
    }

    @Nullable
    public Player getPlayer(League league, String playerName) {
        // Matches with Player.is over getPlayers, so the LaLiga player is never returned, and the
        // cached list is re-sorted as a side effect.
        for (Player player : getPlayers(league)) {
            if (player.is(playerName)) {
                return player;
            }
        }
        return null;
    }

    /**
     * Index 0 is the newest round that returned a ranking. The result is null when the player
     * object is not a key of the league's map.
     */
    public List<Integer> getPointsPerRoundByLeagueAndUser(League league, Player player) {
        return _rankingByLeagueAndPlayer.get(league).get(player);
    }

    public double calculatePlayerLikelyhoodNextMarket(League league) {
        double result = 0.0;
        try {
            // Footballers on no manager's squad: 500 in total minus 10 squads of 15 leaves 350,
            // giving 8 / 350 ≈ 0.023. The LaLiga player's squad is not subtracted, because
            // getPlayers leaves it out.
            int restPlaters = getAllFootballers().size();
            for (Player player : getPlayers(league)) {
                restPlaters -= player.getTeam().size();
            }
            double likelyhood = (double) NUM_PLAYERS_MARKET / restPlaters;
            // Clamped to [0, 1]: a count of zero gives 8 / 0 = Infinity and so 1, and a negative
            // count gives a negative value and so 0. Any exception gives 0.0.
            result = Math.min(1, Math.max(0, likelyhood));
        } catch (Exception ex) {
            logger.warn("calculatePlayerLikelyhoodNextMarket " + ex);
        }
        return result;
    }

    /**
     * Counts how many 11:30 market openings, by Madrid wall-clock time, fall before the round
     * starts, then combines the single-market chance over that many tries. Example: now Monday
     * 10:00 and start Friday 20:00 give 4 days, plus 1 because now is before the cutoff and the
     * start is after it, so 5 markets; with p = 0.02 the result is 1 - 0.98^5 ≈ 0.096. Any
     * exception, such as an unset start date, gives 0.0.
     */
    public double calculatePlayerLikelyhoodNextRound(League league) {
        try {
            Calendar calendarNow = new GregorianCalendar();
            calendarNow.setTime(new Date());
            // setTimeZone after setTime keeps the instant but makes get return Madrid fields, so
            // day-of-year and hour are compared in that zone.
            calendarNow.setTimeZone(TimeZone.getTimeZone("Europe/Madrid"));
            Calendar calendarRoundStart = new GregorianCalendar();
            calendarRoundStart.setTime(_roundStartDate);
            calendarRoundStart.setTimeZone(TimeZone.getTimeZone("Europe/Madrid"));
            int days;
            if (calendarRoundStart.get(Calendar.YEAR) == calendarNow.get(Calendar.YEAR)) {
                days = calendarRoundStart.get(Calendar.DAY_OF_YEAR) - calendarNow.get(Calendar.DAY_OF_YEAR);
            } else {
                // Used when the start falls in another year: now on day 360 and start on day 3
                // gives 365 - 360 + 3 = 8.
                days = 365 - calendarNow.get(Calendar.DAY_OF_YEAR) + calendarRoundStart.get(Calendar.DAY_OF_YEAR);
            }
            //Before 11:30
            int hourNow = calendarNow.get(Calendar.HOUR_OF_DAY);
            int minutesNow = calendarNow.get(Calendar.MINUTE);
            boolean nowBeforeMarket;
            // Times up to 11:29 count as before the cutoff; 11:30 and later count as after it.
            if (hourNow < 11) {
                nowBeforeMarket = true;
            } else if (hourNow == 11 && minutesNow < 30) {
                nowBeforeMarket = true;
            } else {
                nowBeforeMarket = false;
            }
            int hourRoundStart = calendarRoundStart.get(Calendar.HOUR_OF_DAY);
            int minutesRoundStart = calendarRoundStart.get(Calendar.MINUTE);
            boolean startBeforeMarket;
            if (hourRoundStart < 11) {
                startBeforeMarket = true;
            } else if (hourRoundStart == 11 && minutesRoundStart < 30) {
                startBeforeMarket = true;
            } else {
                startBeforeMarket = false;
            }
            // Whole days give one opening each. One more is added when today's opening is still
            // ahead and the start day's opening comes before the start; one is taken away when
            // today's opening has passed and the start comes before its day's opening.
            int marketsBeforeRoundStart = days;
            if (nowBeforeMarket && !startBeforeMarket) {
                marketsBeforeRoundStart += 1;
            }
            if (!nowBeforeMarket && startBeforeMarket) {
                marketsBeforeRoundStart -= 1;
            }
            double unitLikelyhood = calculatePlayerLikelyhoodNextMarket(league);
            return calculateLikelyhood(unitLikelyhood, marketsBeforeRoundStart);
        } catch (Exception ex) {
            logger.warn("Error while calculatePlayerLikelyhoodNextRound " + ex);
        }
        return 0.0;
    }

    //----------------- Auxiliar functions ------------------------------------------//
    public Date getRoundStartDate() {
        return _roundStartDate;
    }

    public boolean isLive() {
        return _live;
    }

    /**
     * Chance of at least one success in currentDay independent tries: h(n) = h(n-1) + (1 - h(n-1))
     * * p, which equals 1 - (1 - p)^n. With p = 0.5: h(1) = 0.5, h(2) = 0.75, h(3) = 0.875. Zero
     * or fewer tries give 0. The recursion is currentDay calls deep.
     */
    private double calculateLikelyhood(double unitLikelyhood, int currentDay) {
        if (currentDay <= 0) {
            return 0.0;
        } else if (currentDay == 1) {
            return unitLikelyhood;
        } else {
            double hPrevius = calculateLikelyhood(unitLikelyhood, currentDay - 1);
            return hPrevius + (1 - hPrevius) * unitLikelyhood;
        }
    }

    private void loadAllData() {//Carga informacion necesaria de una
        // Round dates come first; the extra-info task then runs in the background while the
        // leagues load.
        fillRoundDates();
        addInformationFootballers();
        for (League league : getLeagues()) {
            JsonObject currentJson = _api.getCurrent(league.getId(), getOwnTeam(league).getId());
            if (currentJson.has("week")) {
                _currentWeek = currentJson.get("week").getAsInt();
            }
            // _currentWeek and _live come from the own player's data and are overwritten
            // by each league in turn. The money that getPlayers computes and getRankings below
            // read the value of this league.
            _live = currentJson.has("live") && currentJson.get("live").getAsBoolean();
            getPlayers(league);
            // Entries go into the set in a fixed order: the user's squad as OWNED_BY_YOU, then
            // market entries, then rivals' footballers that are not on sale. HashSet.add keeps the
            // entry added first when a later one is equal to it, so for equal entries the earlier
            // status wins.
            Set<FootballerInLeague> footballersByLeague = new HashSet<>();
            for (Player player : getPlayers(league)) {
                if (player.itsMe()) {
                    for (FootballerInLeague footballer : player.getTeam()) {
                        footballer.setOnSaleStatus(OnSaleStatus.OWNED_BY_YOU);
                        footballersByLeague.add(footballer);
                    }
                }
            }
            for (FootballerInLeague footballer : getAllOnSaleFootballers(league)) {
                footballersByLeague.add(footballer);
            }
            for (Player player : getPlayers(league)) {
                if (!player.itsMe()) {
                    for (FootballerInLeague footballer : player.getTeam()) {
                        // A rival's footballer that reports isOnSale is not re-tagged here; his
                        // entry is the one from the market fetch above.
                        if (!footballer.isOnSale()) {
                            footballer.setOnSaleStatus(OnSaleStatus.OWNED_BY_OTHER_PLAYER);
                            footballersByLeague.add(footballer);
                        }
                    }
                }
            }
            List<FootballerInLeague> footballersByLeagueList = new ArrayList<>(footballersByLeague);
            // Every base footballer not yet represented gets a NOT_ON_SALE entry, so the list
            // covers the whole shared footballer list. The check is a linear scan per footballer.
            for (BaseFootballer footballer : getAllFootballers()) {
                if (!isBaseFootballerInList(footballersByLeague, footballer)) {
                    FootballerInLeague newFootballerInLeague = new FootballerInLeague(footballer);
                    newFootballerInLeague.setOnSaleStatus(OnSaleStatus.NOT_ON_SALE);
                    footballersByLeagueList.add(newFootballerInLeague);
                }
            }
            Collections.sort(footballersByLeagueList);
            _footballersByLeague.put(league, footballersByLeagueList);
            // Runs after this league's players are built and uses the _currentWeek just read for
            // it.
            _rankingByLeagueAndPlayer.put(league, getRankings(league));
        }
    }

    /**
     * Makes one API call per round from _currentWeek down to 1 and skips null results, so
     * positions shift. For example, with week 3 and round 2 missing, the lists hold [round 3,
     * round 1]. A player's entry is found by id, ignoring case; if several entries match, the last
     * one wins. A missing entry or a missing "points" field counts as 0.
     */
    private HashMap<Player, List<Integer>> getRankings(League league) {
        List<JsonArray> rankings = new ArrayList<>();
        for (int i = _currentWeek; i > 0; i--) {
            JsonArray rankingArray = _api.getRanking(league, i);
            if (rankingArray != null && !rankingArray.isJsonNull()) {
                rankings.add(rankingArray);
            }
        }
        HashMap<Player, List<Integer>> output = new HashMap<>();
        for (Player player : getPlayers(league)) {
            List<Integer> pointList = new ArrayList<>();
            for (JsonArray array : rankings) {
                int points = 0;
                for (JsonElement element : array) {
                    JsonObject json = (JsonObject) element;
                    if (json.has("id") && json.get("id").getAsString().equalsIgnoreCase(player.getId())) {
                        if (json.has("points")) {
                            points = json.get("points").getAsInt();
                        } else {
                            points = 0;
                        }
                    }
                }
                pointList.add(points);
            }
            output.put(player, pointList);
        }
        return output;
    }

    private void fillRoundDates() {
        JsonObject current = _api.getCurrentWeek();
        if (current.has("start_date")) {
            try {
                // A start date that fails to parse leaves both dates unset, because the method
                // returns before reading the end date.
                _roundStartDate = formatter.parse(current.get("start_date").getAsString().substring(0, 19));
            } catch (ParseException e) {
                return;
            }
        }
        if (current.has("end_date")) {
            try {
                _roundEndDate = formatter.parse(current.get("end_date").getAsString().substring(0, 19));
            } catch (ParseException e) {

            }
        }
    }

    /**
     * Compares base footballers with equals, scanning the whole set on each call.
     */
    private boolean isBaseFootballerInList(Set<FootballerInLeague> footballersByLeague, BaseFootballer footballer) {
        for (FootballerInLeague footballerInLeague : footballersByLeague) {
            if (footballerInLeague.getBaseFootballer().equals(footballer)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Built once per league. Elements for which NewsFactory returns null are skipped, and the rest
     * are sorted into News' natural order, which the index-based searches in assignName depend on.
     */
    private List<News> getNews(League league) {
        if (!_newsByLeague.containsKey(league)) {
            List<News> newsList = new ArrayList<>();
            JsonArray newsArray = _api.getNews(league);
            for (JsonElement element : newsArray) {
                News news = NewsFactory.parseNews(element.getAsJsonObject());
                if (news != null) {
                    newsList.add(news);
                }
            }
            Collections.sort(newsList);
            _newsByLeague.put(league, newsList);
        }
        return _newsByLeague.get(league);
    }

    /**
     * Each ranking entry needs "id", "managerName" and "teamPoints", and "lastPoints" defaults to
     * 0. Each entry costs three more API calls: team info, line-up and current data. The LaLiga
     * player is built from the finished manager list and the operation news, and is added before
     * names are resolved, so it can take part in name matching.
     */
    private List<Player> findPlayers(League league, Team ownTeam) {
        JsonArray ranking = _api.getRanking(league);
        List<Player> players = new ArrayList<>();
        for (JsonElement teamElement : ranking) {
            JsonObject team = teamElement.getAsJsonObject();
            String id = team.get("id").getAsString();
            String name = team.get("managerName").getAsString();
            int points = team.get("teamPoints").getAsInt();
            int lastPoints = team.has("lastPoints") ? team.get("lastPoints").getAsInt() : 0;
            JsonObject teamInfo = _api.getTeamInfo(league.getId(), id);
            JsonObject lineUp = _api.getLineUp(id);
            JsonObject currentJson = _api.getCurrent(league.getId(), id);
            Player player = new Player(id, name, teamInfo, lineUp, getAllFootballers(), currentJson);
            player.setPoints(points);
            player.setLastPoints(lastPoints);
            player.itsMe(id.equals(ownTeam.getId()));
            players.add(player);
        }
        List<NewsOperation> operations = new ArrayList<>();
        for (News news : filterNewsBy(getNews(league), NewsType.OPERATION)) {
            operations.add((NewsOperation) news);
        }
        players.add(Player.laLigaPlayer(players, operations));
        findAlternativePlayerNames(players, getNews(league));
        return players;
    }

    /**
     * A pass gathers the buyer and seller names that no player matches and tries to assign each
     * one. A pass can make new matches possible, because assignName finds counterparts through
     * names added in earlier passes. The loop stops when a pass finds no unknown name, or after
     * the sixth pass, since loops reaches 5 on the fifth pass. Names left over are printed to
     * standard output.
     */
    private void findAlternativePlayerNames(List<Player> players, List<News> news) {
        List<News> operations = filterNewsBy(news, NewsType.OPERATION);
        int loops = 0;
        Set<String> unknownNames = new HashSet<>();
        while (true) {
            unknownNames = new HashSet<>();
            for (News operation : operations) {
                String name1 = ((NewsOperation) operation).getBuyerName();
                String name2 = ((NewsOperation) operation).getSellerName();
                if (isUnknown(players, name1)) {
                    unknownNames.add(name1);
                }
                if (isUnknown(players, name2)) {
                    unknownNames.add(name2);
                }
            }
            for (String unknownName : unknownNames) {
                assignName(unknownName, players, operations);
            }
            if (unknownNames.isEmpty()) {
                break;
            } else if (loops++ >= 5) {
                break;
            }
        }
        for (String unknown : unknownNames) {
            System.out.println("!!!! I dont know who is " + unknown);
        }
    }

    private List<News> filterNewsBy(List<News> newsList, NewsType newsType) {
        List<News> outputNews = new ArrayList<>();
        for (News news : newsList) {
            if (news.getType() == newsType) {
                outputNews.add(news);
            }
        }
        return outputNews;
    }

    /**
     * True when no player matches the name through Player.is. The list passed here includes the
     * LaLiga player.
     */
    private boolean isUnknown(List<Player> players, String name) {
        for (Player player : players) {
            if (player.is(name)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Tries the operations involving the name in list order and stops at the first that assigns
     * it. After a failed attempt, later operations on the same footballer name are skipped for
     * this name.
     */
    private void assignName(String unknownName, List<Player> players, List<News> operations) {
        Set<String> invalidFootballers = new HashSet<>();
        for (News news : operations) {
            NewsOperation operation = (NewsOperation) news;
            if (!invalidFootballers.contains(operation.getFootballerName()) && (operation.getSellerName().equalsIgnoreCase(unknownName)
                    || operation.getBuyerName().equalsIgnoreCase(unknownName))) {
                if (assignName(unknownName, players, operation, operations)) {
                    break;
                } else {
                    invalidFootballers.add(operation.getFootballerName());
                }
            }
        }
    }

    /**
     * A seller is taken to be the buyer of the nearest following list entry for the same
     * footballer. For example, with entries [0: Z sells F, 1: Q buys F], Z becomes a name of Q's
     * player. A buyer is taken to be the seller of the nearest preceding entry for that
     * footballer. If there is none, the buyer is the one manager whose current squad holds a
     * footballer by that name. Returns false when no player is found.
     */
    private boolean assignName(String unknownName, List<Player> players, NewsOperation operation, List<News> operations) {
        boolean assigned = false;
        if (operation.getSellerName().equalsIgnoreCase(unknownName)) {
            //Si eres vendedor, se mira si despues el jugador sale como comprador
            int init = operations.indexOf(operation) + 1;
            int end = operations.size();
            if (init < end) {
                List<News> operationsBefore = operations.subList(init, end);
                List<NewsOperation> footballerOperations = getOperationsByFootballer(operationsBefore, operation.getFootballerName());
                if (!footballerOperations.isEmpty()) {
                    NewsOperation keyOperation = footballerOperations.get(0);
                    Player player = findPlayerByName(players, keyOperation.getBuyerName());
                    if (player != null) {
                        player.addName(unknownName);
                        assigned = true;
                    }
                }
            }
        } else {
            //Se mira si antes el jugador sale como comprador
            List<News> operationsAfter = operations.subList(0, operations.indexOf(operation));
            List<NewsOperation> footballerOperations = getOperationsByFootballer(operationsAfter, operation.getFootballerName());
            if (footballerOperations.isEmpty()) {
                //mirar equipo
                Player player = findPlayerByFootballer(players, operation.getFootballerName());
                if (player != null) {
                    player.addName(unknownName);
                    assigned = true;
                }
            } else {
                NewsOperation keyOperation = footballerOperations.get(footballerOperations.size() - 1);
                Player player = findPlayerByName(players, keyOperation.getSellerName());
                if (player != null) {
                    player.addName(unknownName);
                    assigned = true;
                }
            }
        }
        return assigned;
    }

    /**
     * Keeps the list order and matches the footballer name ignoring case.
     */
    private List<NewsOperation> getOperationsByFootballer(List<News> newsList, String footballerName) {
        List<NewsOperation> output = new ArrayList<>();
        for (News news : newsList) {
            if (news.getType() == NewsType.OPERATION) {
                NewsOperation operation = (NewsOperation) news;
                if (operation.getFootballerName().equalsIgnoreCase(footballerName)) {
                    output.add(operation);
                }
            }
        }
        return output;
    }

    @Nullable
    private Player findPlayerByName(List<Player> players, String name) {
        for (Player player : players) {
            if (player.is(name)) {
                return player;
            }
        }
        return null;
    }

    /**
     * Returns a player only when exactly one squad holds a footballer by that name. Zero or
     * several matches, such as two footballers sharing a name, give null.
     */
    @Nullable
    private Player findPlayerByFootballer(List<Player> players, String footballerName) {
        List<Player> candidates = new ArrayList<>();
        for (Player player : players) {
            List<FootballerInLeague> team = player.getTeam();
            for (FootballerInLeague footballer : team) {
                if (footballer.getBaseFootballer().is(footballerName)) {
                    candidates.add(player);
                }
            }
        }
        return candidates.size() == 1 ? candidates.get(0) : null;
    }

    /**
     * Returns the first player whose squad holds a footballer equal to the given one, or null.
     */
    @Nullable
    private Player findPlayerByFootballer(List<Player> players, BaseFootballer footballer) {
        for (Player player : players) {
            List<FootballerInLeague> team = player.getTeam();
            for (FootballerInLeague teamFootballer : team) {
                if (teamFootballer.getBaseFootballer().equals(footballer)) {
                    return player;
                }
            }
        }
        return null;
    }

    /**
     * Runs only while money is null, so each player is computed once. It starts from
     * INITIAL_MONEY, subtracts purchases and adds sales, checking the buyer first, and updates the
     * buy and sell counters. It then adds points times 100000: 50 points with one 2,000,000
     * purchase gives INITIAL_MONEY + 3,000,000. While a round is live only points minus lastPoints
     * count, so 60 and 10 add 5,000,000.
     */
    private void calculateMoney(Player player, League league) {
        if (player.getMoney() == null) {
            List<News> allNews = getNews(league);
            List<News> operations = filterNewsBy(allNews, NewsType.OPERATION);
            List<News> playerOperations = filterNewsBy(operations, player);
            int money = Player.INITIAL_MONEY;
            for (News news : playerOperations) {
                NewsOperation operation = (NewsOperation) news;
                if (player.is(operation.getBuyerName())) {
                    money -= operation.getAmount();
                    player.buy();
                } else if (player.is(operation.getSellerName())) {
                    money += operation.getAmount();
                    player.sell();
                } else {
                    logger.warn("Error al contar el dinero de " + player.getName()
                            + " contemplando la operaci\u00f3n: " + operation.toString());
                }
            }
            if (_live) {
                money += (player.getPoints() - player.getLastPoints()) * POINTS_REWARD;
            } else {
                money += player.getPoints() * POINTS_REWARD;
            }
            player.setMoney(money);
        }
    }

    /**
     * Keeps the operations where Player.is matches either the buyer or the seller, so names added
     * by findAlternativePlayerNames count as well.
     */
    private List<News> filterNewsBy(List<News> newsList, Player player) {
        List<News> outputNews = new ArrayList<>();
        for (News news : newsList) {
            if (news.getType() == NewsType.OPERATION) {
                NewsOperation operation = (NewsOperation) news;
                if (player.is(operation.getBuyerName())
                        || player.is(operation.getSellerName())) {
                    outputNews.add(news);
                }
            }
        }
        return outputNews;
    }

    private List<News> filterNewsBy(List<News> newsList, BaseFootballer footballer, List<Player> players) {
        List<News> outputNews = new ArrayList<>();
        for (News news : newsList) {
            if (news.getType() == NewsType.OPERATION) {
                NewsOperation operation = (NewsOperation) news;
                if (operation.getFootballerName().equalsIgnoreCase(footballer.getNickname())) {
                    outputNews.add(news);
                }
            }
        }
        return filterValidNews(outputNews, footballer, players);
    }

    /**
     * The chain of owners is walked back through the news: an operation is kept only when its
     * buyer is one of the current owner's names, and the seller then becomes the owner checked for
     * the next operation. This depends on the news being in order. The walk ends where no manager
     * owns the footballer: no team holds him, or the chain reaches a sale by LaLiga.
     */
    private List<News> filterValidNews(List<News> newsList, BaseFootballer footballer, List<Player> players) {
        List<News> output = new ArrayList<>();
        Player owner = findPlayerByFootballer(players, footballer);
        for (News news : newsList) {
            if (owner == null) {
                break;
            }
            NewsOperation operation = (NewsOperation) news;
            boolean valid = false;
            for (String name : owner.getNames()) {
                if (operation.getBuyerName().equalsIgnoreCase(name)) {
                    valid = true;
                }
            }
            if (valid) {
                output.add(news);
                owner = findPlayerByName(players, operation.getSellerName());
            }
        }
        return output;
    }

    /**
     * A linear search by id, ignoring case. An unknown id is logged and falls back to
     * BaseFootballer.nullObject(id).
     */
    private BaseFootballer getBaseFootballler(String baseFootballerId) {
        for (BaseFootballer footballer : getAllFootballers()) {
            if (footballer.getId().equalsIgnoreCase(baseFootballerId)) {
                return footballer;
            }
        }
        logger.warn("Base footballer id not found: " + baseFootballerId);
        return BaseFootballer.nullObject(baseFootballerId);
    }

    /**
     * The list is fetched lazily and cached, sorted. An empty response leaves it empty, so the
     * next call fetches again. The background tasks call it too, so one thread at a time fills it.
     */
    private synchronized List<BaseFootballer> getAllFootballers() {
        if (_allFootballers.isEmpty()) {
            JsonArray jsonArray = _api.getAllFootballers();
            List<BaseFootballer> output = new ArrayList<>();
            for (JsonElement element : jsonArray) {
                output.add(new BaseFootballer((JsonObject) element));
            }
            Collections.sort(output);
            _allFootballers.addAll(output);
        }
        return _allFootballers;
    }

    /**
     * Walks the shared footballer list on a background thread and fetches extra info for each
     * footballer that lacks it. Footballers reached while a single-footballer task is set are
     * skipped and not revisited in this run. A footballer whose fetch throws keeps no extra info
     * and is not counted. doInBackground always returns true, so a run that is not cancelled marks
     * the info as available in onPostExecute.
     */
    public class ExtraInfoAllFootballerTask extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected Boolean doInBackground(Void... params) {
            for (BaseFootballer footballer : getAllFootballers()) {
                if (!footballer.extraInfoReady() && _mExtraInfoOneFootballerTask == null) {
                    try {
                        JsonObject extraInfoJson = _api.getExtraInfoFootballer(footballer.getId());
                        footballer.addExtraInfo(extraInfoJson);
                        _extraInfoFootballerLoaded++;
                    } catch (Exception e) {
                    }
                }
            }
            return true;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            _mExtraInfoAllFootballersTask = null;
            _extraInfoAllFootballersAvailable = success;
        }

        @Override
        protected void onCancelled() {
            _mExtraInfoAllFootballersTask = null;
            _extraInfoAllFootballersAvailable = false;
        }
    }

    /**
     * Fetches extra info for one footballer, which getExtraInfo starts after cancelling the bulk
     * run.
     */
    public class ExtraInfoOneFootballerTask extends AsyncTask<Void, Void, Boolean> {
        private final BaseFootballer _footballer;

        ExtraInfoOneFootballerTask(BaseFootballer footballer) {
            _footballer = footballer;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // Skip if cancelled or the extra info is already loaded
            if (!isCancelled() && !_footballer.extraInfoReady()) {
                try {
                    JsonObject extraInfoJson = _api.getExtraInfoFootballer(_footballer.getId());
                    _footballer.addExtraInfo(extraInfoJson);
                    _extraInfoFootballerLoaded++;
                    return true;
                } catch (Exception e) {
                }
            }
            return false;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            // Clearing the field lets a bulk run that is still looping fetch again for the
            // footballers after this point.
            _mExtraInfoOneFootballerTask = null;
        }

        @Override
        protected void onCancelled() {
            _mExtraInfoOneFootballerTask = null;
        }
    }

}
