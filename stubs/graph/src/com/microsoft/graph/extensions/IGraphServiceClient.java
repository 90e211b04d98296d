/*
 * Plain stand-in for the Microsoft Graph SDK for Android (an SDK no registry serves), used for
 * local runs and tests. It has only the members that the app calls.
 */
package com.microsoft.graph.extensions;

import com.microsoft.graph.concurrency.ICallback;
import com.microsoft.graph.http.IHttpRequest;

/** Entry point to the Graph service. */
public interface IGraphServiceClient {

    /** Requests about the signed-in user (/me). */
    IUserRequestBuilder getMe();

    interface IUserRequestBuilder {
        IUserRequest buildRequest();
    }

    interface IUserRequest extends IHttpRequest {
        /** GETs the user in the background and calls back on the main thread. */
        void get(ICallback<User> callback);
    }
}
