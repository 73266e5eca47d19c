/*
 * Holds one player's data parsed from JSON. The JsonObject constructor reads a minimal record, and
 * addExtraInfo later overlays a detailed record: it replaces only the fields present, rebuilds the
 * per-week stats list and sets the ready flag. getLastXStats reads that list back week by week and
 * fills gaps with blank FootballerStats. Identity is the id compared ignoring case, while ordering
 * is by points, highest first. nullObject builds an instance whose fields are all set to empty
 * strings, zeros, an empty list or the current time.
 */
package com.briravik.alberto.asistenteligafantasymarca.fantasyAssistant.model;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implements raw Comparable, so compareTo accepts any Object and must handle foreign types itself.
 */
public class BaseFootballer implements Comparable {

    private final static Logger logger = LoggerFactory.getLogger(BaseFootballer.class);

    /**
     * The only final field, and the sole input to equals and hashCode.
     */
    private final String _id;
    private String _nickname;
    private int _initialMarketValue;
    private String _name;
    private String _teamId;
    private int _currentValue;
    /**
     * Written by the JSON constructor, by addExtraInfo and by setPoints; whichever runs last
     * decides the value.
     */
    private int _points;
    private Role _position;

    private int _lfpId;
    private String _optaId;
    private String _slug;
    private Date _birthDate;
    private String _birthPlace;
    private double _height;
    private String _image250x250;
    private String _image30x30;
    private String _image96x96;

    private String _status;
    /**
     * Turns true only at the end of addExtraInfo; nullObject also leaves it false.
     */
    private boolean _extraInfoReady=false;

    /**
     * Null until addExtraInfo runs; until then getLastXStats returns an empty list.
     */
    private List<FootballerStats> _statsList;

    /**
     * Parses without a zone designator, so times are read in the default time zone.
     */
    private final SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");

    /**
     * Requires "id" and "nickname"; every other key is optional and, when missing, leaves its
     * field at the Java default of 0 or null.
     */
    public BaseFootballer(JsonObject json) {
        _id = json.get("id").getAsString();
        _nickname = json.get("nickname").getAsString().trim();
        // "points" takes precedence over "cur_season_points": {points:12, cur_season_points:40}
        // gives 12, and with neither key the value is 0.
        if (json.has("points")) {
            _points = json.get("points").getAsInt();
        } else if (json.has("cur_season_points")) {
            _points = json.get("cur_season_points").getAsInt();
        } else{
            _points=0;
        }

        if (json.has("initial_market_value")) {
            _initialMarketValue = json.get("initial_market_value").getAsInt();
        }
        if (json.has("name")) {
            _name = json.get("name").getAsString();
        }
        if (json.has("player_team_id")) {
            _teamId = json.get("player_team_id").getAsString();
        }
        if (json.has("player_value")) {
            _currentValue = json.get("player_value").getAsInt();
        }
        if (json.has("position_id")) {
            _position = Role.getRole(json.get("position_id").getAsInt());
        }

    }

    /**
     * Leaves every other field at its Java default (null, 0, false); nullObject uses this and then
     * fills them in.
     */
    public BaseFootballer(String id) {
        _id = id;
    }

    /**
     * Only keys present in extraInfoJson overwrite fields, so values from the first constructor
     * survive when a key is absent. The stats list is always recreated, so a second call replaces
     * the stats instead of appending to them.
     */
    public void addExtraInfo(JsonObject extraInfoJson) {
        if (extraInfoJson.has("points")) {
            _points = extraInfoJson.get("points").getAsInt();
        }
        if (extraInfoJson.has("lfp_id")) {
            _lfpId = extraInfoJson.get("lfp_id").getAsInt();
        }
        if (extraInfoJson.has("opta_id")) {
            _optaId = extraInfoJson.get("opta_id").getAsString();
        }
        if (extraInfoJson.has("name")) {
            _name = extraInfoJson.get("name").getAsString();
        }
        if (extraInfoJson.has("nickname")) {
            _nickname = extraInfoJson.get("nickname").getAsString();
        }
        if (extraInfoJson.has("position_id")) {
            _position = Role.getRole(extraInfoJson.get("position_id").getAsInt());
        }
        if (extraInfoJson.has("slug")) {
            _slug = extraInfoJson.get("slug").getAsString();
        }
        if (extraInfoJson.has("nickname")) {
            _nickname = extraInfoJson.get("nickname").getAsString();
        }
        if (extraInfoJson.has("birth_date")) {
            try {
                // Only the first 19 characters are parsed, matching "yyyy-MM-dd'T'HH:mm:ss"; a
                // value such as "1990-05-12T00:00:00+02:00" loses its offset and is read in the
                // device time zone. A string shorter than 19 characters is logged as well.
                _birthDate = formatter.parse(extraInfoJson.get("birth_date").getAsString().substring(0, 19));
            } catch (ParseException | StringIndexOutOfBoundsException ex) {
                // The failure is only logged; _birthDate keeps its previous value, which is null
                // on a fresh instance.
                logger.warn("Error while parsing the birthdate: " + extraInfoJson.get("birth_date").getAsString(), ex);
            }
        }
        if (extraInfoJson.has("birthplace")) {
            _birthPlace = extraInfoJson.get("birthplace").getAsString();
        }
        if (extraInfoJson.has("height")) {
            _height = extraInfoJson.get("height").getAsDouble();
        }
        if (extraInfoJson.has("image30x30")) {
            _image30x30 = extraInfoJson.get("image30x30").getAsString();
        }
        if (extraInfoJson.has("image250x250")) {
            _image250x250 = extraInfoJson.get("image250x250").getAsString();
        }
        if (extraInfoJson.has("image96x96")) {
            _image96x96 = extraInfoJson.get("image96x96").getAsString();
        }
        if (extraInfoJson.has("player_value")) {
            _currentValue = extraInfoJson.get("player_value").getAsInt();
        }
        if (extraInfoJson.has("initial_market_value")) {
            _initialMarketValue = extraInfoJson.get("initial_market_value").getAsInt();
        }
        if (extraInfoJson.has("player_status")) {
            _status = extraInfoJson.get("player_status").getAsString();
        }

        _statsList = new ArrayList<>();
        if (extraInfoJson.has("player_stats")) {
            JsonArray statsJsonArray = extraInfoJson.get("player_stats").getAsJsonArray();
            for (JsonElement statsJsonElement : statsJsonArray) {
                // Each array element must be a JSON object; FootballerStats reads the counters
                // from it.
                _statsList.add(new FootballerStats((JsonObject) statsJsonElement));
            }
        }
        // Set after the stats list is built, so a true flag means getLastXStats has real data.
        _extraInfoReady=true;
    }

