/*
 * Plain stand-in for the Microsoft Graph SDK for Android (an SDK no registry serves), used for
 * local runs and tests. It has only the members that the app calls.
 */
package com.microsoft.graph.http;

import java.net.URL;
import java.util.Map;

/** A request about to be sent to the Graph service. */
public interface IHttpRequest {

    /** The full URL the request goes to. */
    URL getRequestUrl();

    /** Adds a header, replacing any earlier one with the same name. */
    void addHeader(String name, String value);

    /** The headers added so far, in the order added. */
    Map<String, String> getHeaders();
}
