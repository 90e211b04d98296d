/*
 * Plain stand-in for the MSAL sign-in service library, used for local runs and tests. It is not
 * the library itself: it has only the members that the app calls, shows no login page and talks
 * to no server.
 */
package com.microsoft.identity.client;

/** Tokens handed back by a successful request, with the signed-in account. */
public interface IAuthenticationResult {

    String getAccessToken();

    String getIdToken();
}
