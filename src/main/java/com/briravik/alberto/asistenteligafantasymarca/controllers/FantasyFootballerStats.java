package com.briravik.alberto.asistenteligafantasymarca.controllers;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.briravik.alberto.asistenteligafantasymarca.R;
import com.briravik.alberto.asistenteligafantasymarca.fantasyAssistant.FantasyAssistant;
import com.briravik.alberto.asistenteligafantasymarca.fantasyAssistant.api.League;
import com.briravik.alberto.asistenteligafantasymarca.fantasyAssistant.model.BaseFootballer;
import com.briravik.alberto.asistenteligafantasymarca.fantasyAssistant.model.FootballerInLeague;
import com.briravik.alberto.asistenteligafantasymarca.fantasyAssistant.model.FootballerStats;
import com.briravik.alberto.asistenteligafantasymarca.fantasyAssistant.model.Player;
import com.briravik.alberto.asistenteligafantasymarca.utils.App;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Muestra un futbolista del equipo de un jugador: sus datos, las estadísticas de sus últimas
 * jornadas y sus operaciones de mercado.
 */
public class FantasyFootballerStats extends AppCompatActivity {

    /**
     * The most rounds asked of getLastXStats, counted back from the assistant's current week.
     */
    private static final int ROUNDS = 5;

    private TextView _footballerName;
    private TextView _footballerInfo;
    private ListView _statsListView;
    private ListView _operationsListView;
    private BaseFootballer _footballer;

    /**
     * Created in onCreate, so the status checker runs on the main thread and may touch views.
     */
    private Handler mHandler;
    private int mInterval = 1000; // every x milliseconds

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_footballer_stats_view);
        mHandler = new Handler();
        initElements();

        Intent intent = getIntent();
        // This key must match the one FantasyLogin puts.
        String leagueName = intent.getStringExtra("com.briravik.alberto.asistenteligafantasymarca.views.leagueName");
        String playerName = intent.getStringExtra(FantasyPlayers.PLAYER_NAME);
        // The nickname extra must be present: toString() runs before fillData's try, so a null
        // here is not caught.
        CharSequence nickname = intent.getCharSequenceExtra(FantasyTeam.FOOTBALLER_NICKNAME);
        fillData(leagueName, playerName, nickname.toString());
    }

    private void initElements() {
        _footballerName = (TextView) findViewById(R.id.footballerName);
        _footballerInfo = (TextView) findViewById(R.id.footballerInfo);
        _statsListView = (ListView) findViewById(R.id.statsListView);
        _operationsListView = (ListView) findViewById(R.id.operationsListView);
    }

    /**
     * The footballer is looked up by nickname in the player's team. Any exception while looking up
     * the league, the player or the footballer closes the activity.
     */
    private void fillData(String leagueName, String playerName, String nickname) {
        try {
            FantasyAssistant assistant = App.getAssistant();
            League league = assistant.getLeague(leagueName);
            Player player = assistant.getPlayer(league, playerName);
            // There is no break, so the last footballer that matches wins. With no match
            // _footballer stays null, the next lines throw, and the activity finishes.
            for (FootballerInLeague footballer : player.getTeam()) {
                if (footballer.getBaseFootballer().is(nickname)) {
                    _footballer = footballer.getBaseFootballer();
                }
            }
            // The Italian locale groups thousands with dots: 9500000 shows as "9.500.000".
            NumberFormat nf = NumberFormat.getNumberInstance(Locale.ITALIAN);
            _footballerName.setText(_footballer.getNickname());
            _footballerInfo.setText(_footballer.getPosition() + " - " + nf.format(_footballer.getPoints()) + " puntos - "
                    + nf.format(_footballer.getCurrentValue()) + " €");

            _operationsListView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1,
                    FantasyNews.newsLines(assistant.getOperationNewsByLeagueAndFootballer(league, _footballer))));
            // A one-line placeholder until fillStats replaces the adapter.
            _statsListView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1,
                    Collections.singletonList("Cargando estadísticas...")));

            // The statistics come with the footballer's extra info, fetched in the background.
            assistant.getExtraInfo(_footballer.getId());
            // The first check runs at once. If the info is already there, the stats show with no
            // delay.
            mStatusChecker.run();
        } catch (Exception e) {
            finish();
        }
    }

    /**
     * Checks every mInterval ms until the footballer's extra info is ready, then shows his stats.
     */
    Runnable mStatusChecker = new Runnable() {
        @Override
        public void run() {
            if (_footballer.extraInfoReady()) {
                fillStats();
            } else {
                // Polling goes on until the info is ready; onDestroy removes any pending check.
                mHandler.postDelayed(mStatusChecker, mInterval);
            }
        }
    };

    /**
     * One line a round, newest first; a round without stats shows a dash.
     */
    private void fillStats() {
        List<String> lines = new ArrayList<>();
        for (FootballerStats stats : _footballer.getLastXStats(App.getAssistant().getCurrentWeek(), ROUNDS)) {
            // Zero minutes counts as not played, and the row is a dash: "Jornada 2:  -".
            if (stats.getMinsPlayed() > 0) {
                lines.add("Jornada " + stats.getWeekNumber() + ": " + stats.getTotalPoints() + " puntos, "
                        + stats.getMinsPlayed() + " min, " + stats.getGoals() + " goles, "
                        + stats.getGoalsAssists() + " asistencias, " + stats.getYellowCard() + " amarillas, "
                        + stats.getRedCard() + " rojas");
            } else {
                lines.add("Jornada " + stats.getWeekNumber() + ":  -");
            }
        }
        _statsListView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, lines));
    }

    /**
     * getExtraInfo stopped the load of every footballer's extra info, which the market's price
     * order waits for, so it is started again here.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removed first, so no pending check touches the views once the activity is gone.
        mHandler.removeCallbacks(mStatusChecker);
        App.getAssistant().addInformationFootballers();
    }
}
