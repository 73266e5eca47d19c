/*
 * Shows the transfer market of one league: the chance of a new player appearing in the next market
 * and in the next round, a countdown to the daily 11:30 Madrid close, and an expandable list with
 * three groups (own team, other teams, La Liga). initElements must run before loadData, which
 * reads the position checkboxes and the order radio buttons, then rebuilds the list through
 * prepareListData and validFootballer. Each reload replaces the adapter, so the three open flags,
 * toggled by group clicks, are used to re-expand the groups. Meanwhile a Handler polls every
 * mInterval ms until the assistant reports its extra player data ready.
 */
package com.briravik.alberto.asistenteligafantasymarca.controllers;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.InterstitialAd;
import com.briravik.alberto.asistenteligafantasymarca.R;
import com.briravik.alberto.asistenteligafantasymarca.fantasyAssistant.FantasyAssistant;
import com.briravik.alberto.asistenteligafantasymarca.fantasyAssistant.api.League;
import com.briravik.alberto.asistenteligafantasymarca.fantasyAssistant.model.BaseFootballer;
import com.briravik.alberto.asistenteligafantasymarca.fantasyAssistant.model.FootballerInLeague;
import com.briravik.alberto.asistenteligafantasymarca.fantasyAssistant.model.MarketValueComparator;
import com.briravik.alberto.asistenteligafantasymarca.fantasyAssistant.model.PositionAndMarketValueComparator;
import com.briravik.alberto.asistenteligafantasymarca.fantasyAssistant.model.PositionAndPointsComparator;
import com.briravik.alberto.asistenteligafantasymarca.utils.AdManager;
import com.briravik.alberto.asistenteligafantasymarca.utils.App;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

public class FantasyMarket extends AppCompatActivity {

    private CheckBox _goalkeeper;
    private CheckBox _defender;
    private CheckBox _midfield;
    private CheckBox _forward;
    private RadioButton _pointsOrder;
    private RadioButton _priceOrder;
    private TextView _likelyhoodNext;
    private TextView _likelyhoodRound;
    private TextView _timeRemaining;
    private ExpandableListView expListView;
    private android.widget.ExpandableListAdapter listAdapter;
    private List<Spanned> listDataHeader;
    private HashMap<Spanned, List<Spanned>> listDataChild;
    private League _league;
    /**
     * Remember which of the three groups the user left expanded, because loadData installs a fresh
     * adapter that starts with every group collapsed.
     */
    private boolean _ownTeamOpen;
    private boolean _othersTeamsOpen;
    private boolean _laLigaOpen;

    private CountDownTimer _countDown;

