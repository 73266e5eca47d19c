/*
 * Holds one week's match statistics for a player. Each counter is read from a JSON object either
 * as a top-level key or as the first element of an array under "stats". Counters missing from both
 * places are -1, while the week-only constructor, which BaseFootballer uses for weeks without
 * data, leaves them at 0. Ordering is by week number, latest first.
 */
package com.briravik.alberto.asistenteligafantasymarca.fantasyAssistant.model;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

public class FootballerStats implements Comparable {
    private int _minsPlayed;
    private int _goals;
    private int _goalsAssists;
    private int _offtargetAttAssist;
    private int _penAreaEntries;
    private int _penaltyWon;
    private int _penaltySave;
    private int _saves;
    private int _effectiveClearance;
    private int _penaltyFailed;
    private int _ownGoals;
    private int _goalsConceded;
    private int _yellowCard;
    private int _secondYellowCard;
    private int _redCard;
    private int _totalScoringAtt;
    private int _wonContest;
    private int _ballRecovery;
    private int _possLostAll;
    private int _marcaPoints;

    /**
     * The only final field; BaseFootballer's week lookup matches on it, and compareTo orders by
     * it.
     */
    private final int _weekNumber;
    private int _totalPoints;

    /**
     * Every value goes through getIntFromJsonArrayTag, so a missing week_number gives week -1,
     * which never matches the weeks of 1 and above that getLastXStats asks for.
     */
    public FootballerStats(JsonObject statsJsonElement) {

        _minsPlayed = getIntFromJsonArrayTag(statsJsonElement, "mins_played");
        _goals = getIntFromJsonArrayTag(statsJsonElement, "goals");
        _goalsAssists = getIntFromJsonArrayTag(statsJsonElement, "goal_assist");
        _offtargetAttAssist = getIntFromJsonArrayTag(statsJsonElement, "offtarget_att_assist");
        _penAreaEntries = getIntFromJsonArrayTag(statsJsonElement, "pen_area_entries");
        _penaltyWon = getIntFromJsonArrayTag(statsJsonElement, "penalty_won");
        _penaltySave = getIntFromJsonArrayTag(statsJsonElement, "penalty_save");
        _saves = getIntFromJsonArrayTag(statsJsonElement, "saves");
        _effectiveClearance = getIntFromJsonArrayTag(statsJsonElement, "effective_clearance");
        _penaltyFailed = getIntFromJsonArrayTag(statsJsonElement, "penalty_failed");
        _ownGoals = getIntFromJsonArrayTag(statsJsonElement, "own_goals");
        _goalsConceded = getIntFromJsonArrayTag(statsJsonElement, "goals_conceded");
        _yellowCard = getIntFromJsonArrayTag(statsJsonElement, "yellow_card");
        _secondYellowCard = getIntFromJsonArrayTag(statsJsonElement, "second_yellow_card");
        _redCard = getIntFromJsonArrayTag(statsJsonElement, "red_card");
        _totalScoringAtt = getIntFromJsonArrayTag(statsJsonElement, "total_scoring_att");
        _wonContest = getIntFromJsonArrayTag(statsJsonElement, "won_contest");
        _ballRecovery = getIntFromJsonArrayTag(statsJsonElement, "ball_recovery");
        _possLostAll = getIntFromJsonArrayTag(statsJsonElement, "poss_lost_all");
        _marcaPoints = getIntFromJsonArrayTag(statsJsonElement, "marca_points");

        _weekNumber = getIntFromJsonArrayTag(statsJsonElement, "week_number");
        _totalPoints = getIntFromJsonArrayTag(statsJsonElement, "total_points");
    }

    /**
     * Stands in for a week without data: all counters and the total points are 0.
     */
    public FootballerStats(int week) {
        _weekNumber = week;
    }

    public int getMinsPlayed() {
        return _minsPlayed;
    }

    public int getGoals() {
        return _goals;
    }

    public int getGoalsAssists() {
        return _goalsAssists;
    }

    public int getOfftargetAttAssist() {
        return _offtargetAttAssist;
    }

    public int getPenAreaEntries() {
        return _penAreaEntries;
    }

    public int getPenaltyWon() {
        return _penaltyWon;
    }

    public int getPenaltySave() {
        return _penaltySave;
    }

    public int getSaves() {
        return _saves;
    }

    public int getEffectiveClearance() {
        return _effectiveClearance;
    }

    public int getPenaltyFailed() {
        return _penaltyFailed;
    }

    public int getOwnGoals() {
        return _ownGoals;
    }

    public int getGoalsConceded() {
        return _goalsConceded;
    }

    public int getYellowCard() {
        return _yellowCard;
    }

    public int getSecondYellowCard() {
        return _secondYellowCard;
    }

    public int getRedCard() {
        return _redCard;
    }

    public int getTotalScoringAtt() {
        return _totalScoringAtt;
    }

    public int getWonContest() {
        return _wonContest;
    }

    public int getBallRecovery() {
        return _ballRecovery;
    }

    public int getPossLostAll() {
        return _possLostAll;
    }

    public int getMarcaPoints() {
        return _marcaPoints;
    }

    public int getWeekNumber() {
        return _weekNumber;
    }

    public int getTotalPoints() {
        return _totalPoints;
    }

    // Reads the tag directly or, failing that, the first value of its array under "stats"; -1 if absent
    static int getIntFromJsonArrayTag(JsonObject object, String tag) {
        // Returned when the tag is in neither place, or when its array is empty.
        int output = -1;
        if (object.has(tag)) {
            // A top-level key wins and "stats" is not consulted: {"goals":2,"stats":{"goals":[5]}}
            // gives 2.
            output = object.get(tag).getAsInt();
        }
        else if (object.has("stats")){
            JsonObject statsJson = object.get("stats").getAsJsonObject();
            if (statsJson.has(tag)){
                JsonArray tagValues = statsJson.get(tag).getAsJsonArray();
                if (tagValues!=null && !tagValues.isJsonNull() && tagValues.size()>0){
                    output=tagValues.get(0).getAsInt();
                }
            }
        }
        return output;
    }


    /**
     * Sorts by week in descending order: week 7 comes before week 3, since other.compareTo(me) is
     * negative for week 7. Null or non-FootballerStats arguments give -1.
     */
    @Override
    public int compareTo(Object o) {
        int result;
        if (o != null && o instanceof FootballerStats) {
            FootballerStats otherFootballerStats = (FootballerStats) o;
            Integer me = new Integer(getWeekNumber());
            Integer other = new Integer(otherFootballerStats.getWeekNumber());
            result = other.compareTo(me);
        } else {
            result = -1;
        }
        return result;
    }
}
