/*
 * Shows up to fifteen players of one league, named by an intent extra, in fixed rows with points,
 * money and maximum bid, and opens other screens for a row's player. Data comes from the shared
 * assistant held by App. When that assistant is present and usable the rows are filled at once;
 * otherwise a ReloadDataTask builds a new assistant from saved credentials off the UI thread and
 * fills the rows when it finishes. Every call of loadData is followed by fillData: the first picks
 * the league, sorts the players by the column in _columnOrder and finds the user's own entry, and
 * the second writes those players into the row arrays that initElements bound. showProgress swaps
 * the rows for a spinner while a reload runs.
 */
package com.briravik.alberto.asistenteligafantasymarca.controllers;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.briravik.alberto.asistenteligafantasymarca.R;
import com.briravik.alberto.asistenteligafantasymarca.fantasyAssistant.FantasyAssistant;
import com.briravik.alberto.asistenteligafantasymarca.fantasyAssistant.api.League;
import com.briravik.alberto.asistenteligafantasymarca.fantasyAssistant.model.Player;
import com.briravik.alberto.asistenteligafantasymarca.fantasyAssistant.model.PlayersMaxBidingComparator;
import com.briravik.alberto.asistenteligafantasymarca.fantasyAssistant.model.PlayersMoneyComparator;
import com.briravik.alberto.asistenteligafantasymarca.fantasyAssistant.model.PlayersNamesComparator;
import com.briravik.alberto.asistenteligafantasymarca.utils.AdManager;
import com.briravik.alberto.asistenteligafantasymarca.utils.App;

import java.text.NumberFormat;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Muestra la lista de jugadores de una liga con sus puntos, dinero y puja máxima.
 */

public class FantasyPlayers extends AppCompatActivity {

    /**
     * Intent extra key under which the name shown in a row is passed to the team, news and points
     * screens; the league name travels under a separate literal key, the same one onCreate reads.
     */
    public static final String PLAYER_NAME = "com.briravik.alberto.asistenteligafantasymarca.views.playerName";

