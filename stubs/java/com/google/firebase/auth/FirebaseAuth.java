// Stand-in for Firebase Authentication (not served here): it keeps the codes that
// PhoneAuthProvider.verifyPhoneNumber sent, and signs in when a credential's code matches.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FirebaseAuth {
    private static FirebaseAuth instancia;
    final Map<String, String> codigos = new ConcurrentHashMap<>();

    public static synchronized FirebaseAuth getInstance() {
        if (instancia == null) {
            instancia = new FirebaseAuth();
        }
        return instancia;
    }

    public Task<Void> signInWithCredential(PhoneAuthCredential credential) {
        String code = codigos.get(credential.verificationId);
        if (code != null && code.equals(credential.code)) {
            return Tasks.forResult(null);
        }
        return Tasks.forException(new FirebaseAuthInvalidCredentialsException("The verification code is invalid."));
    }
}
