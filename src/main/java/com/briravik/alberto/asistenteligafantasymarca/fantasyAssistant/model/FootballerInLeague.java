/*
 * Wraps a shared BaseFootballer with league-specific state: market entries, a starter flag, an
 * availability state and an on-sale label. The JSON constructor parses "market_players" into
 * FootballerMarketState objects and writes points and values back into the wrapped BaseFootballer,
 * so every holder of that instance sees the change. isStarter(JsonObject) marks starters from a
 * line-up, isOnSale checks the market entries against a date, and toFormattedString renders the
 * row as HTML. Equality, hashing and ordering all defer to the wrapped footballer's id and points.
 */
package com.briravik.alberto.asistenteligafantasymarca.fantasyAssistant.model;

import android.os.Build;
import android.text.Html;
import android.text.Spanned;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.NumberFormat;
import java.util.Date;
import java.util.Locale;

public class FootballerInLeague implements Comparable {
    private final BaseFootballer _baseFootballer;
    private OnSaleStatus _onSaleStatus;
    /**
     * An empty array after the JSON constructor; null after the single-argument constructor until
     * addMarketState runs.
     */
    private FootballerMarketState[] _marketStates;
    private boolean _starter;
    /**
     * Starts as UNKNOW in the JSON constructor and changes only when the line-up lists this player
     * with a recognised status.
     */
    private FootballerState _state;
    /**
     * The BaseFootballer is changed in place: "points", "player_value" and "initial_market_value"
     * here replace its values.
     */
    public FootballerInLeague(BaseFootballer baseFootballer, JsonObject json) {
        _baseFootballer = baseFootballer;
        _state = FootballerState.UNKNOW;
        _starter = false;
        if (json.has("market_players")) {
            JsonArray markets = json.get("market_players").getAsJsonArray();
            _marketStates = new FootballerMarketState[markets.size()];
            for (int i = 0; i < markets.size(); i++) {
                _marketStates[i] = new FootballerMarketState((JsonObject) markets.get(i));
            }
        } else {
            _marketStates = new FootballerMarketState[0];
        }

        if (json.has("points")) {
            baseFootballer.setPoints(json.get("points").getAsInt());
        }
        if (json.has("player_value")) {
            baseFootballer.setCurrentValue(json.get("player_value").getAsInt());
        }
        if (json.has("initial_market_value")) {
            baseFootballer.setInitialMarketValue(json.get("initial_market_value").getAsInt());
        }
    }

    /**
     * Leaves _state and _marketStates null and _starter false.
     */
    public FootballerInLeague(BaseFootballer baseFootballer) {
        _baseFootballer = baseFootballer;
    }

    public BaseFootballer getBaseFootballer() {
        return _baseFootballer;
    }

    public void setOnSaleStatus(OnSaleStatus onSaleStatus) {
        _onSaleStatus = onSaleStatus;
    }

    /**
     * Copies the existing entries into an array one longer on each call, keeping the order of
     * addition; toFormattedString reads the last element.
     */
    public void addMarketState(FootballerMarketState state) {
        if (_marketStates == null) {
            _marketStates = new FootballerMarketState[]{state};
        } else {
            FootballerMarketState[] newArray = new FootballerMarketState[_marketStates.length + 1];
            for (int i = 0; i < _marketStates.length; i++) {
                newArray[i] = _marketStates[i];
            }
            newArray[_marketStates.length] = state;
            _marketStates = newArray;
        }
    }

    // Marks the footballer as starter and reads his status if he appears in the line-up
    public void isStarter(JsonObject lineUp) {
        // Any exception is swallowed, leaving _starter and _state as they were. Causes include a
        // missing "formation" key, a position outside the four cases or a missing field.
        try{
        String englisPos="";
        // The position selects the key under "formation" whose array is searched for this player's
        // id.
        switch (_baseFootballer.getPosition()){

            case P:
                englisPos="goalkeeper";
                break;
            case D:
                englisPos="defender";
                break;
            case M:
                englisPos="midfield";
                break;
            case A:
                englisPos="striker";
                break;
        }
        JsonArray jsonArray = lineUp.get("formation").getAsJsonObject().get(englisPos).getAsJsonArray();
        for (JsonElement element : jsonArray
                ) {
            JsonObject json = (JsonObject) element;
            // Ids are compared ignoring case, as in BaseFootballer.equals.
            if (json.get("id").getAsString().equalsIgnoreCase(_baseFootballer.getId())) {
                _starter = true;
                String state = json.get("player_status").getAsString();
                // A status string outside these four cases leaves _state unchanged, while _starter
                // is still set to true.
                switch (state) {
                    case "ok":
                        _state=FootballerState.OK;
                        break;
                    case "doubtful":
                        _state=FootballerState.DOUBTFUL;
                        break;
                    case "injured":
                        _state=FootballerState.INJURED;
                        break;
                    case "suspended":
                        _state=FootballerState.SUSPENDED;
                        break;
                }
                // Stops at the first matching entry.
                return;
            }
        }
        }catch(Exception ex){
            return;
        }
    }