    /**
     * Parallel arrays of fifteen entries each: index i holds the views of on-screen row i+1, so a
     * player at list position i is drawn at that same index in all five arrays.
     */
    private TextView[] _points;
    private TextView[] _names;
    private TextView[] _moneys;
    private TextView[] _maxBidings;
    private LinearLayout[] _playerLayouts;
    private League _league;
    /**
     * Sorted list from the last loadData; fillData maps list position i to row i.
     */
    private List<Player> _players;
    /**
     * The player whose itsMe() is true; fillData compares every other row's money and maximum bid
     * against this one.
     */
    private Player _me;
    /**
     * Sort key chosen by the column headers: 0 points, 1 name, 2 money, 3 maximum bid.
     */
    private int _columnOrder;
    private String _leagueName;
    /**
     * Per-row click counters for totalBid, recreated with one slot per player on each fillData, so
     * re-sorting or reloading starts every count at zero.
     */
    private int[] _countClicks;
    /**
     * Number of clicks a row must collect before totalBid shows the total.
     */
    private static int CLICKS_NEEDED = 15;
    private ImageButton market, reload;
    private View mProgressView;
    /**
     * Non-null only while a reload runs; both onPostExecute and onCancelled clear it.
     */
    private ReloadDataTask mReloadTask = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_players_view);
        AdView mAdView = (AdView) findViewById(R.id.adViewPlayers);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        Intent intent = getIntent();
        // initElements must run before any reload, because showProgress touches the row layouts,
        // the spinner and the two buttons it binds.
        initElements();
        _columnOrder = 0;
        // Read before any loading, since loadData looks the league up by this name.
        _leagueName = intent.getStringExtra("com.briravik.alberto.asistenteligafantasymarca.views.leagueName");
        // An absent or unusable assistant is rebuilt in the background, and filling then waits for
        // the task's onPostExecute. Unlike updateData, nothing is cancelled or reset here.
        if (App.getAssistant() == null || !App.getAssistant().allOk()) {
            showProgress(true);
            String[] userPass = App.loadMailAndPasword();
            mReloadTask = new ReloadDataTask(userPass[0], userPass[1]);
            mReloadTask.execute((Void) null);
        } else {
            loadData();
            fillData();
        }

        AdManager.preloadAd();
    }

    private void loadData() {
        // If the assistant is no longer usable, or a failed reload left none, a full reload is
        // started instead. The actual filling then happens later, from the task.
        if (App.getAssistant() != null && App.getAssistant().allOk()) {
            _league = App.getAssistant().getLeague(_leagueName);
            // Each header maps to a comparator; 0, the points header, and any other value pass
            // null to getPlayers.
            Comparator<Player> comparator = null;
            switch (_columnOrder) {
                case 1:
                    comparator = new PlayersNamesComparator();
                    break;
                case 2:
                    comparator = new PlayersMoneyComparator();
                    break;
                case 3:
                    comparator = new PlayersMaxBidingComparator();
                    break;
                default:
            }
            _players = App.getAssistant().getPlayers(_league, comparator);
            // _me is not cleared first, so with no matching player it keeps the value from an
            // earlier load; with several, the last in sorted order wins.
            for (Player player : _players) {
                if (player.itsMe())
                    _me = player;
            }
        } else {
            updateData();
        }
    }

    private void initElements() {
        // Fifteen slots per array, matching the fifteen rows of the layout; the ids name rows 1 to
        // 15 while the indices run 0 to 14.
        _points = new TextView [15];
        _names = new TextView [15];
        _moneys = new TextView [15];
        _maxBidings = new TextView [15];
        _playerLayouts = new LinearLayout [15];

        _points[0] = (TextView) findViewById(R.id.points1);
        _names[0] = (TextView) findViewById(R.id.name1);
        _moneys[0] = (TextView) findViewById(R.id.money1);
        _maxBidings[0] = (TextView) findViewById(R.id.maxBiding1);
        _playerLayouts[0] = (LinearLayout) findViewById(R.id.player1);

        _points[1] = (TextView) findViewById(R.id.points2);
        _names[1] = (TextView) findViewById(R.id.name2);
        _moneys[1] = (TextView) findViewById(R.id.money2);
        _maxBidings[1] = (TextView) findViewById(R.id.maxBiding2);
        _playerLayouts[1] = (LinearLayout) findViewById(R.id.player2);

        _points[2] = (TextView) findViewById(R.id.points3);
        _names[2] = (TextView) findViewById(R.id.name3);
        _moneys[2] = (TextView) findViewById(R.id.money3);
        _maxBidings[2] = (TextView) findViewById(R.id.maxBiding3);
        _playerLayouts[2] = (LinearLayout) findViewById(R.id.player3);

        _points[3] = (TextView) findViewById(R.id.points4);
        _names[3] = (TextView) findViewById(R.id.name4);
        _moneys[3] = (TextView) findViewById(R.id.money4);
        _maxBidings[3] = (TextView) findViewById(R.id.maxBiding4);
        _playerLayouts[3] = (LinearLayout) findViewById(R.id.player4);

        _points[4] = (TextView) findViewById(R.id.points5);
        _names[4] = (TextView) findViewById(R.id.name5);
        _moneys[4] = (TextView) findViewById(R.id.money5);
        _maxBidings[4] = (TextView) findViewById(R.id.maxBiding5);
        _playerLayouts[4] = (LinearLayout) findViewById(R.id.player5);

        _points[5] = (TextView) findViewById(R.id.points6);
        _names[5] = (TextView) findViewById(R.id.name6);
        _moneys[5] = (TextView) findViewById(R.id.money6);
        _maxBidings[5] = (TextView) findViewById(R.id.maxBiding6);
        _playerLayouts[5] = (LinearLayout) findViewById(R.id.player6);

        _points[6] = (TextView) findViewById(R.id.points7);
        _names[6] = (TextView) findViewById(R.id.name7);
        _moneys[6] = (TextView) findViewById(R.id.money7);
        _maxBidings[6] = (TextView) findViewById(R.id.maxBiding7);
        _playerLayouts[6] = (LinearLayout) findViewById(R.id.player7);

        _points[7] = (TextView) findViewById(R.id.points8);
        _names[7] = (TextView) findViewById(R.id.name8);
        _moneys[7] = (TextView) findViewById(R.id.money8);
        _maxBidings[7] = (TextView) findViewById(R.id.maxBiding8);
        _playerLayouts[7] = (LinearLayout) findViewById(R.id.player8);

        _points[8] = (TextView) findViewById(R.id.points9);
        _names[8] = (TextView) findViewById(R.id.name9);
        _moneys[8] = (TextView) findViewById(R.id.money9);
        _maxBidings[8] = (TextView) findViewById(R.id.maxBiding9);
        _playerLayouts[8] = (LinearLayout) findViewById(R.id.player9);

        _points[9] = (TextView) findViewById(R.id.points10);
        _names[9] = (TextView) findViewById(R.id.name10);
        _moneys[9] = (TextView) findViewById(R.id.money10);
        _maxBidings[9] = (TextView) findViewById(R.id.maxBiding10);
        _playerLayouts[9] = (LinearLayout) findViewById(R.id.player10);

        _points[10] = (TextView) findViewById(R.id.points11);
        _names[10] = (TextView) findViewById(R.id.name11);
        _moneys[10] = (TextView) findViewById(R.id.money11);
        _maxBidings[10] = (TextView) findViewById(R.id.maxBiding11);
        _playerLayouts[10] = (LinearLayout) findViewById(R.id.player11);

        _points[11] = (TextView) findViewById(R.id.points12);
        _names[11] = (TextView) findViewById(R.id.name12);
        _moneys[11] = (TextView) findViewById(R.id.money12);
        _maxBidings[11] = (TextView) findViewById(R.id.maxBiding12);
        _playerLayouts[11] = (LinearLayout) findViewById(R.id.player12);

        _points[12] = (TextView) findViewById(R.id.points13);
        _names[12] = (TextView) findViewById(R.id.name13);
        _moneys[12] = (TextView) findViewById(R.id.money13);
        _maxBidings[12] = (TextView) findViewById(R.id.maxBiding13);
        _playerLayouts[12] = (LinearLayout) findViewById(R.id.player13);

        _points[13] = (TextView) findViewById(R.id.points14);
        _names[13] = (TextView) findViewById(R.id.name14);
        _moneys[13] = (TextView) findViewById(R.id.money14);
        _maxBidings[13] = (TextView) findViewById(R.id.maxBiding14);
        _playerLayouts[13] = (LinearLayout) findViewById(R.id.player14);

        _points[14] = (TextView) findViewById(R.id.points15);
        _names[14] = (TextView) findViewById(R.id.name15);
        _moneys[14] = (TextView) findViewById(R.id.money15);
        _maxBidings[14] = (TextView) findViewById(R.id.maxBiding15);
        _playerLayouts[14] = (LinearLayout) findViewById(R.id.player15);

        // The spinner and both buttons are bound here too, for showProgress.
        mProgressView = findViewById(R.id.progressBar2);
        reload = (ImageButton) findViewById(R.id.reload);
        market =(ImageButton) findViewById(R.id.market);
    }

    private void fillData() {
        // A fresh counter array drops the click counts of the previous ordering, where the same
        // index could have held another player.
        _countClicks = new int [_players.size()];
        // The Italian locale groups thousands with dots, so 1500000 is shown as 1.500.000.
        NumberFormat nf = NumberFormat.getNumberInstance(Locale.ITALIAN);
        Player player;
        int i = 0;
        // i is declared outside the loop so the second loop continues from the first unused row:
        // with 12 players, rows 0 to 11 are filled and rows 12 to 14 hidden.
        for (; i < _players.size(); i++) {
            player = _players.get(i);
            _points[i].setText(nf.format(player.getPoints()));
            _points[i].setVisibility(View.VISIBLE);
            _names[i].setText(player.getName());
            _names[i].setVisibility(View.VISIBLE);
            _moneys[i].setText(nf.format(player.getMoney()));
            _moneys[i].setVisibility(View.VISIBLE);
            _maxBidings[i].setText(nf.format(player.getMaxBiding()));
            _maxBidings[i].setVisibility(View.VISIBLE);
            _playerLayouts[i].setVisibility(View.VISIBLE);
            if (player.itsMe()) {
                // The user's own row is set in bold.
                _names[i].setTypeface(_names[i].getTypeface(), Typeface.BOLD);
                // The row may have shown another player before: money and maximum bid get back
                // the plain colour of the points, which is never coloured.
                _moneys[i].setTextColor(_points[i].getTextColors());
                _maxBidings[i].setTextColor(_points[i].getTextColors());
            } else {
                // Other rows must drop the bold that an earlier fill may have set on the same row.
                _names[i].setTypeface(null, Typeface.NORMAL);
                // Money is compared via intValue(): red when this player has more than the user,
                // green when less, blue when equal. For example 20000000 against the user's
                // 15000000 turns red.
                if (player.getMoney().intValue() > _me.getMoney().intValue())
                    _moneys[i].setTextColor(Color.rgb(170, 30, 30));
                else if (player.getMoney().intValue() < _me.getMoney().intValue())
                    _moneys[i].setTextColor(Color.rgb(30, 170, 30));
                else
                    _moneys[i].setTextColor(Color.rgb(30, 30, 170));
                // Maximum bid gets the same three colours by the same rule, compared directly.
                if (player.getMaxBiding() > _me.getMaxBiding())
                    _maxBidings[i].setTextColor(Color.rgb(170, 30, 30));
                else if (player.getMaxBiding() < _me.getMaxBiding())
                    _maxBidings[i].setTextColor(Color.rgb(30, 170, 30));
                else
                    _maxBidings[i].setTextColor(Color.rgb(30, 30, 170));
            }
        }
        // Unused rows are made INVISIBLE rather than GONE, so they keep their space in the layout.
        for (;i < 15; i++) {
            _points[i].setVisibility(View.INVISIBLE);
            _names[i].setVisibility(View.INVISIBLE);
            _moneys[i].setVisibility(View.INVISIBLE);
            _maxBidings[i].setVisibility(View.INVISIBLE);
            _playerLayouts[i].setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Click-handler form with a View argument, as layout click attributes need; the view itself is
     * ignored.
     */
    public void updateData(View view) {
        updateData();
    }

    private void updateData() {
        // Pending background work on the old assistant is cancelled before it is discarded.
        // Resetting first would lose the reference to that work. After a failed reload there is
        // no assistant left to cancel.
        if (App.getAssistant() != null) {
            App.getAssistant().cancelGetExtraInfoAllFootballers();
        }
        App.resetAssitant();
        // The spinner is shown and both buttons are disabled before the task starts, so those
        // buttons cannot start a second reload meanwhile.
        showProgress(true);
        // Credentials come from App's saved values; index 0 is the mail and index 1 the password,
        // as the task constructor expects.
        String[] userPass = App.loadMailAndPasword();
        mReloadTask = new ReloadDataTask(userPass[0], userPass[1]);
        mReloadTask.execute((Void) null);
    }

    /**
     * Builds a new FantasyAssistant with the given credentials on a background thread and
     * publishes it through App.setAssistant only if it reports allOk; the result flag tells
     * onPostExecute whether to reload the rows.
     */
    public class ReloadDataTask extends AsyncTask<Void, Void, Boolean> {

        private final String mEmail;
        private final String mPassword;

        ReloadDataTask(String email, String password) {
            mEmail = email;
            mPassword = password;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // Construction runs here, off the UI thread; an assistant that is not allOk is
            // dropped, so App keeps whatever it held before.
            FantasyAssistant assistant = new FantasyAssistant(mEmail, mPassword);
            if (assistant.allOk())
                App.setAssistant(assistant);
            else
                return false;
            return true;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            // Runs on the UI thread, so views may be touched here; clearing the field first marks
            // that no reload is running.
            mReloadTask = null;
            showProgress(false);

            // On failure the spinner is hidden and the rows keep their previous contents; where a
            // table was shown, its unused rows are hidden again.
            if (success) {
                // On success loadData finds a usable assistant, so it reads data instead of
                // starting yet another reload.
                loadData();
                fillData();
            } else if (_players != null) {
                fillData();
            }
        }

        @Override
        protected void onCancelled() {
            // A cancelled reload only hides the spinner and re-enables the buttons; the rows are
            // not refilled.
            mReloadTask = null;
            showProgress(false);
        }
    }

    /**
     * Shows a row player's total bid behind a click count: the row's counter rises by one per
     * click until it reaches CLICKS_NEEDED, and the next click shows the toast and drops the
     * counter to CLICKS_NEEDED - 5. With 15, the first toast comes on the 16th click and each
     * later one on every 6th click.
     */
    public void totalBid(int index) {
        if (_countClicks[index] >= CLICKS_NEEDED) {
            _countClicks[index] = CLICKS_NEEDED - 5;
            // The player is looked up again by the name shown in the row, so the row text and
            // _countClicks must come from the same fillData.
            Player player = App.getAssistant().getPlayer(_league, _names[index].getText().toString());
            int totalBid = player.getTotalBid();
            Toast toast;
            // A negative total is treated as a failed calculation and reported instead of a sum.
            if (totalBid >= 0) {
                toast = Toast.makeText(App.getContext(), player.getName() + " ha pujado un total de "
                        + NumberFormat.getNumberInstance(Locale.ITALIAN).format(totalBid) + "€",
                        Toast.LENGTH_SHORT);
                toast.show();
            } else {
                toast = Toast.makeText(App.getContext(), "Error calculando la puja máxima de " + player.getName(),
                        Toast.LENGTH_SHORT);
                toast.show();
            }
        } else {
            _countClicks[index]++;
        }
    }

    /**
     * Each totalBidN handler serves row N and passes index N - 1; it takes only the View a click
     * handler receives, so the row index is fixed in the method.
     */
    public void totalBid1(View view) {
        totalBid(0);
    }

    public void totalBid2(View view) {
        totalBid(1);
    }

    public void totalBid3(View view) {
        totalBid(2);
    }

    public void totalBid4(View view) {
        totalBid(3);
    }

    public void totalBid5(View view) {
        totalBid(4);
    }

    public void totalBid6(View view) {
        totalBid(5);
    }

    public void totalBid7(View view) {
        totalBid(6);
    }

    public void totalBid8(View view) {
        totalBid(7);
    }

    public void totalBid9(View view) {
        totalBid(8);
    }

    public void totalBid10(View view) {
        totalBid(9);
    }

    public void totalBid11(View view) {
        totalBid(10);
    }

    public void totalBid12(View view) {
        totalBid(11);
    }

    public void totalBid13(View view) {
        totalBid(12);
    }

    public void totalBid14(View view) {
        totalBid(13);
    }

    public void totalBid15(View view) {
        totalBid(14);
    }

    /**
     * Points, team and news handlers pass the name text shown in the row, not a player object; the
     * target screen receives only that string and the league name.
     */
    public void points1(View view) {
        goToPoints(_names[0].getText().toString());
    }

    public void points2(View view) {
        goToPoints(_names[1].getText().toString());
    }

    public void points3(View view) {
        goToPoints(_names[2].getText().toString());
    }

    public void points4(View view) {
        goToPoints(_names[3].getText().toString());
    }

    public void points5(View view) {
        goToPoints(_names[4].getText().toString());
    }

    public void points6(View view) {
        goToPoints(_names[5].getText().toString());
    }

    public void points7(View view) {
        goToPoints(_names[6].getText().toString());
    }

    public void points8(View view) {
        goToPoints(_names[7].getText().toString());
    }

    public void points9(View view) {
        goToPoints(_names[8].getText().toString());
    }

    public void points10(View view) {
        goToPoints(_names[9].getText().toString());
    }

    public void points11(View view) {
        goToPoints(_names[10].getText().toString());
    }

    public void points12(View view) {
        goToPoints(_names[11].getText().toString());
    }

    public void points13(View view) {
        goToPoints(_names[12].getText().toString());
    }

    public void points14(View view) {
        goToPoints(_names[13].getText().toString());
    }

    public void points15(View view) {
        goToPoints(_names[14].getText().toString());
    }

    public void team1(View view) {
        goToTeam(_names[0].getText().toString());
    }

    public void team2(View view) {
        goToTeam(_names[1].getText().toString());
    }

    public void team3(View view) {
        goToTeam(_names[2].getText().toString());
    }

    public void team4(View view) {
        goToTeam(_names[3].getText().toString());
    }

    public void team5(View view) {
        goToTeam(_names[4].getText().toString());
    }

    public void team6(View view) {
        goToTeam(_names[5].getText().toString());
    }

    public void team7(View view) {
        goToTeam(_names[6].getText().toString());
    }

    public void team8(View view) {
        goToTeam(_names[7].getText().toString());
    }

    public void team9(View view) {
        goToTeam(_names[8].getText().toString());
    }

    public void team10(View view) {
        goToTeam(_names[9].getText().toString());
    }

    public void team11(View view) {
        goToTeam(_names[10].getText().toString());
    }

    public void team12(View view) {
        goToTeam(_names[11].getText().toString());
    }

    public void team13(View view) {
        goToTeam(_names[12].getText().toString());
    }

    public void team14(View view) {
        goToTeam(_names[13].getText().toString());
    }

    public void team15(View view) {
        goToTeam(_names[14].getText().toString());
    }

    public void news1(View view) {
        goToNews(_names[0].getText().toString());
    }

    public void news2(View view) {
        goToNews(_names[1].getText().toString());
    }

    public void news3(View view) {
        goToNews(_names[2].getText().toString());
    }

    public void news4(View view) {
        goToNews(_names[3].getText().toString());
    }

    public void news5(View view) {
        goToNews(_names[4].getText().toString());
    }

    public void news6(View view) {
        goToNews(_names[5].getText().toString());
    }

    public void news7(View view) {
        goToNews(_names[6].getText().toString());
    }

    public void news8(View view) {
        goToNews(_names[7].getText().toString());
    }

    public void news9(View view) {
        goToNews(_names[8].getText().toString());
    }

    public void news10(View view) {
        goToNews(_names[9].getText().toString());
    }

    public void news11(View view) {
        goToNews(_names[10].getText().toString());
    }

    public void news12(View view) {
        goToNews(_names[11].getText().toString());
    }

    public void news13(View view) {
        goToNews(_names[12].getText().toString());
    }

    public void news14(View view) {
        goToNews(_names[13].getText().toString());
    }

    public void news15(View view) {
        goToNews(_names[14].getText().toString());
    }

    /**
     * Every screen opened from a row gets the player's name under PLAYER_NAME and the league name
     * under the key onCreate reads it from.
     */
    private void goToTeam(String playerName) {
        Intent myIntent = new Intent(App.getContext(), FantasyTeam.class);
        myIntent.putExtra(PLAYER_NAME, playerName);
        myIntent.putExtra("com.briravik.alberto.asistenteligafantasymarca.views.leagueName", _leagueName);
        startActivity(myIntent);
    }

    private void goToNews(String playerName) {
        Intent myIntent = new Intent(App.getContext(), FantasyNews.class);
        myIntent.putExtra(PLAYER_NAME, playerName);
        myIntent.putExtra("com.briravik.alberto.asistenteligafantasymarca.views.leagueName", _leagueName);
        startActivity(myIntent);
    }

    /**
     * The market screen needs only the league, so no player name is put.
     */
    public void goToMarket(View view) {
        Intent myIntent = new Intent(App.getContext(), FantasyMarket.class);
        myIntent.putExtra("com.briravik.alberto.asistenteligafantasymarca.views.leagueName", _leagueName);
        startActivity(myIntent);
    }

    private void goToPoints(String playerName) {
        Intent myIntent = new Intent(App.getContext(), FantasyPlayerPoints.class);
        myIntent.putExtra(PLAYER_NAME, playerName);
        myIntent.putExtra("com.briravik.alberto.asistenteligafantasymarca.views.leagueName", _leagueName);
        startActivity(myIntent);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    private void showProgress(final boolean show) {
        // Both buttons stay disabled while the spinner shows and are re-enabled when it hides.
        market.setEnabled(!show);
        reload.setEnabled(!show);
        // On Honeycomb MR2 we have the ViewPropertyAnimator APIs, which allow
        // for very easy animations. If available, use these APIs to fade-in
        // the progress spinner.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);
            // Hiding the spinner makes all fifteen rows VISIBLE, including unused ones; fillData
            // hides those again where it runs afterwards.
            for (LinearLayout aPlayerLayout : _playerLayouts) {
                aPlayerLayout.setVisibility(show ? View.GONE : View.VISIBLE);
            }
            // Visibility is set before the fade so the spinner is on screen while its alpha rises;
            // the end listener sets it again so a fade-out ends with the spinner GONE.
            mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
            mProgressView.animate().setDuration(shortAnimTime).alpha(
                    show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
                }
            });
        } else {
            // The ViewPropertyAnimator APIs are not available, so simply toggle the progress bar and the player rows.
            mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
            for (LinearLayout aPlayerLayout : _playerLayouts) {
                aPlayerLayout.setVisibility(show ? View.GONE : View.VISIBLE);
            }
        }
    }

    /**
     * Column header click: the tapped header's id picks the sort column, and an unknown id keeps
     * the current order. The rows are then rebuilt from the assistant's data without a new
     * ReloadDataTask while the assistant stays usable.
     */
    public void orderData(View view) {
        switch (view.getId()) {
            case R.id.pointsTitle:
                _columnOrder = 0;
                break;
            case R.id.nametitle:
                _columnOrder = 1;
                break;
            case R.id.moneyTitle:
                _columnOrder = 2;
                break;
            case R.id.maxBidingTitle:
                _columnOrder = 3;
                break;
        }
        loadData();
        fillData();
    }
}
