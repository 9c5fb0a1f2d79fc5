// Stand-in for the document database's document change (the stand-in only reports additions).
package com.google.firebase.firestore;

public class DocumentChange {
    public enum Type { ADDED, MODIFIED, REMOVED }

    private final QueryDocumentSnapshot doc;

    DocumentChange(QueryDocumentSnapshot doc) { this.doc = doc; }

    public Type getType() { return Type.ADDED; }

    public QueryDocumentSnapshot getDocument() { return doc; }
}