    public boolean isStarter(){
        return _starter;
    }

    public FootballerState getState(){
        return _state;
    }

    /**
     * Delegates to BaseFootballer.compareTo, so wrapped players sort by points in descending
     * order.
     */
    @Override
    public int compareTo(Object o) {
        int result;
        if (o != null && o instanceof FootballerInLeague) {
            FootballerInLeague otherFootballer = (FootballerInLeague) o;
            BaseFootballer me = getBaseFootballer();
            BaseFootballer other=otherFootballer.getBaseFootballer();
            result=me.compareTo(other);
        } else {
            result = -1;
        }
        return result;
    }

    public boolean isOnSale() {
        return isOnSale(new Date());
    }

    /**
     * True if any entry has status "on_sale" (in any case) and the date lies strictly between its
     * creation and expiration times. For an entry created at 10:00 and expiring at 12:00, 11:00
     * counts as on sale but 12:00 exactly does not.
     */
    public boolean isOnSale(Date date) {
        boolean result = false;
        for (FootballerMarketState state : _marketStates) {
            if (
                    state.getStatus().equalsIgnoreCase("on_sale") &&
                            state.getCreatedAt().before(date) &&
                            state.getExpirationDate().after(date)
                    ) {
                result = true;
                break;
            }

        }
        return result;
    }

    public OnSaleStatus getOnSaleStatus() {
        return _onSaleStatus;
    }

    /**
     * Builds the points, the nickname in bold, the position in small type and the value. Both
     * numbers use Italian digit grouping, so 1500000 becomes 1.500.000. When market entries exist,
     * the bid count of the last entry is appended in brackets.
     */
    public Spanned toFormattedString() {
        String txt;
        if (_marketStates!=null && _marketStates.length>0){
            FootballerMarketState state=_marketStates[_marketStates.length-1];
            txt= NumberFormat.getNumberInstance(Locale.ITALIAN).format(getBaseFootballer().getPoints()) + " <b>" + getBaseFootballer().getNickname() + "</b> <small>" + getBaseFootballer().getPosition().toString() + "</small> " + NumberFormat.getNumberInstance(Locale.ITALIAN).format(getBaseFootballer().getCurrentValue())+ " ("+state.getBids()+")";
        }else{
        txt= NumberFormat.getNumberInstance(Locale.ITALIAN).format(getBaseFootballer().getPoints()) + " <b>" + getBaseFootballer().getNickname() + "</b> <small>" + getBaseFootballer().getPosition().toString() + "</small> " + NumberFormat.getNumberInstance(Locale.ITALIAN).format(getBaseFootballer().getCurrentValue());
        }
        // Uses FROM_HTML_MODE_LEGACY on API 24 and above, and the one-argument form on older
        // versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(txt, Html.FROM_HTML_MODE_LEGACY);
        } else {
            return Html.fromHtml(txt);
        }
    }

    @Override
    public boolean equals(Object o) {
        boolean result = false;
        if (o != null && o instanceof FootballerInLeague) {
            FootballerInLeague otherFootballer = (FootballerInLeague) o;
            String otherId = otherFootballer.getBaseFootballer().getId();
            if (_baseFootballer.getId().equalsIgnoreCase(otherId)) {
                result = true;
            }
        }
        return result;

    }

    @Override
    public int hashCode() {
        // Matches equals because BaseFootballer.hashCode lower-cases the same id that equals
        // compares ignoring case.
        return _baseFootballer.hashCode();
    }

    @Override
    public String toString() {
        // Shows the nickname followed by the sale status in brackets, or "(-)" when none has been
        // set.
        return _onSaleStatus != null ? _baseFootballer.toString() + "(" + _onSaleStatus.toString() + ")" : _baseFootballer.toString() + "(-)";
    }
}
