/*
 * Plain stand-in for the Microsoft Graph SDK for Android (an SDK no registry serves), used for
 * local runs and tests. It has only the members that the app calls.
 */
package com.microsoft.graph.core;

import com.microsoft.graph.authentication.IAuthenticationProvider;

/**
 * Config whose service root is the system property "graph.service.root", or the stand-in server
 * on this machine when it is not set.
 */
public class DefaultClientConfig implements IClientConfig {

    private final IAuthenticationProvider authenticationProvider;

    private DefaultClientConfig(IAuthenticationProvider authenticationProvider) {
        this.authenticationProvider = authenticationProvider;
    }

    public static IClientConfig createWithAuthenticationProvider(IAuthenticationProvider authenticationProvider) {
        return new DefaultClientConfig(authenticationProvider);
    }

    @Override
    public IAuthenticationProvider getAuthenticationProvider() {
        return authenticationProvider;
    }

    @Override
    public String getServiceRoot() {
        return System.getProperty("graph.service.root", "http://127.0.0.1:18089/v1.0");
    }
}
