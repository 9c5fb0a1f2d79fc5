// Stand-in for the cloud sign-in client's user.
package com.google.firebase.auth;

public class FirebaseUser {
    private final String uid, email;

    FirebaseUser(String uid, String email) {
        this.uid = uid;
        this.email = email;
    }

    public String getUid() { return uid; }

    public String getEmail() { return email; }
}
