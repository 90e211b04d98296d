/*
 * Plain stand-in for the MSAL sign-in service library, used for local runs and tests. It is not
 * the library itself: it has only the members that the app calls, shows no login page and talks
 * to no server.
 */
package com.microsoft.identity.client;

import com.microsoft.identity.client.exception.MsalException;

/** Outcome of a token request. */
public interface AuthenticationCallback {

    void onSuccess(IAuthenticationResult authenticationResult);

    void onError(MsalException exception);

    void onCancel();
}