    private Handler mHandler;
    /**
     * Delay in milliseconds between two runs of mStatusChecker.
     */
    private int mInterval = 5000; // every x seconds
    private boolean mIsRunning; // timer is running

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_market_view);

        //Interstitial ad
        //Cargamos el anuncio int.
        InterstitialAd iads = AdManager.getAd();
        // The interstitial is shown only when the ad manager has one and it has finished loading;
        // otherwise the screen opens without an ad.
        if (iads != null) {
            if (iads.isLoaded()) {
                iads.show();
            }
        }

        // Must come before loadData, which reads the checkboxes, radio buttons and text views
        // looked up here.
        initElements();

        Intent intent =  getIntent();
        String leagueName = intent.getStringExtra("com.briravik.alberto.asistenteligafantasymarca.views.leagueName");
        _league = App.getAssistant().getLeague(leagueName);

        _ownTeamOpen = false;
        _othersTeamsOpen = false;
        _laLigaOpen = false;

        loadData();

    }

    private void initElements()
    {
        _goalkeeper = (CheckBox) findViewById(R.id.goalkeeper);
        _defender = (CheckBox) findViewById(R.id.defender);
        _midfield = (CheckBox) findViewById(R.id.midfield);
        _forward = (CheckBox) findViewById(R.id.forward);
        _pointsOrder = (RadioButton) findViewById(R.id.pointsOrder);
        _priceOrder = (RadioButton) findViewById(R.id.priceOrder);

        mHandler = new Handler();
        // The first status check runs at once, synchronously, and later ones are posted through
        // mHandler.
        startRepeatingTask();

        _timeRemaining = (TextView) findViewById(R.id.timeRemaining);
        _likelyhoodNext = (TextView) findViewById(R.id.likelyhoodNext);
        _likelyhoodRound = (TextView) findViewById(R.id.likelyhoodRound);

        // Time left until the market closes at 11:30 (Madrid time)
        Calendar calendar = new GregorianCalendar();
        calendar.setTime(new Date());
        calendar.setTimeZone(TimeZone.getTimeZone("Europe/Madrid"));
        int hours = calendar.get(Calendar.HOUR_OF_DAY);
        int minutes = calendar.get(Calendar.MINUTE);
        int seconds = calendar.get(Calendar.SECOND);

        // Hours up to 11 o'clock: before 11 it is 11 - hours (9 gives 2); after 11, 35 - hours
        // counts through midnight (20 gives 15, i.e. 24 + 11 - 20); at 11 itself it is 0 before
        // half past and 23 after.
        int hoursRemain = 11 - hours;
        if(hours>11)
            hoursRemain = 35 - hours;
        if(hours == 11){
            if(minutes < 30)
                hoursRemain = 0;
            else
                hoursRemain = 23;
        }
        // This counts the remainder of the current minute, so the minute term below counts only
        // the whole minutes after it.
        int secondsRemain = 60 - seconds;
        int minutesRemain;

        // Minutes are counted to the next :30. Past the half hour, 89 - minutes reaches :30 of the
        // following hour, so that hour leaves the hours above (the 23 of hour 11 is already
        // without it); e.g. 15:45:00 gives 19 hours, 44 minutes and 60 seconds.
        if (minutes<30)
            minutesRemain = 29-minutes;
        else {
            minutesRemain = 89-minutes;
            if (hours != 11)
                hoursRemain--;
        }
        // At most 23 hours plus 59 minutes plus 60 seconds, so the int products stay far below
        // overflow before widening to long; e.g. 09:10:20 gives 2h, 19m, 40s = 7,200,000 +
        // 1,140,000 + 40,000 = 8,380,000 ms.
        long timeRemainingMiliseconds = 3600000*hoursRemain+60000*minutesRemain+1000*secondsRemain;

        // Ticks once per second from the computed remaining time and is cancelled in onDestroy.
        _countDown = new CountDownTimer(timeRemainingMiliseconds, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                // Splits the remaining milliseconds into whole hours, minutes and seconds; e.g.
                // 3,723,000 ms gives 1h 2' 3''.
                int hoursUntilFinished = (int)(millisUntilFinished / (3600000));
                int minutesUntilFinished = (int)(millisUntilFinished % 3600000) / (60*1000);
                int secondsUntilFinished = (int)(millisUntilFinished % (60*1000)/1000);
                String remainingTime = Integer.toString(hoursUntilFinished) + "h " + Integer.toString(minutesUntilFinished) + "' " + Integer.toString(secondsUntilFinished) + "''";

                _timeRemaining.setText("Cierre en " + remainingTime);
            }

            @Override
            public void onFinish() {
                // Once the countdown reaches zero the label reports the market as closed and asks
                // for a refresh.
                _timeRemaining.setText("(\u00a1Cerrado! Actualiza los datos");
            }
        }.start();

    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        // Removing the pending callback stops the handler from firing after the activity is gone,
        // and the countdown stops updating the views of this screen.
        stopRepeatingTask();
        _countDown.cancel();
    }

    /**
     * The finally block reposts this runnable after mInterval ms on every run, including when the
     * status check throws.
     */
    Runnable mStatusChecker = new Runnable() {
        @Override
        public void run() {
            try {
                if(!mIsRunning)
                    return;

                updateStatus();
            } finally {
                mHandler.postDelayed(mStatusChecker, mInterval);
            }
        }

        // Once the extra player data is ready, shows a toast announcing it and calls
        // stopRepeatingTask.
        protected void updateStatus() {
            if(App.getAssistant().extraInfoReady()){
                Toast toast = Toast.makeText(App.getContext(), "Datos extra de los jugadores Cargados", Toast.LENGTH_LONG);
                toast.show();
                stopRepeatingTask();
            }
        }
    };

    void startRepeatingTask() {
        mIsRunning = true;
        mStatusChecker.run();
    }

    /**
     * Clearing the flag makes an already queued run return without checking, and removeCallbacks
     * drops runs still waiting in the handler.
     */
    void stopRepeatingTask() {
        mIsRunning = false;
        mHandler.removeCallbacks(mStatusChecker);
    }

    /**
     * View handler that reloads the whole screen with the current filters and order.
     */
    public void updateData(View view){
        loadData();
    }

    /**
     * View handler that reloads only when the extra player data is ready; otherwise it selects
     * points order again and reports the loading progress.
     */
    public void updateDataIf(View view){
        if(App.getAssistant().extraInfoReady()){
            loadData();
        }else{
            _pointsOrder.setChecked(true);
            double percentage = App.getAssistant().getExtraInfoPercentageLoaded();
            // The percentage is a fraction, e.g. 0.42 shows "42%"; at 1 or more while the data is
            // still not ready, a generic almost-done message is shown instead.
            if(percentage < 1){
                Toast toast = Toast.makeText(App.getContext(), "Cargando datos extra de los jugadores " + Integer.toString((int)(percentage*100)) +"% completado", Toast.LENGTH_SHORT);
                toast.show();
            }else{
                Toast toast = Toast.makeText(App.getContext(), "Cargando datos extra de los jugadores, ya casi lo tenemos...", Toast.LENGTH_SHORT);
                toast.show();
            }
        }
    }

    public void loadData(){

        double likelyhoodNext = App.getAssistant().calculatePlayerLikelyhoodNextMarket(_league);
        double likelyhoodRound = App.getAssistant().calculatePlayerLikelyhoodNextRound(_league);

        // Fractions become whole percentages with rounding, e.g. 0.456 becomes 46.
        int likelyhoodNextInt = (int) Math.round(likelyhoodNext*100);
        int likelyhoodRoundInt = (int) Math.round(likelyhoodRound*100);

        _likelyhoodNext.setText(Integer.toString(likelyhoodNextInt) + "%");
        _likelyhoodRound.setText(Integer.toString(likelyhoodRoundInt) + "%");

        // get the listview
        expListView = (ExpandableListView) findViewById(R.id.lvExp);

        // preparing list data

        if(_priceOrder.isChecked())
            prepareListData(new PositionAndMarketValueComparator(), new MarketValueComparator());
        else
            prepareListData(new PositionAndPointsComparator(), null);
        // A new adapter on each call resets the expansion state, which is restored from the open
        // flags at the end of this method.
        listAdapter = new ExpandableListAdapter(this, listDataHeader, listDataChild);

        // setting list adapter
        expListView.setAdapter(listAdapter);



        // Listview Group click listener
        expListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView parent, View v,
                                        int groupPosition, long id) {

                // Toggles the flag for the group whose id is 0, 1 or 2, matching the three headers
                // in the order prepareListData adds them; returning false lets the list expand or
                // collapse the group itself.
                switch((int)id){
                    case 0:
                        _ownTeamOpen = ! _ownTeamOpen;
                        break;
                    case 1:
                        _othersTeamsOpen = ! _othersTeamsOpen;
                        break;
                    case 2:
                        _laLigaOpen = ! _laLigaOpen;
                        break;
                    default:
                        break;

                }

                return false;
            }
        });

        // Listview Group expanded listener
        expListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

            @Override
            public void onGroupExpand(int groupPosition) {
            }
        });

        // Listview Group collasped listener
        expListView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {

            @Override
            public void onGroupCollapse(int groupPosition) {

            }
        });

        // Listview on child click listener
        expListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            @Override
            public boolean onChildClick(ExpandableListView parent, View v,
                                        int groupPosition, int childPosition, long id) {
                // Reads listDataHeader and listDataChild at click time, so it shows the lists
                // built by the latest reload.
                Toast.makeText(
                        getApplicationContext(),
                        listDataHeader.get(groupPosition)
                                + " : "
                                + listDataChild.get(
                                listDataHeader.get(groupPosition)).get(
                                childPosition), Toast.LENGTH_SHORT)
                        .show();
                return false;
            }
        });

        // Reopens the groups the user had expanded before this reload.
        if(_ownTeamOpen)
            expListView.expandGroup(0);
        if(_othersTeamsOpen)
            expListView.expandGroup(1);
        if(_laLigaOpen)
            expListView.expandGroup(2);

    }

    /*
     * Preparing the list data
     */
    private void prepareListData(Comparator<FootballerInLeague> teamsPlayersOrder, Comparator<FootballerInLeague> laLigaPlayersOrder) {
        FantasyAssistant assistant = App.getAssistant();
        listDataHeader = new ArrayList<Spanned>();
        listDataChild = new HashMap<Spanned, List<Spanned>>();

        // Headers are added in a fixed order: own team, other teams, La Liga; each is parsed from
        // HTML with the flag form on SDK 24 and later and the one-argument form before.
        String txt = "<big><b>Tu Equipo</b></big>";
        if (Build.VERSION.SDK_INT >= 24) {
            // para Android N y posteriores.
            listDataHeader.add(Html.fromHtml(txt, Html.FROM_HTML_MODE_LEGACY));
        }else{//Versiones anteriores
            listDataHeader.add(Html.fromHtml(txt));
        }
        txt = "<big><b>Resto de Equipos</b></big>";
        if (Build.VERSION.SDK_INT >= 24) {
            // para Android N y posteriores.
            listDataHeader.add(Html.fromHtml(txt, Html.FROM_HTML_MODE_LEGACY));
        }else{//Versiones anteriores
            listDataHeader.add(Html.fromHtml(txt));
        }
        txt = "<big><b>De la Liga</b></big>";
        if (Build.VERSION.SDK_INT >= 24) {
            // para Android N y posteriores.
            listDataHeader.add(Html.fromHtml(txt, Html.FROM_HTML_MODE_LEGACY));
        }else{//Versiones anteriores
            listDataHeader.add(Html.fromHtml(txt));
        }


        // Adding child data
        List<FootballerInLeague> ownTeam = assistant.ownTeamFootballers(_league, teamsPlayersOrder);
        List<Spanned> ownTeamList = new ArrayList<Spanned>();
        // A column-title row is added only when the source list is non-empty and at least one
        // position box is checked; otherwise the group has no rows at all.
        if(!ownTeam.isEmpty() && (_goalkeeper.isChecked() || _defender.isChecked() || _midfield.isChecked() || _forward.isChecked())) {
            txt  = "<b>Pts Jugador Posici\u00f3n Precio Pujas</b>" ;
            if (Build.VERSION.SDK_INT >= 24) {
                // para Android N y posteriores.
                ownTeamList.add(Html.fromHtml(txt, Html.FROM_HTML_MODE_LEGACY));
            }else{//Versiones anteriores
                ownTeamList.add(Html.fromHtml(txt));
            }
            // Only footballers whose position box is checked are added, so the title row can
            // appear with no players under it.
            for (FootballerInLeague fl : ownTeam) {
                BaseFootballer bf = fl.getBaseFootballer();
                if(validFootballer(bf))
                    ownTeamList.add(fl.toFormattedString());
            }
        }

        List<FootballerInLeague> othersTeam = assistant.othersTeamsFootballers(_league, teamsPlayersOrder);
        List<Spanned> othersTeamList = new ArrayList<Spanned>();
        if(!othersTeam.isEmpty() && (_goalkeeper.isChecked() || _defender.isChecked() || _midfield.isChecked() || _forward.isChecked())) {
            txt  = "<b>Pts Jugador Posici\u00f3n Precio Pujas</b>" ;
            if (Build.VERSION.SDK_INT >= 24) {
                // para Android N y posteriores.
                othersTeamList.add(Html.fromHtml(txt, Html.FROM_HTML_MODE_LEGACY));
            }else{//Versiones anteriores
                othersTeamList.add(Html.fromHtml(txt));
            }
            for (FootballerInLeague fl : othersTeam) {
                BaseFootballer bf = fl.getBaseFootballer();
                if(validFootballer(bf))
                    othersTeamList.add(fl.toFormattedString());
            }
        }

        // Same pattern as the two team groups, but ordered by laLigaPlayersOrder.
        List<FootballerInLeague> laLiga = assistant.laLigaFootballers(_league, laLigaPlayersOrder);
        List<Spanned> laLigaList = new ArrayList<Spanned>();
        if(!laLiga.isEmpty() && (_goalkeeper.isChecked() || _defender.isChecked() || _midfield.isChecked() || _forward.isChecked())) {
            txt  = "<b>Pts Jugador Posici\u00f3n Precio Pujas</b>" ;
            if (Build.VERSION.SDK_INT >= 24) {
                // para Android N y posteriores.
                laLigaList.add(Html.fromHtml(txt, Html.FROM_HTML_MODE_LEGACY));
            }else{//Versiones anteriores
                laLigaList.add(Html.fromHtml(txt));
            }
            for (FootballerInLeague fl : laLiga) {
                BaseFootballer bf = fl.getBaseFootballer();
                if(validFootballer(bf))
                    laLigaList.add(fl.toFormattedString());
            }
        }


        // The header objects themselves are the map keys, so lookups via listDataHeader.get(i)
        // find the matching child list.
        listDataChild.put(listDataHeader.get(0), ownTeamList); // Header, Child data
        listDataChild.put(listDataHeader.get(1), othersTeamList);
        listDataChild.put(listDataHeader.get(2), laLigaList);
    }

    /**
     * Maps positions P, D, M and A to the goalkeeper, defender, midfield and forward boxes; any
     * other position counts as not shown.
     */
    private boolean validFootballer(BaseFootballer bf){
        boolean valid = false;
        switch (bf.getPosition()){
            case P:
                valid = _goalkeeper.isChecked();
                break;
            case D:
                valid = _defender.isChecked();
                break;
            case M:
                valid = _midfield.isChecked();
                break;
            case A:
                valid = _forward.isChecked();
                break;
            default:
                break;
        }
        return valid;
    }

}
