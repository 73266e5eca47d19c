/*
 * Lists the points one player scored per round in a league, with the league and player names taken
 * from the intent extras. fillData looks both up through the assistant, fills the title and builds
 * one text row per round, newest first. Tapping a row toggles it between bold and normal text. If
 * any exception occurs while loading, the screen closes.
 */
package com.briravik.alberto.asistenteligafantasymarca.controllers;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.briravik.alberto.asistenteligafantasymarca.R;
import com.briravik.alberto.asistenteligafantasymarca.fantasyAssistant.api.League;
import com.briravik.alberto.asistenteligafantasymarca.fantasyAssistant.model.Player;
import com.briravik.alberto.asistenteligafantasymarca.utils.App;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FantasyPlayerPoints extends AppCompatActivity {
    private ListView _listView;
    private TextView _playerNameTitle;
    private String _leagueName;
    private String _playerName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player_points_view);

        Intent intent =  getIntent();
        // The views must be found before fillData writes the title and installs the adapter.
        initElements();

        _leagueName = intent.getStringExtra("com.briravik.alberto.asistenteligafantasymarca.views.leagueName");
        _playerName = intent.getStringExtra(FantasyPlayers.PLAYER_NAME);

        fillData();

    }

    private void initElements()
    {
        _listView = (ListView) findViewById(R.id.playerPointsListView);
        _playerNameTitle = (TextView) findViewById(R.id.playerNameTitle);
    }

    private void fillData(){
        // Any exception thrown while looking up the league or player or building the rows ends the
        // activity through finish.
        try{
            League league = App.getAssistant().getLeague(_leagueName);
            Player player = App.getAssistant().getPlayer(league,_playerName);
            _playerNameTitle.setText("Puntos de " +_playerName);

            List<Integer> playerPoints = App.getAssistant().getPointsPerRoundByLeagueAndUser(league, player);
            List<String> playerPointsStrings = new ArrayList<>();

            // List index i maps to round weeks - i, so the first entry is the latest round; with 3
            // entries the rows read rounds 3, 2, 1. Points of zero or less are shown as a dash.
            int weeks = playerPoints.size();
            for(int i = 0; i<playerPoints.size(); i++){
                if(playerPoints.get(i)>0)
                    playerPointsStrings.add("En la jornada " + Integer.toString(weeks-i)+ "\u00ba obtuvo " + Integer.toString(playerPoints.get(i)) +" puntos");
                else
                    playerPointsStrings.add("En la jornada " + Integer.toString(weeks-i)+ "\u00ba obtuvo  -  puntos");
            }

            StableArrayAdapter adapter = new StableArrayAdapter(this,
                    android.R.layout.simple_list_item_1, playerPointsStrings);
            _listView.setAdapter(adapter);
            _listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                    // A row with a non-normal style is set back to normal; any other row,
                    // including one without a typeface, becomes bold.
                    TextView item = (TextView) view;
                    if((item.getTypeface()!=null) && (item.getTypeface().getStyle()!=Typeface.NORMAL))
                        item.setTypeface(null, Typeface.NORMAL);
                    else
                        item.setTypeface(null, Typeface.BOLD);
                }
            });
        }catch (Exception e)
        {
            finish();
        }



    }

    /**
     * Gives each row a stable id equal to its index in the list passed at construction.
     */
    private class StableArrayAdapter extends ArrayAdapter<String> {
        HashMap<String, Integer> mIdMap = new HashMap<String, Integer>();
        public StableArrayAdapter(Context context, int textViewResourceId, List<String> objects) {
            super(context, textViewResourceId, objects);
            // A duplicate string would keep the index of its last occurrence; here every row names
            // a different round, so all texts are distinct.
            for (int i = 0; i < objects.size(); ++i) {
                mIdMap.put(objects.get(i), i);
            }
        }

        @Override
        public long getItemId(int position) {
            String item = getItem(position);
            // The id is looked up by the row's text, and the Integer is unboxed to long.
            return mIdMap.get(item);
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

    }
}
