/*
 * Plain stand-in for the Microsoft Graph SDK for Android (an SDK no registry serves), used for
 * local runs and tests. It has only the members that the app calls.
 */
package com.microsoft.graph.core;

import com.microsoft.graph.authentication.IAuthenticationProvider;

/** What a client needs: who authenticates its requests and where the service is. */
public interface IClientConfig {

    IAuthenticationProvider getAuthenticationProvider();

    /** Base URL of the service, such as http://host/v1.0, without a trailing slash. */
    String getServiceRoot();
}
