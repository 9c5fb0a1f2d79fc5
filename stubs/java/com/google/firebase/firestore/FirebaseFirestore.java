// Stand-in for the cloud document database client: a read-only document store loaded from a JSON
// data file. The file is named by the system property "firestore.data" (a file path, else a
// class-path resource), default: the class-path resource "firestore.json". It is read anew on each
// query, so a changed file or property is seen by the next read.
// Layout: {"accounts": [{"email","password","uid"}], "documents": {"<collection>/<doc>[/<sub>/<doc>...]": {fields}}}.
// Whole numbers read as Long, fractions as Double, arrays as ArrayList, objects as Map, and
// {"_timestamp": "2030-01-01T00:00:00Z"} as a com.google.firebase.Timestamp.
package com.google.firebase.firestore;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;
import com.google.firebase.Timestamp;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.Callable;

public class FirebaseFirestore {
    private static final FirebaseFirestore INSTANCE = new FirebaseFirestore();

    public static FirebaseFirestore getInstance() { return INSTANCE; }

    public static FirebaseFirestore getInstance(FirebaseApp app) { return INSTANCE; }

    public void setFirestoreSettings(FirebaseFirestoreSettings settings) { }

    public CollectionReference collection(String path) { return new CollectionReference(path); }

    /** The whole data file (not part of the real API; the sign-in stand-in reads its accounts). */
    public static JSONObject dataFile() throws Exception {
        String name = System.getProperty("firestore.data", "firestore.json");
        InputStream in = new File(name).isFile() ? new FileInputStream(name)
                : FirebaseFirestore.class.getClassLoader().getResourceAsStream(name);
        if (in == null) throw new FirebaseFirestoreException("no data file " + name);
        try (InputStream s = in) {
            return new JSONObject(new String(s.readAllBytes(), "UTF-8"));
        }
    }

    /** A read as a completed Task (failed when the data file can't be read). */
    static <T> Task<T> task(Callable<T> read) {
        try {
            return Tasks.forResult(read.call());
        } catch (Exception e) {
            return Tasks.forException(e);
        }
    }

    /** A snapshot listener's first (and only) event, on the main looper. */
    static <T> ListenerRegistration listen(Callable<T> read, EventListener<T> listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            T value;
            try {
                value = read.call();
            } catch (Exception e) {
                listener.onEvent(null, e instanceof FirebaseFirestoreException ? (FirebaseFirestoreException) e
                        : new FirebaseFirestoreException(e.toString()));
                return;
            }
            listener.onEvent(value, null);
        });
        return () -> { };
    }

    /** Every document: full path to fields. */
    static Map<String, Map<String, Object>> documents() throws FirebaseFirestoreException {
        try {
            return (Map) value(dataFile().getJSONObject("documents"));
        } catch (Exception e) {
            throw e instanceof FirebaseFirestoreException ? (FirebaseFirestoreException) e
                    : new FirebaseFirestoreException("bad data file: " + e);
        }
    }

    private static Object value(Object v) throws Exception {
        if (v instanceof Integer || v instanceof Long) return ((Number) v).longValue();
        if (v instanceof Number) return ((Number) v).doubleValue();
        if (v instanceof JSONArray) {
            JSONArray a = (JSONArray) v;
            ArrayList<Object> list = new ArrayList<>();
            for (int i = 0; i < a.length(); i++) list.add(value(a.get(i)));
            return list;
        }
        if (v instanceof JSONObject) {
            JSONObject o = (JSONObject) v;
            if (o.has("_timestamp")) return new Timestamp(Date.from(Instant.parse(o.getString("_timestamp"))));
            Map<String, Object> map = new HashMap<>();
            for (Iterator<String> k = o.keys(); k.hasNext(); ) {
                String key = k.next();
                map.put(key, value(o.get(key)));
            }
            return map;
        }
        return v == JSONObject.NULL ? null : v;
    }
}
