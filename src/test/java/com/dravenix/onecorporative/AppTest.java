package com.dravenix.onecorporative;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.widget.TextView;

import com.microsoft.identity.client.IAccount;
import com.microsoft.identity.client.PublicClientApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.Supplier;
import java.util.stream.Stream;

import standin.server.StubServer;

/**
 * Runs the app as a device would: from its manifest's launcher, against the stand-in server of
 * stubs/, opening each screen the app asks for.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    static final int PORT = 18089;
    static final Path DATA = Paths.get(System.getProperty("stub.data", "stubs/server/data"));

    protected StubServer server;

    @Before
    public void startServer() throws IOException {
        OneCorporativeApp.getSession().clear();
        OneCorporativeApp.reset();
        MainActivity.token = null;
        CookieManager.getInstance().removeAllCookies(null);
        PublicClientApplication msal = new PublicClientApplication(app(), "test", "test");
        msal.getAccounts(accounts -> {
            for (IAccount account : accounts) {
                msal.removeAccount(account, removed -> removed);
            }
        });
        server = StubServer.start(DATA, PORT);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Restarts the stand-in on a copy of its data in which {@code from} is replaced in one file. */
    protected void useData(String file, String from, String to) throws IOException {
        server.stop();
        Path copy = Files.createTempDirectory("stub-data");
        try (Stream<Path> paths = Files.walk(DATA)) {
            for (Path source : (Iterable<Path>) paths::iterator) {
                Path target = copy.resolve(DATA.relativize(source).toString());
                if (Files.isDirectory(source)) {
                    Files.createDirectories(target);
                } else {
                    Files.copy(source, target);
                }
            }
        }
        Path edited = copy.resolve(file);
        String text = new String(Files.readAllBytes(edited), StandardCharsets.UTF_8);
        if (!text.contains(from)) {
            fail(file + " has no " + from);
        }
        Files.write(edited, text.replace(from, to).getBytes(StandardCharsets.UTF_8));
        server = StubServer.start(copy, PORT);
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Starts the app from the launcher activity of its manifest. */
    protected Activity startApp() {
        return open(app().getPackageManager().getLaunchIntentForPackage(app().getPackageName()));
    }

    @SuppressWarnings("unchecked")
    protected Activity open(Intent intent) {
        try {
            Class<? extends Activity> type =
                    (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
            idle();
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The next intent that the app started, waiting for it while the app works. */
    protected Intent nextIntent() {
        return waitFor(() -> shadowOf(app()).getNextStartedActivity());
    }

    /** Opens the next screen that the app asked for, which must be of the given type. */
    protected <T extends Activity> T next(Class<T> type) {
        Intent intent = nextIntent();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return type.cast(open(intent));
    }

    /** Signs in from the app's start and returns the home screen with its first page loaded. */
    protected HomeActivity signIn() {
        Activity main = startApp();
        waitFor(() -> main.findViewById(R.id.btn_comenzar).getVisibility() == View.VISIBLE);
        main.findViewById(R.id.btn_comenzar).performClick();
        HomeActivity home = next(HomeActivity.class);
        waitFor(() -> home.recyclerView.getAdapter().getItemCount() > 0);
        return home;
    }

    /** Chooses an entry of the home screen's drawer menu. */
    static void chooseInDrawer(HomeActivity home, int item) {
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        idle();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    /** Lets the main looper and the app's threads run until the value is there (non-null, true). */
    protected static <T> T waitFor(Supplier<T> value) {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            idle();
            T result = value.get();
            if (result != null && !Boolean.FALSE.equals(result)) {
                return result;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("timed out");
    }

    /** Clicks the view that shows the given text, as a person would. */
    static void click(View root, String text) {
        View view = find(root, text);
        if (view == null) {
            throw new AssertionError("nothing shows " + text);
        }
        view.performClick();
        idle();
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The text that a screen shows, one visible text view a line. */
    static String screen(View view) {
        StringBuilder text = new StringBuilder();
        collect(view, text);
        return text.toString();
    }

    private static void collect(View view, StringBuilder text) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            text.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), text);
            }
        }
    }
}
