/*
 * Plain stand-in for the MSAL sign-in service library, used for local runs and tests. It is not
 * the library itself: it has only the members that the app calls, shows no login page and talks
 * to no server.
 */
package com.microsoft.identity.client;

/** How an interactive request would prompt; the stand-in signs in the same way for each. */
public enum UiBehavior {
    SELECT_ACCOUNT,
    FORCE_LOGIN
}
