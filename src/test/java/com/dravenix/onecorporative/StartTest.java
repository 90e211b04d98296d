/*
 * Starts the app through AppTest against the local server and inspects MainActivity's views and
 * the latest Robolectric dialog. The version data is changed with useData, or cut off by stopping
 * the server, to reach the other two branches.
 */
package com.dravenix.onecorporative;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.View;
import android.webkit.CookieManager;
import android.widget.TextView;

import com.dravenix.onecorporative.utils.ConfigUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 1 and 2: the start screen and the version check. */
public class StartTest extends AppTest {

    @Test
    public void startScreenShowsVersionFontAndStartButton() {
        Activity main = startApp();

        assertTrue(main instanceof MainActivity);
        assertEquals("local", ConfigUtils.getProperty("env"));
        assertEquals("2.7.8", ((TextView) main.findViewById(R.id.versionApp)).getText().toString());
        Typeface font = ((TextView) main.findViewById(R.id.txtcultivando)).getTypeface();
        // The tagline must use a custom font rather than the default typeface.
        assertNotEquals(Typeface.DEFAULT, font);
        // The start button appears only after a wait. By then the animation view is hidden and no
        // update dialog has opened.
        waitFor(() -> main.findViewById(R.id.btn_comenzar).getVisibility() == View.VISIBLE);
        assertEquals(View.INVISIBLE, main.findViewById(R.id.animation_view).getVisibility());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void anotherVersionOffersDownloadOrLater() throws Exception {
        useData("lists/versiones.json", "2.7.8", "2.8.0");

        startApp();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Download opens the APK address through an ACTION_VIEW intent and closes the dialog.
        dialog.findViewById(R.id.btn_download).performClick();
        Intent download = nextIntent();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals("https://descargas.empresa.example/one/2.7.8.apk", download.getDataString());
        assertFalse(dialog.isShowing());

        // A kept web session makes "Later" go straight on to the sign-in.
        CookieManager.getInstance().setCookie("http://127.0.0.1", "session=1");
        startApp();
        Dialog again = ShadowDialog.getLatestDialog();
        // The dialog must close before HomeActivity is expected.
        again.findViewById(R.id.btn_later).performClick();
        assertFalse(again.isShowing());
        next(HomeActivity.class);
    }

    @Test
    public void withoutVersionInformationTheStartButtonShows() {
        // With the server down no version answer arrives, and the start screen behaves as when the
        // versions match: no dialog, and the button is visible.
        server.stop();

        Activity main = startApp();

        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(View.VISIBLE, main.findViewById(R.id.btn_comenzar).getVisibility());
    }
}
