// Stand-in for Firebase Realtime Database (not served here): a working local replacement of the
// server that reads its JSON tree from the file named by the system property
// "firebase.database.file". A read of one path; the file is read again on every call and the answer
// is posted on the main looper.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class Query {
    final String[] path;

    Query(String[] path) {
        this.path = path;
    }

    public Query orderByKey() {
        // Children are always handed out in key order.
        return this;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        Handler handler = new Handler(Looper.getMainLooper());
        String fileName = System.getProperty("firebase.database.file");
        if (fileName == null || fileName.isEmpty()) {
            DatabaseError error = new DatabaseError("firebase.database.file is not set");
            handler.post(() -> listener.onCancelled(error));
            return;
        }
        Object node;
        try {
            byte[] bytes = Files.readAllBytes(new File(fileName).toPath());
            node = new JSONObject(new String(bytes, StandardCharsets.UTF_8));
        } catch (Exception e) {
            DatabaseError error =
                    new DatabaseError("Cannot read " + fileName + ": " + e.getMessage());
            handler.post(() -> listener.onCancelled(error));
            return;
        }
        String key = path.length == 0 ? null : path[path.length - 1];
        for (String part : path) {
            if (node instanceof JSONObject && ((JSONObject) node).has(part)) {
                node = ((JSONObject) node).opt(part);
            } else {
                node = null;
                break;
            }
        }
        if (node == JSONObject.NULL) {
            node = null;
        }
        DataSnapshot snapshot = new DataSnapshot(key, node);
        handler.post(() -> listener.onDataChange(snapshot));
    }
}
