// Stand-in for the document database's collection reference: a query over all its documents.
package com.google.firebase.firestore;

public class CollectionReference extends Query {
    CollectionReference(String path) { super(path); }

    public DocumentReference document(String id) { return new DocumentReference(path + "/" + id); }
}
