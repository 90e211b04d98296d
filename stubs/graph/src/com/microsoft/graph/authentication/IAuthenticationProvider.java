/*
 * Plain stand-in for the Microsoft Graph SDK for Android (an SDK no registry serves), used for
 * local runs and tests. It has only the members that the app calls.
 */
package com.microsoft.graph.authentication;

import com.microsoft.graph.http.IHttpRequest;

/** Adds the credentials (such as an Authorization header) to each request before it is sent. */
public interface IAuthenticationProvider {

    void authenticateRequest(IHttpRequest request);
}
