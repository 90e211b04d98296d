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

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

/**
 * Signs in at once: an interactive request keeps the account and hands back a fresh random access
 * token; a silent request does the same for an account that is kept. Accounts are kept for the
 * whole process, so every instance sees the same ones. Callbacks run on the calling thread.
 */
public class PublicClientApplication {

    /** Account name used when an interactive request gives no login hint. */
    public static final String DEFAULT_USERNAME = "usuario@empresa.example";

    private static final List<IAccount> ACCOUNTS = new ArrayList<>();
    private static final SecureRandom RANDOM = new SecureRandom();

    private final String clientId;
    private final String authority;

    public interface AccountsLoadedCallback {
        void onAccountsLoaded(List<IAccount> accounts);
    }

    public interface AccountsRemovedCallback {
        Boolean onAccountsRemoved(Boolean isSuccess);
    }

    public PublicClientApplication(Context context, String clientId, String authority) {
        if (clientId == null || clientId.trim().isEmpty()) {
            throw new IllegalArgumentException("clientId is empty");
        }
        this.clientId = clientId;
        this.authority = authority;
    }

    /** Hands a copy of the kept accounts, so the caller may remove accounts while going through it. */
    public void getAccounts(AccountsLoadedCallback callback) {
        List<IAccount> copy;
        synchronized (ACCOUNTS) {
            copy = new ArrayList<>(ACCOUNTS);
        }
        callback.onAccountsLoaded(copy);
    }

    /** Forgets the account (matched by username) and reports true; a null account reports false. */
    public void removeAccount(IAccount account, AccountsRemovedCallback callback) {
        if (account == null) {
            callback.onAccountsRemoved(false);
            return;
        }
        synchronized (ACCOUNTS) {
            ACCOUNTS.removeIf(kept -> sameUser(kept, account));
        }
        callback.onAccountsRemoved(true);
    }

    public void acquireToken(Activity activity, String[] scopes, AuthenticationCallback callback) {
        acquireToken(activity, scopes, null, UiBehavior.SELECT_ACCOUNT, null, callback);
    }

    /**
     * Signs in as loginHint (or {@link #DEFAULT_USERNAME} without one) whatever the UiBehavior,
     * keeps that account and calls onSuccess with a fresh token.
     */
    public void acquireToken(Activity activity, String[] scopes, String loginHint, UiBehavior uiBehavior,
                             String extraQueryParameters, AuthenticationCallback callback) {
        if (!hasScopes(scopes)) {
            callback.onError(new MsalClientException("invalid_parameter", "No scopes were requested"));
            return;
        }
        String username = loginHint == null || loginHint.trim().isEmpty() ? DEFAULT_USERNAME : loginHint.trim();
        IAccount account = new Account(username);
        synchronized (ACCOUNTS) {
            ACCOUNTS.removeIf(kept -> sameUser(kept, account));
            ACCOUNTS.add(account);
        }
        callback.onSuccess(newResult(account));
    }

    /** Succeeds with a fresh token only for a kept account; otherwise onError. */
    public void acquireTokenSilentAsync(String[] scopes, IAccount account, AuthenticationCallback callback) {
        if (!hasScopes(scopes)) {
            callback.onError(new MsalClientException("invalid_parameter", "No scopes were requested"));
            return;
        }
        IAccount kept = null;
        if (account != null) {
            synchronized (ACCOUNTS) {
                for (IAccount candidate : ACCOUNTS) {
                    if (sameUser(candidate, account)) {
                        kept = candidate;
                        break;
                    }
                }
            }
        }
        if (kept == null) {
            callback.onError(new MsalClientException("no_account_found", "No signed-in account matches the request"));
            return;
        }
        callback.onSuccess(newResult(kept));
    }

    /** No login page is shown, so there is no redirect to handle. */
    public void handleInteractiveRequestRedirect(int requestCode, int resultCode, Intent data) {
    }

    private static boolean hasScopes(String[] scopes) {
        if (scopes == null || scopes.length == 0) {
            return false;
        }
        for (String scope : scopes) {
            if (scope == null || scope.trim().isEmpty()) {
                return false;
            }
        }
        return true;
    }

    private static boolean sameUser(IAccount a, IAccount b) {
        return a.getUsername().equalsIgnoreCase(b.getUsername());
    }

    private IAuthenticationResult newResult(IAccount account) {
        byte[] bytes = new byte[32];
        RANDOM.nextBytes(bytes);
        Base64.Encoder encoder = Base64.getUrlEncoder().withoutPadding();
        String accessToken = encoder.encodeToString(bytes);
        long now = System.currentTimeMillis() / 1000L;
        // Unsigned id token with the claims a client reads: audience, issuer, user and times.
        String header = "{\"alg\":\"none\",\"typ\":\"JWT\"}";
        String payload = "{\"aud\":\"" + json(clientId) + "\",\"iss\":\"" + json(authority)
                + "\",\"preferred_username\":\"" + json(account.getUsername())
                + "\",\"iat\":" + now + ",\"exp\":" + (now + 3600) + "}";
        String idToken = encoder.encodeToString(header.getBytes(StandardCharsets.UTF_8)) + "."
                + encoder.encodeToString(payload.getBytes(StandardCharsets.UTF_8)) + ".";
        return new Result(accessToken, idToken, account);
    }

    private static String json(String value) {
        return value == null ? "" : value.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    private static final class Account implements IAccount {
        private final String username;

        Account(String username) {
            this.username = username;
        }

        @Override
        public String getUsername() {
            return username;
        }
    }

    private static final class Result implements IAuthenticationResult {
        private final String accessToken;
        private final String idToken;
        private final IAccount account;

        Result(String accessToken, String idToken, IAccount account) {
            this.accessToken = accessToken;
            this.idToken = idToken;
            this.account = account;
        }

        @Override
        public String getAccessToken() {
            return accessToken;
        }

        @Override
        public String getIdToken() {
            return idToken;
        }

        @Override
        public IAccount getAccount() {
            return account;
        }
    }
}
