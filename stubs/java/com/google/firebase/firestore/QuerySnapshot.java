// Stand-in for the document database's query result: its documents in query order, each also
// reported as an ADDED change (this is always a listener's first event).
package com.google.firebase.firestore;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class QuerySnapshot implements Iterable<QueryDocumentSnapshot> {
    private final List<QueryDocumentSnapshot> docs;

    QuerySnapshot(List<QueryDocumentSnapshot> docs) { this.docs = docs; }

    @Override
    public Iterator<QueryDocumentSnapshot> iterator() { return docs.iterator(); }

    public List<DocumentChange> getDocumentChanges() {
        List<DocumentChange> changes = new ArrayList<>();
        for (QueryDocumentSnapshot d : docs) changes.add(new DocumentChange(d));
        return changes;
    }
}
