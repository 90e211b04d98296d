package com.dravenix.onecorporative;

import android.app.Activity;
import android.view.View;

import org.junit.Test;

/**
 * Not a test: the README's run command. It starts the stand-in server, launches the app from its
 * manifest's launcher, presses the start button, opens each screen that the app asks for and
 * prints what every screen shows.
 */
public class RunApp extends AppTest {

    @Test
    public void run() {
        Activity main = startApp();
        waitFor(() -> main.findViewById(R.id.btn_comenzar).getVisibility() == View.VISIBLE);
        show(main);
        main.findViewById(R.id.btn_comenzar).performClick();
        HomeActivity home = next(HomeActivity.class);
        waitFor(() -> home.recyclerView.getAdapter().getItemCount() > 0);
        show(home);
    }

    private static void show(Activity activity) {
        System.out.println("==== " + activity.getClass().getSimpleName() + " ====");
        System.out.println(screen(activity.getWindow().getDecorView()));
    }
}
