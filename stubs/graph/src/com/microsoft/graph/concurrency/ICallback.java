/*
 * Plain stand-in for the Microsoft Graph SDK for Android (an SDK no registry serves), used for
 * local runs and tests. It has only the members that the app calls.
 */
package com.microsoft.graph.concurrency;

import com.microsoft.graph.core.ClientException;

/** Outcome of an asynchronous request, called on the main thread. */
public interface ICallback<T> {

    void success(T result);

    void failure(ClientException ex);
}
