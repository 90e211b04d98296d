/*
 * Plain stand-in for the Microsoft Graph SDK for Android (an SDK no registry serves), used for
 * local runs and tests. It has only the members that the app calls.
 */
package com.microsoft.graph.extensions;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.microsoft.graph.authentication.IAuthenticationProvider;
import com.microsoft.graph.concurrency.ICallback;
import com.microsoft.graph.core.ClientException;
import com.microsoft.graph.core.IClientConfig;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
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
        return () -> new UserRequest(config, config.getServiceRoot() + "/me");
    }

    public static class Builder {

        private IClientConfig config;

        public Builder fromConfig(IClientConfig config) {
            this.config = config;
            return this;
        }

        public IGraphServiceClient buildClient() {
            if (config == null) {
                throw new IllegalStateException("No client config: call fromConfig first");
            }
            return new GraphServiceClient(config);
        }
    }

    private static final class UserRequest implements IUserRequest {

        private final IClientConfig config;
        private final URL url;
        private final Map<String, String> headers = new LinkedHashMap<>();

        UserRequest(IClientConfig config, String url) {
            this.config = config;
            try {
                this.url = new URL(url);
            } catch (MalformedURLException e) {
                throw new ClientException("Invalid service URL: " + url, e);
            }
        }

        @Override
        public URL getRequestUrl() {
            return url;
        }

        @Override
        public synchronized void addHeader(String name, String value) {
            headers.put(name, value);
        }

        @Override
        public synchronized Map<String, String> getHeaders() {
            return Collections.unmodifiableMap(new LinkedHashMap<>(headers));
        }

        @Override
        public void get(ICallback<User> callback) {
            Handler mainThread = new Handler(Looper.getMainLooper());
            Thread worker = new Thread(() -> {
                try {
                    User user = send();
                    mainThread.post(() -> callback.success(user));
                } catch (ClientException e) {
                    mainThread.post(() -> callback.failure(e));
                } catch (RuntimeException e) {
                    ClientException failure = new ClientException("Error while sending the request", e);
                    mainThread.post(() -> callback.failure(failure));
                }
            }, "graph-request");
            worker.start();
        }

        private User send() {
            IAuthenticationProvider provider = config.getAuthenticationProvider();
            if (provider != null) {
                provider.authenticateRequest(this);
            }
            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod("GET");
                connection.setRequestProperty("Accept", "application/json");
                for (Map.Entry<String, String> header : getHeaders().entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
                int code = connection.getResponseCode();
                if (code != HttpURLConnection.HTTP_OK) {
                    String body = read(connection.getErrorStream());
                    throw new ClientException("GET " + url + " answered " + code
                            + (body.isEmpty() ? "" : ": " + body), null);
                }
                String body = read(connection.getInputStream());
                User user = new Gson().fromJson(body, User.class);
                if (user == null) {
                    throw new ClientException("GET " + url + " answered an empty body", null);
                }
                return user;
            } catch (IOException e) {
                throw new ClientException("GET " + url + " failed: " + e.getMessage(), e);
            } catch (JsonParseException e) {
                throw new ClientException("GET " + url + " answered unreadable JSON", e);
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }

        private static String read(InputStream in) throws IOException {
            if (in == null) {
                return "";
            }
            try (InputStream stream = in) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int n;
                while ((n = stream.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
                return out.toString(StandardCharsets.UTF_8.name());
            }
        }
    }
}
