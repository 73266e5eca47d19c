package com.briravik.alberto.asistenteligafantasymarca.controllers;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.briravik.alberto.asistenteligafantasymarca.R;
import com.briravik.alberto.asistenteligafantasymarca.fantasyAssistant.api.League;
import com.briravik.alberto.asistenteligafantasymarca.fantasyAssistant.model.News;
import com.briravik.alberto.asistenteligafantasymarca.fantasyAssistant.model.Player;
import com.briravik.alberto.asistenteligafantasymarca.utils.App;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Muestra las operaciones de mercado de un jugador de la liga, de la más reciente a la más antigua.
 */
public class FantasyNews extends AppCompatActivity {
    private ListView _listView;
    private TextView _newsTitle;
    private String _leagueName;
    private String _playerName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_view);

        Intent intent = getIntent();
        initElements();

        _leagueName = intent.getStringExtra("com.briravik.alberto.asistenteligafantasymarca.views.leagueName");
        _playerName = intent.getStringExtra(FantasyPlayers.PLAYER_NAME);

        fillData();
    }

    private void initElements() {
        _listView = (ListView) findViewById(R.id.newsListView);
        _newsTitle = (TextView) findViewById(R.id.newsTitle);
    }

    /**
     * Any exception while looking up the league or the player closes the activity.
     */
    private void fillData() {
        try {
            League league = App.getAssistant().getLeague(_leagueName);
            // A league or player that is not found throws here, before the title is set.
            Player player = App.getAssistant().getPlayer(league, _playerName);
            _newsTitle.setText("Operaciones de " + _playerName);
            _listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1,
                    newsLines(App.getAssistant().getNewsByLeagueAndUser(league, player))));
        } catch (Exception e) {
            finish();
        }
    }

    /**
     * One line a news item, as this screen and the footballer's screen list them: its date, then
     * its message.
     */
    static List<String> newsLines(List<News> newsList) {
        // Uses the device's default locale and time zone, with a 24-hour clock.
        SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy HH:mm");
        List<String> lines = new ArrayList<>();
        // The list's order is kept; no sorting is done here.
        for (News news : newsList) {
            // The newline makes each row two lines: the date, then the message.
            lines.add(formatter.format(news.getPublicationDate()) + "\n" + news.getMsg());
        }
        return lines;
    }
}
