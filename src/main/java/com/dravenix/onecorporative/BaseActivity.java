package com.dravenix.onecorporative;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.webkit.CookieManager;

import com.dravenix.onecorporative.utils.ConfigUtils;
import com.microsoft.identity.client.IAccount;
import com.microsoft.identity.client.PublicClientApplication;

/** Activity base */
public abstract class BaseActivity extends AppCompatActivity {

    protected OneCorporativeApp app;
    protected boolean isPopup = false;

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = (OneCorporativeApp) getApplicationContext();
        // Only non-popup activities take the app's current-activity slot. The activity that held
        // it before is finished, so one tracked screen stays open at a time.
        if (!isPopup) {
            BaseActivity currentActivity = app.getCurrentActivity();
            if (currentActivity != null) {
                currentActivity.finish();
            }
            app.setCurrentActivity(this);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Resuming takes the slot back, so a screen returned to after a popup or another screen
        // becomes current again. A popup never takes it.
        if (!isPopup) {
            app.setCurrentActivity(this);
        }
    }

    protected void logout(View item){
        logout();

    }
    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        clearReferences();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        clearReferences();
        this.finish();
    }

    private void clearReferences() {
        // The slot is cleared only while this activity still holds it, so a newer activity that
        // has already taken over keeps its place.
        if (this.equals(app.getCurrentActivity())) {
            app.setCurrentActivity(null);
        }
    }

    public void logout(MenuItem item) {
        logout();
    }

    protected void logout() {
        MainActivity.token = null;
        OneCorporativeApp.getSession().clear();
        // The tenant property fills the {0} placeholder of login.authority.
        String authority = ConfigUtils.getProperty("login.authority", ConfigUtils.getProperty("login.tenant"));
        String clientId = ConfigUtils.getProperty("login.clientid");
        PublicClientApplication mApp = new PublicClientApplication(this.getApplicationContext(), clientId, authority);
        final BaseActivity activity = this;
        // MainActivity starts from whichever callback comes last: the account lookup, the removal
        // of each account or the clearing of the cookie store, so no account is left for its
        // silent sign-in.
        final int[] pending = {2};
        final Runnable startMain = () -> {
            if (--pending[0] == 0) {
                activity.startActivity(new Intent(activity.app.getApplicationContext(), MainActivity.class));
            }
        };
        mApp.getAccounts((accounts) -> {
            pending[0] += accounts.size();
            if (!accounts.isEmpty()) {
                for (IAccount account : accounts) {
                    mApp.removeAccount(account, (result) -> {
                        startMain.run();
                        return result;
                    });
                }
            }
            startMain.run();
        });
        CookieManager.getInstance().removeAllCookies((success) -> {
            startMain.run();
        });
    }

}
