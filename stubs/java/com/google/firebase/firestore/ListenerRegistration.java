// Stand-in for the document database's listener handle.
package com.google.firebase.firestore;

public interface ListenerRegistration {
    void remove();
}
