/*
 * Drives the signed-in home screen and checks where its links lead. Each test chooses a drawer
 * entry or clicks a social button by its visible text, then reads the next intent the app started:
 * mostly its data URI, and for an installed app its target package. useData edits the test
 * server's data before signing in, so the drawer can be checked for a user with an added group,
 * and Robolectric's package manager is given a launcher entry to make an app look installed.
 */
package com.dravenix.onecorporative;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.view.Menu;
import android.view.View;
import android.widget.PopupWindow;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.util.Arrays;

/** Jobs 7 and 8: the drawer's links and the social buttons with their popups. */
public class LinksTest extends AppTest {

    private String openFromDrawer(HomeActivity home, int item) {
        chooseInDrawer(home, item);
        Intent intent = nextIntent();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        return intent.getDataString();
    }

    /**
     * Looks inside the most recent popup the app showed, clicks the view showing the given text
     * and returns the URI of the intent that click started.
     */
    private String openFromPopup(String button) {
        PopupWindow popup = shadowOf(app()).getLatestPopupWindow();
        click(popup.getContentView(), button);
        return nextIntent().getDataString();
    }

    @Test
    public void drawerLinksOpenTheirPageOrAppStoreEntry() {
        HomeActivity home = signIn();

        assertEquals("https://company.gofluent.example/web/guest", openFromDrawer(home, R.id.nav_gofluent));
        assertEquals("https://gastos.empresa.example/", openFromDrawer(home, R.id.nav_gastos));
        assertEquals("market://details?id=com.amadeus.aetm.me", openFromDrawer(home, R.id.nav_amadeus));
        assertEquals("market://details?id=com.successfactors.android", openFromDrawer(home, R.id.nav_successfactors));
        assertEquals("market://details?id=com.microsoft.office.lync15", openFromDrawer(home, R.id.nav_skype));
    }

    @Test
    public void anInstalledAppIsOpenedInsteadOfItsStorePage() {
        // A MAIN/LAUNCHER intent that resolves for the package makes the package manager report
        // the app as installed; it is registered before the click that checks for it.
        Intent launch = new Intent(Intent.ACTION_MAIN).setPackage("com.yammer.v1");
        launch.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(launch, resolveInfo("com.yammer.v1"));
        HomeActivity home = signIn();

        click(home.getWindow().getDecorView(), "Yammer");

        assertEquals("com.yammer.v1", nextIntent().getPackage());
    }

    private static android.content.pm.ResolveInfo resolveInfo(String packageName) {
        android.content.pm.ResolveInfo info = new android.content.pm.ResolveInfo();
        info.activityInfo = new android.content.pm.ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = packageName + ".Main";
        return info;
    }

    @Test
    public void membersOfTheSsprGroupLoseFourEntries() throws Exception {
        // Keeps the start of the existing first group id and puts one more id in front of it, so
        // the user's other groups stay in memberOf; useData fails the test if directory.json lacks
        // that text.
        useData("directory.json", "\"memberOf\": [\"b7e1c2d4",
                "\"memberOf\": [\"5d0c9e1a-7b3f-4e2d-8a6c-1f9e2b7d3c40\", \"b7e1c2d4");

        HomeActivity home = signIn();

        // Removed entries are gone from the menu, so findItem returns null for them, while the
        // GoFluent entry stays.
        Menu menu = ((NavigationView) home.findViewById(R.id.nav_view)).getMenu();
        assertNull(menu.findItem(R.id.nav_gastos));
        assertNull(menu.findItem(R.id.nav_amadeus));
        assertNull(menu.findItem(R.id.nav_successfactors));
        assertNull(menu.findItem(R.id.nav_skype));
        assertNotNull(menu.findItem(R.id.nav_gofluent));
    }

    @Test
    @Config(qualifiers = "420dpi")
    public void socialPopupsAreThreeHundredDpWideOnAFractionalDensity() {
        View screen = signIn().getWindow().getDecorView();

        // 420dpi is a density of 420 / 160 = 2.625, so 300 dp is 787.5 px; the expected 787 means
        // the fraction is dropped, not rounded up.
        for (String button : Arrays.asList("Twitter", "YouTube", "LinkedIn")) {
            click(screen, button);
            assertEquals(787, shadowOf(app()).getLatestPopupWindow().getWidth());
        }
    }

    @Test
    public void socialButtonsOpenTheCompanyAndLabPages() {
        HomeActivity home = signIn();

        View screen = home.getWindow().getDecorView();

        // No launcher entry is registered for Yammer here, so the app falls back to its store
        // page.
        click(screen, "Yammer");
        assertEquals("market://details?id=com.yammer.v1", nextIntent().getDataString());

        // Twitter, YouTube and LinkedIn each open a popup with two choices, and openFromPopup
        // clicks one of them and reads the resulting URI.
        click(screen, "Twitter");
        assertEquals("https://twitter.com/ExampleCompany", openFromPopup("Empresa"));
        assertEquals("https://twitter.com/ExampleLab", openFromPopup("Lab"));

        click(screen, "YouTube");
        assertEquals("https://www.youtube.com/channel/EXAMPLE_CHANNEL_COMPANY", openFromPopup("Empresa"));
        assertEquals("https://www.youtube.com/channel/EXAMPLE_CHANNEL_LAB", openFromPopup("Lab"));

        click(screen, "LinkedIn");
        assertEquals("http://www.linkedin.com/company/1234567", openFromPopup("Empresa"));
        assertEquals("http://www.linkedin.com/company/example-lab", openFromPopup("Lab"));
    }
}
