/*
 * Plain stand-in for the Microsoft Graph SDK for Android (an SDK no registry serves), used for
 * local runs and tests. It has only the members that the app calls.
 */
package com.microsoft.graph.extensions;

/** The signed-in user's profile, as /me answers it. */
public class User {

    public String displayName;
    public String userPrincipalName;
}
