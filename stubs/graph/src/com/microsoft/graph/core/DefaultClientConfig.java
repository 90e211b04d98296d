/*
 * Plain stand-in for the Microsoft Graph SDK for Android (an SDK no registry serves), used for
 * local runs and tests. It has only the members that the app calls.
 */
package com.microsoft.graph.core;

import com.microsoft.graph.authentication.IAuthenticationProvider;

/**
 * Config whose service root is the system property {@value #SERVICE_ROOT_PROPERTY}, or
 * {@value #DEFAULT_SERVICE_ROOT} when it is not set; read when the config is created.
 */
public class DefaultClientConfig implements IClientConfig {

    public static final String SERVICE_ROOT_PROPERTY = "graph.service.root";
    public static final String DEFAULT_SERVICE_ROOT = "http://127.0.0.1:18089/v1.0";

    private final IAuthenticationProvider authenticationProvider;
    private final String serviceRoot;

    private DefaultClientConfig(IAuthenticationProvider authenticationProvider, String serviceRoot) {
        this.authenticationProvider = authenticationProvider;
        this.serviceRoot = serviceRoot;
    }

    public static IClientConfig createWithAuthenticationProvider(IAuthenticationProvider authenticationProvider) {
        if (authenticationProvider == null) {
            throw new IllegalArgumentException("authenticationProvider is null");
        }
        String root = System.getProperty(SERVICE_ROOT_PROPERTY);
        if (root == null || root.trim().isEmpty()) {
            root = DEFAULT_SERVICE_ROOT;
        }
        root = root.trim();
        while (root.endsWith("/")) {
            root = root.substring(0, root.length() - 1);
        }
        return new DefaultClientConfig(authenticationProvider, root);
    }

    @Override
    public IAuthenticationProvider getAuthenticationProvider() {
        return authenticationProvider;
    }

    @Override
    public String getServiceRoot() {
        return serviceRoot;
    }
}
