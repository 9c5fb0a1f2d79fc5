// Stand-in for the document database's settings (accepted, without effect on the stand-in).
package com.google.firebase.firestore;

public class FirebaseFirestoreSettings {
    private FirebaseFirestoreSettings() { }

    public static class Builder {
        public Builder setPersistenceEnabled(boolean enabled) { return this; }

        public FirebaseFirestoreSettings build() { return new FirebaseFirestoreSettings(); }
    }
}
