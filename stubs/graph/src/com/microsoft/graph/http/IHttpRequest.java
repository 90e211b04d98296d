/*
 * Plain stand-in for the Microsoft Graph SDK for Android (an SDK no registry serves), used for
 * local runs and tests. It has only the members that the app calls.
 */
package com.microsoft.graph.http;

/** A request about to be sent to the Graph service. */
public interface IHttpRequest {

    void addHeader(String name, String value);
}
