/*
 * Drives the app through the AppTest helpers signIn, startApp, next and chooseInDrawer. It then
 * checks the shared state that sign-in fills and logout empties: the OneCorporativeApp session
 * map, the static MainActivity.token, the WebView cookies and the account list of
 * PublicClientApplication.
 */
package com.dravenix.onecorporative;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.design.widget.NavigationView;
import android.webkit.CookieManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravenix.onecorporative.dto.OneUserDto;
import com.microsoft.identity.client.IAccount;
import com.microsoft.identity.client.PublicClientApplication;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Jobs 3 and 9: signing in from the start button or a kept web session, and logging out. */
public class SignInTest extends AppTest {

    @Test
    public void startButtonSignsInAndHomeShowsTheUser() {
        HomeActivity home = signIn();

        // The session holds a OneUserDto built from the profile the server returns, with two group
        // ids and an image.
        OneUserDto user = (OneUserDto) OneCorporativeApp.getSession().get(OneCorporativeApp.SESSION_USER);
        assertEquals("Ana García", user.getName());
        assertEquals("ana.garcia@empresa.example", user.getMail());
        assertEquals(Arrays.asList("b7e1c2d4-3a5f-4c6e-9d8b-2f1a0c9e8d71", "c3f2a1b0-9e8d-4c7b-a6f5-e4d3c2b1a098"),
                user.getGroup());
        assertNotNull(user.getImage());
        // The token held by MainActivity and the one in the session must be the same value.
        assertEquals(MainActivity.token, OneCorporativeApp.getSession().get(OneCorporativeApp.SESSION_TOKEN));

        NavigationView nav = home.findViewById(R.id.nav_view);
        assertEquals("Ana García", ((TextView) nav.getHeaderView(0).findViewById(R.id.nav_header_name)).getText());
        // The drawer header is filled from the session user, down to the same image.
        assertEquals(user.getImage(), ((ImageView) nav.getHeaderView(0).findViewById(R.id.nav_header_image)).getDrawable());
    }

    @Test
    public void aKeptWebSessionSignsInWithoutTheButton() {
        signIn();
        String firstToken = MainActivity.token;
        // A cookie on the local host counts as a kept web session for the next start.
        CookieManager.getInstance().setCookie("http://127.0.0.1", "session=1");

        startApp();
        next(HomeActivity.class);

        // PublicClientApplication creates a new random token on every request, so a different
        // token shows that a fresh request ran instead of the first token being reused.
        assertTrue(MainActivity.token != null && !MainActivity.token.equals(firstToken));
    }

    @Test
    public void logoutClearsTheSessionAndAccountsAndShowsTheStartScreen() {
        HomeActivity home = signIn();
        CookieManager.getInstance().setCookie("http://127.0.0.1", "session=1");

        chooseInDrawer(home, R.id.nav_logout);

        next(MainActivity.class);
        assertNull(MainActivity.token);
        assertNull(OneCorporativeApp.getSession().get(OneCorporativeApp.SESSION_USER));
        assertNull(OneCorporativeApp.getSession().get(OneCorporativeApp.SESSION_TOKEN));
        // Logout must clear every cookie, not just the one set above.
        assertTrue(!CookieManager.getInstance().hasCookies());
        List<IAccount> accounts = new ArrayList<>();
        // PublicClientApplication keeps its accounts in one static list, so a new instance sees
        // the same accounts, and an empty list shows that logout removed them.
        new PublicClientApplication(app(), "client", "authority").getAccounts(accounts::addAll);
        assertTrue(accounts.isEmpty());
    }
}
