// Small working replacement for Firebase Realtime Database (not served here): a path into the
// JSON tree of the file that FirebaseDatabase.FILE_PROPERTY names.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DatabaseReference {
    private final String path;

    DatabaseReference(String path) {
        this.path = path;
    }

    public DatabaseReference child(String pathString) {
        return new DatabaseReference(path.isEmpty() ? pathString : path + "/" + pathString);
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        // Delivers one snapshot, read from the local JSON file in a main-looper post; the real
        // client keeps the listener and calls it again on every change until it is removed.
        new Handler(Looper.getMainLooper()).post(() -> {
            String file = System.getProperty(FirebaseDatabase.FILE_PROPERTY);
            Object node;
            try {
                if (file == null) {
                    throw new IllegalStateException("no database file: set " + FirebaseDatabase.FILE_PROPERTY);
                }
                node = new JSONObject(new String(Files.readAllBytes(new File(file).toPath()), StandardCharsets.UTF_8));
            } catch (Exception e) {
                listener.onCancelled(new DatabaseError(e.getMessage()));
                return;
            }
            for (String key : path.split("/")) {
                if (key.isEmpty()) {
                    continue;
                }
                node = node instanceof JSONObject ? ((JSONObject) node).opt(key) : null;
            }
            listener.onDataChange(new DataSnapshot(toValue(node)));
        });
        return listener;
    }

    // JSON to the types the real client gives: Long, Double, Boolean, String, Map and List.
    private static Object toValue(Object node) {
        if (node == null || node == JSONObject.NULL) {
            return null;
        }
        if (node instanceof Integer || node instanceof Long) {
            return ((Number) node).longValue();
        }
        if (node instanceof JSONObject) {
            Map<String, Object> map = new HashMap<>();
            JSONObject object = (JSONObject) node;
            for (java.util.Iterator<String> it = object.keys(); it.hasNext(); ) {
                String key = it.next();
                map.put(key, toValue(object.opt(key)));
            }
            return map;
        }
        if (node instanceof JSONArray) {
            List<Object> list = new ArrayList<>();
            JSONArray array = (JSONArray) node;
            for (int i = 0; i < array.length(); i++) {
                list.add(toValue(array.opt(i)));
            }
            return list;
        }
        return node;
    }
}
