// Stand-in for the document database's document snapshot: id and fields (null when missing).
package com.google.firebase.firestore;

import java.util.Map;

public class DocumentSnapshot {
    private final String id;
    private final Map<String, Object> data;

    DocumentSnapshot(String id, Map<String, Object> data) {
        this.id = id;
        this.data = data;
    }

    public String getId() { return id; }

    public boolean exists() { return data != null; }

    public Map<String, Object> getData() { return data; }

    /**
     * Unlike the real client, dotted names don't reach nested fields here.
     */
    public String getString(String field) { return data == null ? null : (String) data.get(field); }

    public Boolean getBoolean(String field) { return data == null ? null : (Boolean) data.get(field); }
}
