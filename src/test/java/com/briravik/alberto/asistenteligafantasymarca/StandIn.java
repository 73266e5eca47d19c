package com.briravik.alberto.asistenteligafantasymarca;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.briravik.alberto.asistenteligafantasymarca.controllers.FantasyPlayers;
import com.briravik.alberto.asistenteligafantasymarca.fantasyAssistant.FantasyAssistant;
import com.briravik.alberto.asistenteligafantasymarca.utils.App;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import gameserver.FantasyServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A test rule that starts the game-server stand-in of stubs/ on a free port of 127.0.0.1, points
 * the app at it and stops it after the test; and the steps that the tests share: waiting for the
 * app's background work, and following the app from one screen to the next.
 */
public final class StandIn extends ExternalResource {

    public static final String MAIL = "ana@ejemplo.es";
    public static final String PASSWORD = "clave1234";
    public static final String LEAGUE = "Liga de los Amigos";
    public static final String LEAGUE_EXTRA = "com.briravik.alberto.asistenteligafantasymarca.views.leagueName";

    /**
     * Holds every server started during a test, including those from extra start calls, so after
     * stops them all.
     */
    private final List<FantasyServer> _servers = new ArrayList<>();

    @Override
    protected void before() throws IOException {
        start();
    }

    @Override
    protected void after() {
        for (FantasyServer server : _servers) {
            server.stop();
        }
    }

    /**
     * Serves stubs/data, or a copy of it where each path given (relative to the data folder) holds
     * the text given after it.
     */
    public void start(String... pathsAndTexts) throws IOException {
        Path source = Paths.get("stubs/data");
        Path data = source;
        if (pathsAndTexts.length > 0) {
            // Files are copied only when there are texts to write. Otherwise stubs/data itself is
            // served and never written.
            data = Files.createTempDirectory("datos");
            try (Stream<Path> files = Files.walk(source)) {
                for (Path file : files.collect(Collectors.toList())) {
                    Path target = data.resolve(source.relativize(file).toString());
                    if (Files.isDirectory(file)) {
                        Files.createDirectories(target);
                    } else {
                        // Files.walk lists a folder before its contents, so each folder exists
                        // before its files are copied.
                        Files.copy(file, target);
                    }
                }
            }
            // Arguments come in pairs of path and text. An odd count throws on the last path, and
            // a path whose folder is missing fails to write.
            for (int i = 0; i < pathsAndTexts.length; i += 2) {
                Files.write(data.resolve(pathsAndTexts[i]), pathsAndTexts[i + 1].getBytes(StandardCharsets.UTF_8));
            }
        }
        // Port 0 lets the server take any free port; getPort gives the one it took.
        FantasyServer server = new FantasyServer(0, data);
        _servers.add(server);
        // A later start replaces the URL, so the app talks to the newest server.
        System.setProperty("fantasy.api.url", "http://127.0.0.1:" + server.getPort() + "/api");
        // Clears the assistant so the next sign-in goes to the new URL.
        App.resetAssitant();
    }

    /**
     * Signs in as the app's tasks do, on AsyncTask's serial executor, so that the footballers'
     * extra information, which the assistant starts loading, waits for the sign-in to end.
     */
    public static FantasyAssistant signIn(String mail, String password) throws Exception {
        FutureTask<FantasyAssistant> signIn = new FutureTask<>(() -> new FantasyAssistant(mail, password));
        AsyncTask.SERIAL_EXECUTOR.execute(signIn);
        // Blocks until the task ends; a failure comes back wrapped in an ExecutionException.
        return signIn.get();
    }

    public static String read(String path) throws IOException {
        return new String(Files.readAllBytes(Paths.get("stubs/data", path)), StandardCharsets.UTF_8);
    }

    /**
     * Lets the main looper run, and its clock go on, until the condition holds.
     */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 500 rounds: about 5 s of real sleep, which lets background threads run, and 50 s
        // of looper time, which runs delayed posts such as the one-second poll.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue("the app's background work did not end", condition.getAsBoolean());
    }

    /**
     * Starts the activity that the manifest's launcher intent names, signs in with the stand-in's
     * account and taps the league, as a user does.
     */
    public static FantasyPlayers openPlayersTable() throws Exception {
        // Resolved through the manifest, so the test follows whichever activity is the launcher.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        String launcherName = RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(launcher, 0).activityInfo.name;
        Activity login = Robolectric.buildActivity(Class.forName(launcherName).asSubclass(Activity.class)).setup().get();
        ((EditText) login.findViewById(R.id.email)).setText(MAIL);
        ((EditText) login.findViewById(R.id.password)).setText(PASSWORD);
        login.findViewById(R.id.signInButton).performClick();
        ListView leagues = login.findViewById(R.id.leaguesListView);
        // The sign-in ends on a background thread; the adapter appears only once onPostExecute has
        // run.
        waitFor(() -> leagues.getAdapter() != null);
        assertEquals(LEAGUE, leagues.getAdapter().getItem(0));
        leagues.performItemClick(null, 0, 0);
        return next(login, FantasyPlayers.class);
    }

    /**
     * Opens the activity that the given one has just started, with the intent it was given.
     */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        // This call takes the intent off the queue, so each started activity can be opened only
        // once.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    public static List<String> items(ListView list) {
        return Stream.iterate(0, i -> i + 1).limit(list.getAdapter().getCount())
                .map(i -> list.getAdapter().getItem(i).toString()).collect(Collectors.toList());
    }
}
