/*
 * Plain stand-in for the Microsoft Graph SDK for Android (an SDK no registry serves), used for
 * local runs and tests. It has only the members that the app calls.
 */
package com.microsoft.graph.extensions;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.microsoft.graph.concurrency.ICallback;
import com.microsoft.graph.core.ClientException;
import com.microsoft.graph.core.IClientConfig;
import com.microsoft.graph.http.IHttpRequest;

import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Client built from an {@link IClientConfig}. Its requests really go over HTTP to the config's
 * service root, with the headers the config's authentication provider adds.
 */
public class GraphServiceClient implements IGraphServiceClient {

    private final IClientConfig config;

    private GraphServiceClient(IClientConfig config) {
        this.config = config;
    }

    @Override
    public IUserRequestBuilder getMe() {
        return () -> new UserRequest(config.getServiceRoot() + "/me");
    }

    public static class Builder {

        private IClientConfig config;

        public Builder fromConfig(IClientConfig config) {
            this.config = config;
            return this;
        }

        public IGraphServiceClient buildClient() {
            return new GraphServiceClient(config);
        }
    }

    private final class UserRequest implements IUserRequest, IHttpRequest {

        private final String url;
        private final Map<String, String> headers = new LinkedHashMap<>();

        UserRequest(String url) {
            this.url = url;
        }

        @Override
        public void addHeader(String name, String value) {
            headers.put(name, value);
        }

        /** GETs the user on a background thread and calls back on the main thread. */
        @Override
        public void get(ICallback<User> callback) {
            config.getAuthenticationProvider().authenticateRequest(this);
            Handler mainThread = new Handler(Looper.getMainLooper());
            new Thread(() -> {
                try {
                    User user = send();
                    mainThread.post(() -> callback.success(user));
                } catch (Exception e) {
                    ClientException failure = new ClientException("GET " + url + " failed: " + e.getMessage(), e);
                    mainThread.post(() -> callback.failure(failure));
                }
            }).start();
        }

        private User send() throws Exception {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            try {
                connection.setRequestProperty("Accept", "application/json");
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    throw new IllegalStateException("answered " + connection.getResponseCode());
                }
                return new Gson().fromJson(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8), User.class);
            } finally {
                connection.disconnect();
            }
        }
    }
}
