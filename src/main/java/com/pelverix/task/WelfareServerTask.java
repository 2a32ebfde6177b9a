/*
 * Base for the welfare tasks: each subclass's call runs one request through ask and returns the
 * parsed answer. ask joins serverUrl and a path, accepts only HTTP 200, and reads the UTF-8 body
 * as JSON into the requested class with Gson. userId supplies the current account's id for query
 * strings.
 */
package com.pelverix.task;

import android.content.Context;

import com.google.gson.Gson;
import com.pelverix.model.User;
import com.pelverix.util.AccountUtil;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import roboguice.util.RoboAsyncTask;

/** A task that asks the welfare server and reads its JSON answer. */
public abstract class WelfareServerTask<T> extends RoboAsyncTask<T> {
    /** The welfare server's address: the setting that the start and the tests point. */
    public static volatile String serverUrl = "http://localhost:8080";

    protected WelfareServerTask(Context context) {
        super(context);
    }

    /**
     * serverUrl is read at call time, so changing it affects tasks that have not yet asked.
     */
    protected static <R> R ask(String method, String path, Class<R> type) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(serverUrl + path).openConnection();
        connection.setRequestMethod(method);
        try {
            // Any status other than 200, even another 2xx, throws an IOException naming the path
            // and code.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException(path + " answered " + connection.getResponseCode());
            }
            try (Reader reader = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)) {
                // Gson returns null when the body is empty.
                return new Gson().fromJson(reader, type);
            }
        } finally {
            // Runs on success and failure alike, after the reader has closed.
            connection.disconnect();
        }
    }

    /** The current user's id, empty for a guest. */
    protected static String userId() {
        User user = AccountUtil.getCurrentUser();
        // A guest gives an empty string, so the query still carries the parameter, with no value.
        return user == null ? "" : user.getId();
    }
}
