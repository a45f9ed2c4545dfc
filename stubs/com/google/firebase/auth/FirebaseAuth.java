// Stand-in for Firebase Auth: signing in with a credential that carries a token signs in a user
// whose id comes from the provider and token, completing the Task on the main looper; auth-state
// listeners are told of each change; signOut signs out. No Firebase service is called.
package com.google.firebase.auth;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.ArrayList;
import java.util.List;

public class FirebaseAuth {

    public interface AuthStateListener {
        void onAuthStateChanged(FirebaseAuth auth);
    }

    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<AuthStateListener> listeners = new ArrayList<>();
    /**
     * Held only in memory, so each process starts signed out, whereas Firebase Auth keeps the
     * signed-in user across app restarts.
     */
    private FirebaseUser currentUser;

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public Task<Object> signInWithCredential(AuthCredential credential) {
        TaskCompletionSource<Object> source = new TaskCompletionSource<>();
        if (TextUtils.isEmpty(credential.token)) {
            source.setException(new IllegalArgumentException("The credential has no token"));
        } else {
            currentUser = new FirebaseUser(credential.provider + ":" + credential.token);
            notifyListeners();
            source.setResult(currentUser);
        }
        return source.getTask();
    }

    public void signOut() {
        currentUser = null;
        notifyListeners();
    }

    public void addAuthStateListener(final AuthStateListener listener) {
        listeners.add(listener);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listeners.contains(listener)) {
                    listener.onAuthStateChanged(FirebaseAuth.this);
                }
            }
        });
    }

    public void removeAuthStateListener(AuthStateListener listener) {
        listeners.remove(listener);
    }

    private void notifyListeners() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (AuthStateListener listener : new ArrayList<>(listeners)) {
                    listener.onAuthStateChanged(FirebaseAuth.this);
                }
            }
        });
    }
}
