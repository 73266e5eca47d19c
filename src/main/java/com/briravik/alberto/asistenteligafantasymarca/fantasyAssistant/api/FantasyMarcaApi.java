/*
 * Logs in with an email and password as soon as it is built, keeps the returned bearer token and a
 * map from each league to the user's team in it, and then serves game data read over HTTP. Each
 * public fetch method joins the base address with a path, sends an authorised GET through
 * getWithBearerToken, and parses the body with Gson into a JSON array or object. A failed login is
 * only logged and leaves the token null. Every later fetch then takes the IllegalArgumentException
 * branch and returns an empty array or object, so callers should check loginOk first. Only
 * IOException and IllegalArgumentException are caught, so a body of the wrong JSON kind still
 * reaches the caller as an exception.
 */
package com.briravik.alberto.asistenteligafantasymarca.fantasyAssistant.api;

import android.support.annotation.NonNull;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.nimbusds.oauth2.sdk.token.AccessToken;
import com.nimbusds.oauth2.sdk.token.BearerAccessToken;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FantasyMarcaApi {

    private final Logger logger = LoggerFactory.getLogger(FantasyMarcaApi.class);

    /**
     * Base address of every URL, read once per instance from the system property fantasy.api.url;
     * without it the game's own server is used.
     */
    private final String _baseUrl = System.getProperty("fantasy.api.url", "https://api-game.laligafantasymarca.com/api");

    /**
     * Null until a login response has been parsed, then sent as the bearer token on every GET.
     */
    private String _accessToken;
    /**
     * Filled by parseInfo with one entry per team in the login response; lookups in getTeam rely
     * on League equality, and two teams whose leagues are equal leave only the last one stored.
     */
    private HashMap<League, Team> _leaguesAndTeams = new HashMap<>();

    /**
     * The login runs here over the network, on the calling thread; a failure is logged, not
     * thrown.
     */
    public FantasyMarcaApi(String email, String password) {
        loginUser(email, password);
    }

    /*
     * Methods to access data
     * */
    public List<League> getLeagues() {
        // Returns a fresh list so callers cannot alter the map; the order is the HashMap's
        // iteration order, not the order of the login response.
        return new ArrayList<>(_leaguesAndTeams.keySet());
    }

    public List<Team> getTeams() {
        return new ArrayList<>(_leaguesAndTeams.values());
    }

    public Team getTeam(League league) {
        // Gives null for a league that was not in the login response.
        return _leaguesAndTeams.containsKey(league) ? _leaguesAndTeams.get(league) : null;
    }

    public JsonArray getNews(League league) {
        // For league id "123" this is the base plus "/1/league/123/news/1"; the last segment is
        // always 1.
        String url = _baseUrl + "/1/league/" + league.getId() + "/news/1";
        JsonArray news;

        try {
            String newsString = getWithBearerToken(url, _accessToken);
            JsonParser parser = new JsonParser();
            news = parser.parse(newsString).getAsJsonArray();

        } catch (IOException | IllegalArgumentException e) {
            logger.error("Error in getRanking", e);
            // An empty array on a network error or missing token lets callers iterate without a
            // null check.
            news = new JsonArray();
        }

        return news;
    }

    public JsonObject getCurrentWeek() {
        // No league or team id is needed; the same path is used for every user.
        String url = _baseUrl + "/1/week/current";
        JsonObject currentWeek;

        try {
            String currentString = getWithBearerToken(url, _accessToken);
            JsonParser parser = new JsonParser();
            currentWeek = parser.parse(currentString).getAsJsonObject();


        } catch (IOException | IllegalArgumentException e) {
            logger.error("Error in getCurrentWeek", e);
            currentWeek = new JsonObject();
        }

        return currentWeek;
    }

    public JsonObject getLineUp(String teamId) {
        String url = _baseUrl + "/1/team/" + teamId + "/lineup";
        JsonObject lineUp;

        try {
            String currentString = getWithBearerToken(url, _accessToken);
            JsonParser parser = new JsonParser();
            lineUp = parser.parse(currentString).getAsJsonObject();


        } catch (IOException | IllegalArgumentException e) {
            logger.error("Error in getLineUp", e);
            lineUp = new JsonObject();
        }

        return lineUp;
    }

    public JsonObject getCurrent(String leagueId, String teamId) {
        // The team is nested under the league in the path, so both ids are required.
        String url = _baseUrl + "/1/league/" + leagueId + "/team/" + teamId + "/money";
        JsonObject current;

        try {
            String currentString = getWithBearerToken(url, _accessToken);
            JsonParser parser = new JsonParser();
            current = parser.parse(currentString).getAsJsonObject();


        } catch (IOException | IllegalArgumentException e) {
            logger.error("Error in getCurrent", e);
            current = new JsonObject();
        }

        return current;
    }

    public JsonArray getOnSaleFootballers(League league) {
        String url = _baseUrl + "/1/league/" + league.getId() + "/market";
        JsonArray marketFootballers;

        try {
            String marketString = getWithBearerToken(url, _accessToken);
            JsonParser parser = new JsonParser();
            marketFootballers = parser.parse(marketString).getAsJsonArray();


        } catch (IOException | IllegalArgumentException e) {
            logger.error("Error in getOnSaleFootballers", e);
            marketFootballers = new JsonArray();
        }

        return marketFootballers;
    }

    public JsonArray getAllFootballers() {
        // Not scoped to any league, unlike the market call above.
        String url = _baseUrl + "/1/players";
        JsonArray allFootballers;

        try {
            String marketString = getWithBearerToken(url, _accessToken);
            JsonParser parser = new JsonParser();
            allFootballers = parser.parse(marketString).getAsJsonArray();


        } catch (IOException | IllegalArgumentException e) {
            logger.error("Error in getRanking", e);
            allFootballers = new JsonArray();
        }

        return allFootballers;
    }

    public JsonArray getRanking(League league) {
        String url = _baseUrl + "/1/league/" + league.getId() + "/ranking";
        JsonArray ranking;

        try {
            String rankingString = getWithBearerToken(url, _accessToken);
            JsonParser parser = new JsonParser();
            ranking = parser.parse(rankingString).getAsJsonArray();


        } catch (IOException | IllegalArgumentException e) {
            logger.error("Error in getRanking", e);
            ranking = new JsonArray();
        }

        return ranking;
    }

    public JsonArray getRanking(League league, int week) {
        // The week number is appended as is, e.g. week 5 gives ".../ranking/5".
        String url = _baseUrl + "/1/league/" + league.getId() + "/ranking/" + week;
        JsonArray ranking;

        try {
            String rankingString = getWithBearerToken(url, _accessToken);
            JsonParser parser = new JsonParser();
            ranking = parser.parse(rankingString).getAsJsonArray();


        } catch (IOException | IllegalArgumentException e) {
            logger.error("Error in getRanking", e);
            ranking = new JsonArray();
        }

        return ranking;
    }

    public JsonObject getTeamInfo(String leagueId, String teamId) {
        String url = _baseUrl + "/1/league/" + leagueId + "/team/" + teamId;
        JsonObject teamInfo;

        try {
            String teamInfoString = getWithBearerToken(url, _accessToken);
            JsonParser parser = new JsonParser();
            teamInfo = parser.parse(teamInfoString).getAsJsonObject();


        } catch (IOException | IllegalArgumentException e) {
            logger.error("Error in getTeamInfo", e);
            teamInfo = new JsonObject();
        }

        return teamInfo;
    }

    public JsonObject getExtraInfoFootballer(String id) {
        String url = _baseUrl + "/1/player/" + id;
        JsonObject extraInfo;

        try {
            String extraInfoString = getWithBearerToken(url, _accessToken);
            JsonParser parser = new JsonParser();
            extraInfo = parser.parse(extraInfoString).getAsJsonObject();


        } catch (IOException | IllegalArgumentException e) {
            logger.error("Error in getExtraInfoFootballer", e);
            extraInfo = new JsonObject();
        }

        return extraInfo;
    }

    private void loginUser(String email, String password) {
        // This is called only from the constructor, where the token is still null, so the login
        // always runs.
        if (_accessToken == null) {
            try {
                JsonParser parser = new JsonParser();
                JsonObject json = emailAndPasswordToJson(email, password);

                // Login goes to a /2/ path, while every read method uses /1/ paths.
                String userString = postWithJsonObject(_baseUrl + "/2/login", json);

                JsonObject userInfo = parser.parse(userString).getAsJsonObject();

                parseInfo(userInfo);
            }
            catch (Exception ex) {
                // Network errors, a non-JSON reply and a reply without token or teams all end
                // here; the object stays usable but empty.
                logger.error("Login error", ex);
            }
        }
    }

    private JsonObject emailAndPasswordToJson(String email, String password) {
        JsonObject json = new JsonObject();
        json.addProperty("email", email);
        json.addProperty("password", password);
        return json;
    }

    private void parseInfo(JsonObject userInfo) {
        // The token is stored before the teams are read, so if "teams" is missing or malformed,
        // loginOk still reports true while the map holds only the teams added so far.
        _accessToken = userInfo.get("token").getAsString();
        JsonArray teams = userInfo.get("teams").getAsJsonArray();

        for (JsonElement element : teams) {
            JsonObject teamObject = element.getAsJsonObject();
            JsonObject leagueObject = teamObject.get("league").getAsJsonObject();

            // Each team object must carry "id", an integer "team_points" and a nested "league"
            // object with "id" and "name".
            Team team = new Team(teamObject.get("id").getAsString(), teamObject.get("team_points").getAsInt());
            League league = new League(leagueObject.get("id").getAsString(), leagueObject.get("name").getAsString());


            _leaguesAndTeams.put(league, team);
        }
    }

    @NonNull
    private String postWithJsonObject(String urlString, JsonObject json) throws Exception {
        logger.debug("postWithJsonObject to " +  urlString);
        URL url = new URL(urlString);
        URLConnection conn = url.openConnection();
        conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
        // Output must be enabled before getOutputStream is called; for an HTTP URL this also makes
        // the request a POST.
        conn.setDoOutput(true);
        OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());

        wr.write(json.toString());
        wr.flush();

        // Get the response
        BufferedReader serverAnswer = new BufferedReader(new InputStreamReader(conn.getInputStream()));
        StringBuilder sb = new StringBuilder();
        String line;
        // readLine drops line breaks, so the lines are joined without separators, which is
        // harmless for JSON.
        while ((line = serverAnswer.readLine()) != null) {
            sb.append(line);
        }

        // The writer is closed only after the response has been read.
        wr.close();
        serverAnswer.close();
        return sb.toString();
    }

    @NonNull
    private String postWithFormData(String urlString, String[] params) throws Exception {
        logger.debug("postWithFormData to " +  urlString);
        // The params are taken as name, value, name, value, and only the values are URL-encoded;
        // {"a","x y","b","z"} gives "a=x+y&b=z", and fewer than four elements throws
        // ArrayIndexOutOfBoundsException.
        String data = params[0] + "=" + URLEncoder.encode(params[1], "UTF-8") + "&"
                + params[2] + "=" + URLEncoder.encode(params[3], "UTF-8");

        URL url = new URL(urlString);
        HttpURLConnection  con = (HttpURLConnection) url.openConnection();
        con.setDoOutput(true);
        // Fixed-length streaming needs the exact byte count up front; it matches the body because
        // both are computed with the same getBytes call.
        con.setFixedLengthStreamingMode(data.getBytes().length);
        con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        OutputStream out = new BufferedOutputStream(con.getOutputStream());
        out.write(data.getBytes());
        out.flush();
        out.close();

        StringBuilder sb = new StringBuilder();
        // The body is read only on status 200; any other status is thrown with its message.
        if (con.getResponseCode() == HttpURLConnection.HTTP_OK) {

            try (BufferedReader br = new BufferedReader(
                    new InputStreamReader(con.getInputStream(), "utf-8"))) {

                String responseLine;

                while ((responseLine = br.readLine()) != null) {
                    // Unlike postWithJsonObject, each line keeps a trailing newline.
                    sb.append(responseLine).append("\n");
                }
            }
        }
        else {
            throw new Exception("Error in postWithFormData: " + con.getResponseMessage());
        }

        return sb.toString();
    }

    @NonNull
    private String getWithBearerToken(String urlString, String token) throws IOException, IllegalArgumentException {
        logger.debug("getWithBearerToken to " +  urlString);
        // A null or empty token is rejected before any connection is opened; the public fetch
        // methods catch this and return empty JSON.
        if (token != null && token.length() > 0) {
            AccessToken accessToken = new BearerAccessToken(token);

            URL resourceURL = new URL(urlString);
            HttpURLConnection connection = (HttpURLConnection) resourceURL.openConnection();

            // The header value takes the form "Bearer " followed by the token.
            connection.setRequestProperty("Authorization", accessToken.toAuthorizationHeader());
            connection.setRequestMethod("GET");
            connection.connect();

            BufferedReader reader = null;
            try {
                // For an HTTP error status, getInputStream throws IOException, which reaches the
                // public method's catch.
                reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                StringBuilder sb = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    sb.append(line).append("\n");
                }

                return sb.toString();
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException ioe) {
                        logger.error("Error in finally: ", ioe);
                    }
                }
            }
        }
        else {
            throw new IllegalArgumentException("Null Bearer Token");
        }
    }


    /*
     * Auxiliary methods
     * */
    public boolean loginOk() {
        // True once a non-empty token is stored, even if the team list then failed to load.
        return _accessToken != null && _accessToken.length() > 0;
    }
}
