/*
 * Plain stand-in for the MSAL sign-in service library, used for local runs and tests. It is not
 * the library itself: it has only the members that the app calls, shows no login page and talks
 * to no server.
 */
package com.microsoft.identity.client.exception;

/** A failure on the client side, such as no kept account for a silent request. */
public class MsalClientException extends MsalException {

    public MsalClientException(String errorCode, String message) {
        super(errorCode, message);
    }
}
