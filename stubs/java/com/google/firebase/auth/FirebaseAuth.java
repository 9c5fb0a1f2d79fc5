// Stand-in for the cloud sign-in client: email/password accounts ("accounts": [{"email",
// "password","uid"}]) from the document store's data file. The signed-in user is kept for the
// life of the process.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.firestore.FirebaseFirestore;

import org.json.JSONArray;
import org.json.JSONObject;

public class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();
    private FirebaseUser user;

    public static FirebaseAuth getInstance() { return INSTANCE; }

    public FirebaseUser getCurrentUser() { return user; }

    public void signOut() { user = null; }

    /**
     * Returns an already completed Task with plain Exception failures and matches the email
     * ignoring case, unlike the library client, which completes later and fails with
     * FirebaseAuth-specific exceptions.
     */
    public Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        try {
            JSONArray accounts = FirebaseFirestore.dataFile().optJSONArray("accounts");
            for (int i = 0; accounts != null && i < accounts.length(); i++) {
                JSONObject a = accounts.getJSONObject(i);
                if (a.getString("email").equalsIgnoreCase(email)) {
                    if (!a.getString("password").equals(password))
                        return Tasks.forException(new Exception("The password is invalid"));
                    FirebaseUser u = user = new FirebaseUser(a.getString("uid"), a.getString("email"));
                    return Tasks.forResult(() -> u);
                }
            }
            return Tasks.forException(new Exception("There is no user record for " + email));
        } catch (Exception e) {
            return Tasks.forException(e);
        }
    }
}
