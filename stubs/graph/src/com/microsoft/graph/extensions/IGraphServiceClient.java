/*
 * Plain stand-in for the Microsoft Graph SDK for Android (an SDK no registry serves), used for
 * local runs and tests. It has only the members that the app calls.
 */
package com.microsoft.graph.extensions;

import com.microsoft.graph.concurrency.ICallback;

/** Entry point to the Graph service. */
public interface IGraphServiceClient {

    /** Requests about the signed-in user (/me). */
    IUserRequestBuilder getMe();

    interface IUserRequestBuilder {
        IUserRequest buildRequest();
    }

    interface IUserRequest {
        void get(ICallback<User> callback);
    }
}
