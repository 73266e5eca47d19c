/*
 * Signs a user in and lists the leagues of the account. signIn checks the two fields and starts a
 * LoginTask. The task builds the FantasyAssistant off the main thread and hands it to App only if
 * it reports success. Back on the main thread, the task saves the credentials and fills the league
 * list, and a tap on a league starts FantasyPlayers with that league's name. mLoginTask and the
 * disabled sign-in button mark a sign-in in progress; both are reset when the task ends or is
 * cancelled.
 */
package com.briravik.alberto.asistenteligafantasymarca.controllers;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.briravik.alberto.asistenteligafantasymarca.R;
import com.briravik.alberto.asistenteligafantasymarca.fantasyAssistant.FantasyAssistant;
import com.briravik.alberto.asistenteligafantasymarca.fantasyAssistant.api.League;
import com.briravik.alberto.asistenteligafantasymarca.utils.App;

import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * Pantalla de entrada: con el correo y la contraseña crea el asistente y muestra las ligas de la
 * cuenta. Al tocar una liga se abre su tabla de jugadores.
 */
public class FantasyLogin extends AppCompatActivity {

    private EditText _email;
    private EditText _password;
    private Button _signInButton;
    private View mProgressView;
    private ListView _leaguesListView;
    /**
     * Null while no sign-in is running; both ends of LoginTask set it back to null.
     */
    private LoginTask mLoginTask = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_view);
        initElements();
    }

    private void initElements() {
        _email = (EditText) findViewById(R.id.email);
        _password = (EditText) findViewById(R.id.password);
        _signInButton = (Button) findViewById(R.id.signInButton);
        mProgressView = findViewById(R.id.loginProgress);
        _leaguesListView = (ListView) findViewById(R.id.leaguesListView);
    }

    /**
     * Click handler of the sign-in button. An empty field gets an error and nothing is sent.
     */
    public void signIn(View view) {
        String mail = _email.getText().toString();
        String password = _password.getText().toString();
        // The mail is checked first, so when both fields are empty only the mail field shows an
        // error. A field holding only spaces is not empty and passes.
        if (mail.isEmpty()) {
            _email.setError("Escribe tu correo");
        } else if (password.isEmpty()) {
            _password.setError("Escribe tu contraseña");
        } else {
            // The button is disabled before the task starts, so a second tap cannot start a second
            // sign-in.
            showProgress(true);
            mLoginTask = new LoginTask(mail, password);
            // execute runs doInBackground on AsyncTask's executor, off the main thread.
            mLoginTask.execute((Void) null);
        }
    }

    /**
     * A non-static inner class, so onPostExecute can reach the activity's views and methods
     * directly.
     */
    public class LoginTask extends AsyncTask<Void, Void, Boolean> {

        private final String mEmail;
        private final String mPassword;

        LoginTask(String email, String password) {
            mEmail = email;
            mPassword = password;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // The assistant is built on the background thread. Only when allOk reports success is
            // it published through App.setAssistant; a failed attempt leaves App's current
            // assistant as it was.
            FantasyAssistant assistant = new FantasyAssistant(mEmail, mPassword);
            if (assistant.allOk())
                App.setAssistant(assistant);
            else
                return false;
            // The returned Boolean reaches onPostExecute on the main thread.
            return true;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            // Cleared first, so a new sign-in can start even if the UI work below throws.
            mLoginTask = null;
            showProgress(false);
            if (success) {
                // Credentials are saved only after a successful sign-in, and before the league
                // list is filled from App's assistant.
                saveMailAndPassword(mEmail, mPassword);
                fillLeagues();
            } else {
                // A failure only shows a message; the fields keep their text so the user can
                // correct them.
                Toast.makeText(App.getContext(), "No se pudo entrar: revisa el correo y la contraseña",
                        Toast.LENGTH_LONG).show();
            }
        }

        @Override
        protected void onCancelled() {
            // Runs instead of onPostExecute when the task is cancelled, so the button is enabled
            // again without saving anything or filling the leagues.
            mLoginTask = null;
            showProgress(false);
        }
    }

    /**
     * Writes the file that App.loadMailAndPasword reads: a first line that it skips, then the mail
     * and the password.
     */
    private void saveMailAndPassword(String mail, String password) {
        // MODE_PRIVATE replaces the file's contents on every save, and try-with-resources closes
        // the writer even when the write fails. A mail or password that contains a newline would
        // shift the lines that are read back.
        try (OutputStreamWriter writer = new OutputStreamWriter(openFileOutput("quickAccess", MODE_PRIVATE), "UTF-8")) {
            writer.write("Asistente Liga Fantasy\n" + mail + "\n" + password + "\n");
        } catch (Exception ex) {
            Toast.makeText(App.getContext(), "No se pudo guardar el acceso rápido", Toast.LENGTH_SHORT).show();
        }
    }

    private void fillLeagues() {
        // Final so that the click listener can read it. Its order matches the adapter's, so a
        // tapped position indexes it directly.
        final List<String> leagueNames = new ArrayList<>();
        for (League league : App.getAssistant().getLeagues()) {
            leagueNames.add(league.getName());
        }
        _leaguesListView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, leagueNames));
        _leaguesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the first league returned by getLeagues.
                goToLeague(leagueNames.get(position));
            }
        });
    }

    private void goToLeague(String leagueName) {
        Intent myIntent = new Intent(App.getContext(), FantasyPlayers.class);
        // The other screens read the league name back under this same literal key.
        myIntent.putExtra("com.briravik.alberto.asistenteligafantasymarca.views.leagueName", leagueName);
        startActivity(myIntent);
    }

    private void showProgress(final boolean show) {
        // While show is true, the progress view is visible and the button is disabled; false
        // restores both.
        _signInButton.setEnabled(!show);
        mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
    }
}
