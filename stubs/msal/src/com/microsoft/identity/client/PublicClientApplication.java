/*
 * Plain stand-in for the MSAL sign-in service library, used for local runs and tests. It is not
 * the library itself: it has only the members that the app calls, shows no login page and talks
 * to no server.
 */
package com.microsoft.identity.client;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.microsoft.identity.client.exception.MsalClientException;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Signs in at once: an interactive request keeps the account and hands back a fresh random access
 * token; a silent request does the same for an account that is kept. Accounts are kept for the
 * whole process, so every instance sees the same ones. Callbacks run on the calling thread.
 */
public class PublicClientApplication {

    /** Account name used when an interactive request gives no login hint. */
    static final String DEFAULT_USERNAME = "usuario@empresa.example";

    private static final List<IAccount> ACCOUNTS = new ArrayList<>();

    public interface AccountsLoadedCallback {
        void onAccountsLoaded(List<IAccount> accounts);
    }

    public interface AccountsRemovedCallback {
        Boolean onAccountsRemoved(Boolean isSuccess);
    }

    public PublicClientApplication(Context context, String clientId, String authority) {
    }

    /** Hands a copy of the kept accounts, so the caller may remove accounts while going through it. */
    public void getAccounts(AccountsLoadedCallback callback) {
        List<IAccount> copy;
        synchronized (ACCOUNTS) {
            copy = new ArrayList<>(ACCOUNTS);
        }
        callback.onAccountsLoaded(copy);
    }

    public void removeAccount(IAccount account, AccountsRemovedCallback callback) {
        synchronized (ACCOUNTS) {
            callback.onAccountsRemoved(ACCOUNTS.remove(account));
        }
    }

    public void acquireToken(Activity activity, String[] scopes, AuthenticationCallback callback) {
        acquireToken(activity, scopes, null, UiBehavior.SELECT_ACCOUNT, null, callback);
    }

    /** Signs in as loginHint (or the default account without one), whatever the UiBehavior. */
    public void acquireToken(Activity activity, String[] scopes, String loginHint, UiBehavior uiBehavior,
                             String extraQueryParameters, AuthenticationCallback callback) {
        final String username = loginHint == null ? DEFAULT_USERNAME : loginHint;
        IAccount account = () -> username;
        synchronized (ACCOUNTS) {
            ACCOUNTS.removeIf(kept -> kept.getUsername().equalsIgnoreCase(username));
            ACCOUNTS.add(account);
        }
        callback.onSuccess(newResult(account));
    }

    /** Succeeds with a fresh token only for a kept account; otherwise onError. */
    public void acquireTokenSilentAsync(String[] scopes, IAccount account, AuthenticationCallback callback) {
        boolean kept;
        synchronized (ACCOUNTS) {
            kept = ACCOUNTS.contains(account);
        }
        if (kept) {
            callback.onSuccess(newResult(account));
        } else {
            callback.onError(new MsalClientException("no_account_found", "No signed-in account matches the request"));
        }
    }

    /** No login page is shown, so there is no redirect to handle. */
    public void handleInteractiveRequestRedirect(int requestCode, int resultCode, Intent data) {
    }

    private static IAuthenticationResult newResult(IAccount account) {
        final String accessToken = UUID.randomUUID().toString();
        return new IAuthenticationResult() {
            @Override
            public String getAccessToken() {
                return accessToken;
            }

            @Override
            public String getIdToken() {
                return "id-" + accessToken;
            }
        };
    }
}
