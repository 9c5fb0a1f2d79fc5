// Stand-in for the document database's document reference: one-shot reads as completed Tasks and
// a snapshot listener whose first event comes on the main looper.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;

public class DocumentReference {
    private final String path;

    DocumentReference(String path) { this.path = path; }

    public CollectionReference collection(String id) { return new CollectionReference(path + "/" + id); }

    private DocumentSnapshot read() throws FirebaseFirestoreException {
        return new DocumentSnapshot(path.substring(path.lastIndexOf('/') + 1), FirebaseFirestore.documents().get(path));
    }

    public Task<DocumentSnapshot> get() { return FirebaseFirestore.task(this::read); }

    public ListenerRegistration addSnapshotListener(EventListener<DocumentSnapshot> listener) {
        return FirebaseFirestore.listen(this::read, listener);
    }
}
