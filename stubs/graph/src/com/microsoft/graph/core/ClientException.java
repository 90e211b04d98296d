/*
 * Plain stand-in for the Microsoft Graph SDK for Android (an SDK no registry serves), used for
 * local runs and tests. It has only the members that the app calls.
 */
package com.microsoft.graph.core;

/** A request that could not be completed: network error, error status or unreadable answer. */
public class ClientException extends RuntimeException {

    public ClientException(String message, Throwable cause) {
        super(message, cause);
    }
}
