/*
 * Shows one fantasy player's squad in a league, taking the league and player names from the
 * launching intent. onCreate inflates the layout, binds 24 fixed footballer row slots in
 * initElements, and only then runs fillData, which writes into those views. fillData looks up the
 * league and player through the shared App assistant, starts a countdown to the round start or
 * shows a closed message, fills the header, sorts the team and fills one row per footballer,
 * hiding the rest. The countdown lives in a field so onDestroy can cancel it, and
 * goToOwnFootballer opens the stats screen for the tapped name.
 */
package com.briravik.alberto.asistenteligafantasymarca.controllers;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briravik.alberto.asistenteligafantasymarca.R;
import com.briravik.alberto.asistenteligafantasymarca.fantasyAssistant.api.League;
import com.briravik.alberto.asistenteligafantasymarca.fantasyAssistant.model.FootballerInLeague;
import com.briravik.alberto.asistenteligafantasymarca.fantasyAssistant.model.LineUpPositionAndMarketValueComparator;
import com.briravik.alberto.asistenteligafantasymarca.fantasyAssistant.model.Player;
import com.briravik.alberto.asistenteligafantasymarca.utils.App;

import java.text.NumberFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class FantasyTeam extends AppCompatActivity {
    /**
     * Intent extra key under which goToOwnFootballer passes the tapped row's text to
     * FantasyFootballerStats.
     */
    public final static String FOOTBALLER_NICKNAME = "com.briravik.alberto.asistenteligafantasymarca.views.footballerNickname";

    /**
     * Read from the launching intent in onCreate, used for the league lookup in fillData, and
     * passed on again in goToOwnFootballer.
     */
    private String _leagueName;
    private String _playerName;
    private TextView _timeRemain1;
    private TextView _timeRemain2;
    private TextView _playerNameTextView;
    private TextView _akas;
    /**
     * These four arrays and _footballerLayouts are parallel: index i in each one belongs to the
     * same on-screen row slot, and fillData writes team member i into slot i, so the team must
     * have at most 24 footballers.
     */
    private TextView[] _points;
    private TextView[] _names;
    private TextView[] _positions;
    private TextView[] _prices;
    private RelativeLayout[] _footballerLayouts;
    /**
     * Set in fillData to the player's team, sorted so that list position i matches row slot i.
     */
    private List<FootballerInLeague> _team;
    /**
     * Stays null when the round is live or when fillData fails before the timer is built;
     * onDestroy checks for that.
     */
    private CountDownTimer _countDown;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initElements, because findViewById searches the views this
        // call inflates.
        setContentView(R.layout.activity_team_view);

        Intent intent = getIntent();
        // Views are bound before fillData runs, because fillData writes text and visibility into
        // them.
        initElements();
        // The extra key is the same literal string that goToOwnFootballer uses when it passes the
        // league name on.
        _leagueName = intent.getStringExtra("com.briravik.alberto.asistenteligafantasymarca.views.leagueName");
        _playerName = intent.getStringExtra(FantasyPlayers.PLAYER_NAME);
        fillData();
    }

    /**
     * Binds slot k (0-based) to the view ids with suffix k+1, so slot 0 uses points1, name1,
     * position1, price1 and footballer1, and slot 23 uses the ids ending in 24.
     */
    private void initElements(){
        _timeRemain1 = (TextView)findViewById(R.id.roundTimeRemain1);
        _timeRemain2 = (TextView)findViewById(R.id.roundTimeRemain2);
        _playerNameTextView = (TextView)findViewById(R.id.playerName);
        _akas = (TextView)findViewById(R.id.akas);
        // All five arrays have 24 entries, one per row the layout provides, and the hiding loop in
        // fillData runs to this length.
        _points = new TextView[24];
        _names = new TextView[24];
        _positions = new TextView[24];
        _prices = new TextView[24];
        _footballerLayouts = new RelativeLayout[24];
        _points[0] = (TextView)findViewById(R.id.points1);
        _names[0] = (TextView)findViewById(R.id.name1);
        _positions[0] = (TextView)findViewById(R.id.position1);
        _prices[0] = (TextView)findViewById(R.id.price1);
        _footballerLayouts[0] = (RelativeLayout)findViewById(R.id.footballer1);
        _points[1] = (TextView)findViewById(R.id.points2);
        _names[1] = (TextView)findViewById(R.id.name2);
        _positions[1] = (TextView)findViewById(R.id.position2);
        _prices[1] = (TextView)findViewById(R.id.price2);
        _footballerLayouts[1] = (RelativeLayout)findViewById(R.id.footballer2);
        _points[2] = (TextView)findViewById(R.id.points3);
        _names[2] = (TextView)findViewById(R.id.name3);
        _positions[2] = (TextView)findViewById(R.id.position3);
        _prices[2] = (TextView)findViewById(R.id.price3);
        _footballerLayouts[2] = (RelativeLayout)findViewById(R.id.footballer3);
        _points[3] = (TextView)findViewById(R.id.points4);
        _names[3] = (TextView)findViewById(R.id.name4);
        _positions[3] = (TextView)findViewById(R.id.position4);
        _prices[3] = (TextView)findViewById(R.id.price4);
        _footballerLayouts[3] = (RelativeLayout)findViewById(R.id.footballer4);
        _points[4] = (TextView)findViewById(R.id.points5);
        _names[4] = (TextView)findViewById(R.id.name5);
        _positions[4] = (TextView)findViewById(R.id.position5);
        _prices[4] = (TextView)findViewById(R.id.price5);
        _footballerLayouts[4] = (RelativeLayout)findViewById(R.id.footballer5);
        _points[5] = (TextView)findViewById(R.id.points6);
        _names[5] = (TextView)findViewById(R.id.name6);
        _positions[5] = (TextView)findViewById(R.id.position6);
        _prices[5] = (TextView)findViewById(R.id.price6);
        _footballerLayouts[5] = (RelativeLayout)findViewById(R.id.footballer6);
        _points[6] = (TextView)findViewById(R.id.points7);
        _names[6] = (TextView)findViewById(R.id.name7);
        _positions[6] = (TextView)findViewById(R.id.position7);
        _prices[6] = (TextView)findViewById(R.id.price7);
        _footballerLayouts[6] = (RelativeLayout)findViewById(R.id.footballer7);
        _points[7] = (TextView)findViewById(R.id.points8);
        _names[7] = (TextView)findViewById(R.id.name8);
        _positions[7] = (TextView)findViewById(R.id.position8);
        _prices[7] = (TextView)findViewById(R.id.price8);
        _footballerLayouts[7] = (RelativeLayout)findViewById(R.id.footballer8);
        _points[8] = (TextView)findViewById(R.id.points9);
        _names[8] = (TextView)findViewById(R.id.name9);
        _positions[8] = (TextView)findViewById(R.id.position9);
        _prices[8] = (TextView)findViewById(R.id.price9);
        _footballerLayouts[8] = (RelativeLayout)findViewById(R.id.footballer9);
        _points[9] = (TextView)findViewById(R.id.points10);
        _names[9] = (TextView)findViewById(R.id.name10);
        _positions[9] = (TextView)findViewById(R.id.position10);
        _prices[9] = (TextView)findViewById(R.id.price10);
        _footballerLayouts[9] = (RelativeLayout)findViewById(R.id.footballer10);
        _points[10] = (TextView)findViewById(R.id.points11);
        _names[10] = (TextView)findViewById(R.id.name11);
        _positions[10] = (TextView)findViewById(R.id.position11);
        _prices[10] = (TextView)findViewById(R.id.price11);
        _footballerLayouts[10] = (RelativeLayout)findViewById(R.id.footballer11);
        _points[11] = (TextView)findViewById(R.id.points12);
        _names[11] = (TextView)findViewById(R.id.name12);
        _positions[11] = (TextView)findViewById(R.id.position12);
        _prices[11] = (TextView)findViewById(R.id.price12);
        _footballerLayouts[11] = (RelativeLayout)findViewById(R.id.footballer12);
        _points[12] = (TextView)findViewById(R.id.points13);
        _names[12] = (TextView)findViewById(R.id.name13);
        _positions[12] = (TextView)findViewById(R.id.position13);
        _prices[12] = (TextView)findViewById(R.id.price13);
        _footballerLayouts[12] = (RelativeLayout)findViewById(R.id.footballer13);
        _points[13] = (TextView)findViewById(R.id.points14);
        _names[13] = (TextView)findViewById(R.id.name14);
        _positions[13] = (TextView)findViewById(R.id.position14);
        _prices[13] = (TextView)findViewById(R.id.price14);
        _footballerLayouts[13] = (RelativeLayout)findViewById(R.id.footballer14);
        _points[14] = (TextView)findViewById(R.id.points15);
        _names[14] = (TextView)findViewById(R.id.name15);
        _positions[14] = (TextView)findViewById(R.id.position15);
        _prices[14] = (TextView)findViewById(R.id.price15);
        _footballerLayouts[14] = (RelativeLayout)findViewById(R.id.footballer15);
        _points[15] = (TextView)findViewById(R.id.points16);
        _names[15] = (TextView)findViewById(R.id.name16);
        _positions[15] = (TextView)findViewById(R.id.position16);
        _prices[15] = (TextView)findViewById(R.id.price16);
        _footballerLayouts[15] = (RelativeLayout)findViewById(R.id.footballer16);
        _points[16] = (TextView)findViewById(R.id.points17);
        _names[16] = (TextView)findViewById(R.id.name17);
        _positions[16] = (TextView)findViewById(R.id.position17);
        _prices[16] = (TextView)findViewById(R.id.price17);
        _footballerLayouts[16] = (RelativeLayout)findViewById(R.id.footballer17);
        _points[17] = (TextView)findViewById(R.id.points18);
        _names[17] = (TextView)findViewById(R.id.name18);
        _positions[17] = (TextView)findViewById(R.id.position18);
        _prices[17] = (TextView)findViewById(R.id.price18);
        _footballerLayouts[17] = (RelativeLayout)findViewById(R.id.footballer18);
        _points[18] = (TextView)findViewById(R.id.points19);
        _names[18] = (TextView)findViewById(R.id.name19);
        _positions[18] = (TextView)findViewById(R.id.position19);
        _prices[18] = (TextView)findViewById(R.id.price19);
        _footballerLayouts[18] = (RelativeLayout)findViewById(R.id.footballer19);
        _points[19] = (TextView)findViewById(R.id.points20);
        _names[19] = (TextView)findViewById(R.id.name20);
        _positions[19] = (TextView)findViewById(R.id.position20);
        _prices[19] = (TextView)findViewById(R.id.price20);
        _footballerLayouts[19] = (RelativeLayout)findViewById(R.id.footballer20);
        _points[20] = (TextView)findViewById(R.id.points21);
        _names[20] = (TextView)findViewById(R.id.name21);
        _positions[20] = (TextView)findViewById(R.id.position21);
        _prices[20] = (TextView)findViewById(R.id.price21);
        _footballerLayouts[20] = (RelativeLayout)findViewById(R.id.footballer21);
        _points[21] = (TextView)findViewById(R.id.points22);
        _names[21] = (TextView)findViewById(R.id.name22);
        _positions[21] = (TextView)findViewById(R.id.position22);
        _prices[21] = (TextView)findViewById(R.id.price22);
        _footballerLayouts[21] = (RelativeLayout)findViewById(R.id.footballer22);
        _points[22] = (TextView)findViewById(R.id.points23);
        _names[22] = (TextView)findViewById(R.id.name23);
        _positions[22] = (TextView)findViewById(R.id.position23);
        _prices[22] = (TextView)findViewById(R.id.price23);
        _footballerLayouts[22] = (RelativeLayout)findViewById(R.id.footballer23);
        _points[23] = (TextView)findViewById(R.id.points24);
        _names[23] = (TextView)findViewById(R.id.name24);
        _positions[23] = (TextView)findViewById(R.id.position24);
        _prices[23] = (TextView)findViewById(R.id.price24);
        _footballerLayouts[23] = (RelativeLayout)findViewById(R.id.footballer24);
    }

    /**
     * Any exception in the lookup, countdown, header or sort steps finishes the activity before
     * any row is touched. The row loops run only after all of those steps have succeeded.
     */
    private void fillData(){
        try {
            League league = App.getAssistant().getLeague(_leagueName);
            Player player = App.getAssistant().getPlayer(league, _playerName);

            // Before the round starts, a countdown runs until the round start date. Once the
            // assistant reports live, the closed message is shown at once.
            if (!App.getAssistant().isLive()) {
                // Time left until the round starts, in Madrid time
                GregorianCalendar CurrentDate = new GregorianCalendar();
                CurrentDate.setTime(new Date());
                // Setting the zone after the time makes the following get calls return the
                // Madrid-local fields for that same instant.
                CurrentDate.setTimeZone(TimeZone.getTimeZone("Europe/Madrid"));
                int currentDay = CurrentDate.get(Calendar.DAY_OF_YEAR);
                int currentHour = CurrentDate.get(Calendar.HOUR_OF_DAY);
                int currentMinute = CurrentDate.get(Calendar.MINUTE);
                int currentSecond = CurrentDate.get(Calendar.SECOND);

                GregorianCalendar TargetDate = new GregorianCalendar();
                TargetDate.setTime(App.getAssistant().getRoundStartDate());
                TargetDate.setTimeZone(TimeZone.getTimeZone("Europe/Madrid"));
                int targetDay = TargetDate.get(Calendar.DAY_OF_YEAR);
                int targetHour = TargetDate.get(Calendar.HOUR_OF_DAY);
                int targetMinute = TargetDate.get(Calendar.MINUTE);
                int targetSecond = TargetDate.get(Calendar.SECOND);

                // The day difference wraps at the year end using a fixed 365-day year: current day
                // 360 and target day 5 give 365 - 360 + 5 = 10.
                int numberDays = targetDay - currentDay;
                if (currentDay > targetDay) {
                    numberDays = 365 - currentDay + targetDay;
                }

                // The hour difference wraps over midnight: current hour 22 and target hour 3 give
                // 24 - 22 + 3 = 5. A wrapped hour difference takes its day from the days.
                int numberHours = targetHour - currentHour;
                if (currentHour > targetHour) {
                    numberHours = 24 - currentHour + targetHour;
                    numberDays--;
                }
                // With equal hours, the value is 0 while the target minute is still ahead, and 23
                // otherwise, which wraps as well.
                if (currentHour == targetHour) {
                    if (currentMinute < targetMinute) {
                        numberHours = 0;
                    } else {
                        numberHours = 23;
                        numberDays--;
                    }
                }

                // The minute difference wraps when the minutes are equal or already past: 40 and
                // 15 give 60 - 40 + 15 = 35, and equal minutes give 60. That hour is then taken
                // from the hours (the 23 above is already without it).
                int numberMinutes = targetMinute - currentMinute;
                if (currentMinute >= targetMinute) {
                    numberMinutes = 60 - currentMinute + targetMinute;
                    if (currentHour != targetHour) {
                        numberHours--;
                    }
                }

                // Seconds are not wrapped, so the difference may be negative and simply subtracts
                // from the total. For example, now at day 100 22:40:50 with the target at day 101
                // 03:15:10, the steps give 0 days, 4 hours, 35 minutes and -40 seconds, which is
                // 4h 34' 20''.
                int numberSeconds = targetSecond - currentSecond;

                // The 24L makes the day product long arithmetic. The other products stay within
                // int, since 23 hours is 82,800,000 ms.
                long daysInMillis = numberDays * 24L * 60 * 60 * 1000;
                long hoursInMillis = numberHours * 60 * 60 * 1000;
                long minutesInMillis = numberMinutes * 60 * 1000;
                long secondsInMillis = numberSeconds * 1000;

                long totalRemainMillis = daysInMillis + hoursInMillis + minutesInMillis + secondsInMillis;

                // Ticks every 1000 ms and is stored in _countDown so onDestroy can stop it. Each
                // tick rebuilds the text from the remaining milliseconds rather than from the
                // fields computed above.
                _countDown = new CountDownTimer(totalRemainMillis, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Splits the remaining milliseconds into whole days, then the remainders
                        // into hours, minutes and seconds: 90,061,000 ms gives 1 day, 1 h, 1 min
                        // and 1 s.
                        int days = (int) (millisUntilFinished / (1000 * 60 * 60 * 24));
                        int hours = (int) (millisUntilFinished % (1000 * 60 * 60 * 24) / (1000 * 60 * 60));
                        int minutes = (int) (millisUntilFinished % (1000 * 60 * 60) / (1000 * 60));
                        int seconds = (int) (millisUntilFinished % (1000 * 60) / (1000));

                        // For the example above the text reads "1 días 1h 1' 1''".
                        String t = Integer.toString(days) + " días " + Integer.toString(hours) + "h " + Integer.toString(minutes) + "' " + Integer.toString(seconds) + "''";

                        _timeRemain1.setText("Cierre en...");
                        _timeRemain2.setText(t);
                    }

                    @Override
                    public void onFinish() {
                        // Uses the same texts as the live branch, so the screen looks the same
                        // whether the round closed during the countdown or was already live.
                        _timeRemain1.setText("¡Cerrado!");
                        _timeRemain2.setText("Suerte esta jornada");
                    }
                }.start();
            } else {
                _timeRemain1.setText("¡Cerrado!");
                _timeRemain2.setText("Suerte esta jornada");
            }

            // The header shows the main name, followed by every other name from getNames that
            // differs from it ignoring case. Names "Ana", "ana" and "Anita" give " aka Anita",
            // with a leading space. The alias text is empty when no other name differs.
            String name = player.getName();
            _playerNameTextView.setText(name);
            List<String> akas = player.getNames();
            StringBuilder sb = new StringBuilder();
            for (String aka: akas){
                if(!aka.equalsIgnoreCase(name)) sb.append(" aka ").append(aka);
            }
            _akas.setText(sb.toString());

            _team = player.getTeam();
            // The comparator fixes the row order, because slot i always shows the footballer at
            // index i after this sort.
            Collections.sort(_team, new LineUpPositionAndMarketValueComparator());
        } catch (Exception e){
            // Returning here keeps the row loops from running when _team may never have been set.
            finish();
            return;
        }

        // i is shared by both loops: the first fills slots 0 to size-1 and the second hides the
        // rest. With 15 footballers, slots 0-14 are shown and slots 15-23 are hidden.
        int i = 0;
        for (;i < _team.size(); ++i){
            FootballerInLeague footballer = _team.get(i);

            // Each shown row is set visible explicitly, rather than relying on the layout's
            // initial state.
            _footballerLayouts[i].setVisibility(View.VISIBLE);

            // The Italian number format groups thousands with dots, so 1234567 is shown as
            // 1.234.567. Prices below use the same format.
            _points[i].setText(NumberFormat.getNumberInstance(Locale.ITALIAN).format(footballer.getBaseFootballer().getPoints()));
            _points[i].setVisibility(View.VISIBLE);

            _names[i].setText(footballer.getBaseFootballer().getNickname());
            _names[i].setVisibility(View.VISIBLE);

            // Only starters get bold text and a state colour, and the colour is applied to all
            // four views of the row. Non-starters keep the layout's default style.
            if (footballer.isStarter()){
                _names[i].setTypeface(null, Typeface.BOLD);
                _points[i].setTypeface(null, Typeface.BOLD);
                _positions[i].setTypeface(null, Typeface.BOLD);
                _prices[i].setTypeface(null, Typeface.BOLD);

                // Black remains for any state not matched by the cases below.
                String color = "#000000";
                switch (footballer.getState()){
                    case OK:
                        color = "#06A900";
                        break;
                    case DOUBTFUL:
                        color = "#DAC400";
                        break;
                    case INJURED:
                        color = "#FF3300";
                        break;
                    case SUSPENDED:
                        color = "#FF0000";
                        break;
                }
                _names[i].setTextColor(Color.parseColor(color));
                _points[i].setTextColor(Color.parseColor(color));
                _positions[i].setTextColor(Color.parseColor(color));
                _prices[i].setTextColor(Color.parseColor(color));
            }

            _positions[i].setText(footballer.getBaseFootballer().getPosition().toString());
            _positions[i].setVisibility(View.VISIBLE);

            _prices[i].setText(NumberFormat.getNumberInstance(Locale.ITALIAN).format(footballer.getBaseFootballer().getCurrentValue()));
            _prices[i].setVisibility(View.VISIBLE);
        }
        // Hides all five views of every slot the team does not fill, continuing from the i left by
        // the first loop.
        for (;i < _footballerLayouts.length; ++i){
            _footballerLayouts[i].setVisibility(View.INVISIBLE);

            _points[i].setVisibility(View.INVISIBLE);

            _names[i].setVisibility(View.INVISIBLE);

            _positions[i].setVisibility(View.INVISIBLE);

            _prices[i].setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The countdown, when there is one, stops updating the views of this screen.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The check covers the cases where no countdown was created: a live round, or a fillData
        // failure before the timer was built.
        if (_countDown != null) {
            _countDown.cancel();
        }
    }

    /**
     * The view must be a TextView, because of the cast below. Its displayed text, which fillData
     * set to the footballer's nickname, becomes the FOOTBALLER_NICKNAME extra. The league and
     * player names travel alongside it under the same keys this screen reads in onCreate.
     */
    public void goToOwnFootballer(View v){
        Intent myIntent = new Intent(App.getContext(), FantasyFootballerStats.class);
        myIntent.putExtra("com.briravik.alberto.asistenteligafantasymarca.views.leagueName",_leagueName);
        myIntent.putExtra(FOOTBALLER_NICKNAME,((TextView)v).getText());
        myIntent.putExtra(FantasyPlayers.PLAYER_NAME,_playerName);
        startActivity(myIntent);
    }
}