    /**
     * Returns at most x entries, going back from currentWeek and never below week 1. For example,
     * currentWeek=5 and x=3 gives weeks 5, 4 and 3, and currentWeek=2 and x=5 gives weeks 2 and 1.
     * If x<1 or addExtraInfo has not run, the list is empty.
     */
    public List<FootballerStats> getLastXStats(int currentWeek, int x) {
        List<FootballerStats> output = new ArrayList<>();
        if (_statsList != null && x >= 1) {
            for (int i = currentWeek; i > 0 && i > currentWeek - x; i--) {
                output.add(getStatsFromWeek(i));
            }
        }
        return output;
    }

    // Weeks without stats get an empty placeholder entry
    private FootballerStats getStatsFromWeek(int week) {
        // Linear scan; if several entries share a week, the first one in list order is returned.
        for (FootballerStats stats : _statsList) {
            if (stats.getWeekNumber() == week) {
                return stats;
            }

        }
        // The placeholder's counters are 0, unlike parsed stats, where a missing counter is -1.
        return new FootballerStats(week);
    }

    /**
     * Compares nicknames ignoring case. A nickname from the first constructor is trimmed; one from
     * addExtraInfo is not.
     */
    public boolean is(String footballerNickname) {
        return _nickname.equalsIgnoreCase(footballerNickname);
    }


    @Override
    public String toString() {
        return _nickname;
    }

    /**
     * Sorts by points in descending order: with 30 and 10 points, other.compareTo(me) is negative
     * for the 30-point player, so he comes first. A null or non-BaseFootballer argument yields -1.
     */
    @Override
    public int compareTo(Object o) {
        int result;
        if (o != null && o instanceof BaseFootballer) {
            BaseFootballer otherFootballer = (BaseFootballer) o;
            Integer me = new Integer(getPoints());
            Integer other = new Integer(otherFootballer.getPoints());
            result = other.compareTo(me);
        } else {
            result = -1;
        }
        return result;
    }

    @Override
    public boolean equals(Object o) {
        boolean result = false;
        if (o != null && o instanceof BaseFootballer) {
            BaseFootballer otherFootballer = (BaseFootballer) o;
            String otherId = otherFootballer.getId();
            if (_id.equalsIgnoreCase(otherId)) {
                result = true;
            }
        }
        return result;

    }

    @Override
    public int hashCode() {

        // Lower case, as equals ignores case.
        return _id.toLowerCase(Locale.ROOT).hashCode();
    }

    public String getId() {
        return _id;
    }

    public int getInitialMarketValue() {
        return _initialMarketValue;
    }

    public String getName() {
        return _name;
    }

    public String getNickname() {
        return _nickname;
    }

    public String getTeamId() {
        return _teamId;
    }

    public int getCurrentValue() {
        return _currentValue;
    }

    public int getPoints() {
        return _points;
    }

    public Role getPosition() {
        return _position;
    }

    public boolean extraInfoReady() {
        return _extraInfoReady;
    }

    /**
     * FootballerInLeague's JSON constructor calls these setters to overwrite points and values
     * with league-specific ones when present.
     */
    public void setPoints(int points) {
        _points = points;
    }

    public void setCurrentValue(int currentValue) {
        _currentValue = currentValue;
    }

    public void setInitialMarketValue(int initialMarketValue) {
        _initialMarketValue = initialMarketValue;
    }

    /**
     * Keeps the id and sets every other field to an empty string, zero, an empty list or the
     * current time, so getters return non-null values; _extraInfoReady stays false.
     */
    public static BaseFootballer nullObject(String id) {
        BaseFootballer nullObject = new BaseFootballer(id);
        nullObject._nickname = "";
        nullObject._initialMarketValue = 0;
        nullObject._name = "";
        nullObject._teamId = "";
        nullObject._currentValue = 0;
        nullObject._points = 0;
        nullObject._position = Role.A;
        nullObject._lfpId = 0;
        nullObject._optaId = "";
        nullObject._slug = "";
        nullObject._birthDate = new Date();
        nullObject._birthPlace = "";
        nullObject._height = 0.0;
        nullObject._image30x30 = "";
        nullObject._image250x250 = "";
        nullObject._image96x96 = "";
        nullObject._status = "";
        nullObject._statsList = new ArrayList<>();
        nullObject._extraInfoReady = false;
        return nullObject;
    }
}
