// Stand-in for the cloud sign-in client's sign-in result.
package com.google.firebase.auth;

public interface AuthResult {
    FirebaseUser getUser();
}
