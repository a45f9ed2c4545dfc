// Stand-in for Firebase Auth's FirebaseUser.
package com.google.firebase.auth;

public class FirebaseUser {

    private final String uid;

    FirebaseUser(String uid) {
        this.uid = uid;
    }

    /**
     * The user's id.
     */
    public String d() {
        return uid;
    }
}
