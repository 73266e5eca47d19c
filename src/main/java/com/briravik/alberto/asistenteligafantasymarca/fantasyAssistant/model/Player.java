/*
 * Models one participant in a fantasy league: an id, a manager with alias names, a squad of
 * FootballerInLeague built from JSON, and points, money, team value and bid data. The main
 * constructor resolves each squad entry against a shared catalogue of base footballers and passes
 * the line-up to each one, while the no-argument constructor builds the league's own participant
 * with an empty squad. Money stays null until supplied, and the maximum bid derives from it.
 * Natural ordering ranks by points, highest first.
 */
package com.briravik.alberto.asistenteligafantasymarca.fantasyAssistant.model;

import android.support.annotation.Nullable;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Player implements Comparable {

    private static final Logger logger = LoggerFactory.getLogger(Player.class);

    public final static int INITIAL_MONEY = 100000000;

    /**
     * Fixed id marking the league-owned participant, assigned by the no-argument constructor.
     */
    public static final String LA_LIGA_PLAYER_ID = "LaLiga:,.<>:;12563";

    private final String _id;

    private final List<FootballerInLeague> _team;

    private final Manager _manager;

    private boolean _itsMe;

    private int _points;

    private int _teamValue;

    /**
     * Holds -1 when no current data is given, and 0 when current data lacks teamInvestment.
     */
    private int _totalBid;


    /**
     * Boxed so that null can mean unknown; it is set from current data or through setMoney.
     */
    private Integer _money;

    private int _buys;

    private int _sells;

    private int _lastPoints;

    public static Player laLigaPlayer(List<Player> players, List<NewsOperation> news) {
        return new Player();
    }

    public Player(String id, String name, JsonObject teamInfo, JsonObject lineUp, List<BaseFootballer> allFootballers, JsonObject current) {
        _id = id;
        _team = getFootballers(teamInfo.get("players").getAsJsonArray(), lineUp, allFootballers);
        _points = teamInfo.get("team_points").getAsInt();
        _teamValue = teamInfo.get("team_value").getAsInt();
        _manager = new Manager(teamInfo.get("manager").getAsJsonObject());
        _manager.addName(name);
        _totalBid = -1;
        _money = null;
        // Values from the current object override the team-info points, so when it is present but
        // has no teamPoints the points become 0 even if team_points was positive.
        if (current != null && !current.isJsonNull()) {
            _money = current.has("teamMoney") ? current.get("teamMoney").getAsInt() : null;
            _points = current.has("teamPoints") ? current.get("teamPoints").getAsInt() : 0;
            _totalBid = current.has("teamInvestment") ? current.get("teamInvestment").getAsInt() : 0;
        }
    }

    public Player() {
        _id = LA_LIGA_PLAYER_ID;
        _team = new ArrayList<FootballerInLeague>();
        _manager = new Manager("LaLiga");
        _itsMe = false;
    }

    private List<FootballerInLeague> getFootballers(JsonArray playersArray, JsonObject lineUp, List<BaseFootballer> allFootballers) {
        List<FootballerInLeague> team = new ArrayList<FootballerInLeague>();
        for (JsonElement player : playersArray) {
            JsonObject json = player.getAsJsonObject();
            String baseFootballerId = json.get("id").getAsString();
            for (BaseFootballer baseFootballer : allFootballers) {
                // Ids match ignoring case and the first catalogue hit wins; squad entries with no
                // catalogue match are left out of the team.
                if (baseFootballer.getId().equalsIgnoreCase(baseFootballerId)) {
                    FootballerInLeague newFootballer = new FootballerInLeague(baseFootballer, json);
                    newFootballer.isStarter(lineUp);
                    team.add(newFootballer);
                    break;
                }
            }
        }
        return team;
    }

    public List<String> getNames() {
        return _manager.getNames();
    }

    public void addName(String name) {
        _manager.addName(name);
    }

    public List<FootballerInLeague> getTeam() {
        // Returns the internal list itself, so changes made by callers alter this player's squad.
        return _team;
    }

    public List<BaseFootballer> getTeamBaseFootballers() {
        List<BaseFootballer> output = new ArrayList<BaseFootballer>();
        for (FootballerInLeague f : _team) {
            output.add(f.getBaseFootballer());
        }
        return output;
    }

    public int getTotalBid() {
        return _totalBid;
    }

    public Manager getManager() {
        return _manager;
    }

    @Nullable
    public Integer getMoney() {
        return _money;
    }

    public int getTeamValue() {
        return _teamValue;
    }

    public boolean is(String name) {
        return _manager.is(name);
    }

    public void setMoney(int money) {
        _money = money;
    }

    public void sell() {
        _sells++;
    }

    public void buy() {
        _buys++;
    }

    public String getName() {
        return _manager.getName();
    }

    private int calculateMaxBid() {
        // Max bid is money plus 20% of team value, floored: money 10,000,000 and team value
        // 45,000,001 give 10,000,000 + 9,000,000.2, so 19,000,000. Money must be set first, since
        // unboxing a null _money throws NullPointerException.
        return (int) Math.floor(_money + (getTeamValue() * 0.2));
    }

    public int getPoints() {
        return _points;
    }

    public void setPoints(int points) {
        _points = points;
    }

    public int getMaxBiding() {
        return calculateMaxBid();
    }

    private void calculateTeamValue() {
        int totalValue = 0;
        for (FootballerInLeague footballer : _team) {
            totalValue += footballer.getBaseFootballer().getCurrentValue();
        }
        _teamValue = totalValue;
    }

    public String getId() {
        return _id;
    }

    @Override
    public int compareTo(Object o) {
        int result = -1;
        if (o != null && o instanceof Player) {
            Player otherPlayer = (Player) o;
            Integer me = new Integer(getPoints());
            Integer other = new Integer(otherPlayer.getPoints());
            // Reversed compare gives descending points; a null or non-Player argument yields -1.
            result = other.compareTo(me);
        }
        return result;
    }

    public void itsMe(boolean b) {
        _itsMe = b;
    }

    public boolean itsMe() {
        return _itsMe;
    }

    @Override
    public String toString() {
        return _manager.getName();
    }

    public void setLastPoints(int lastPoints){
        _lastPoints = lastPoints;
    }

    public int getLastPoints(){
        return _lastPoints;
    }
}
