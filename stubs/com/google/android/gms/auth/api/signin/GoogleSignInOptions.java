// Stand-in for Play services' GoogleSignInOptions: whether an ID token (for which client) and the
// email are asked for.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInOptions {

    /**
     * The default sign-in: the user's id only.
     */
    public static final GoogleSignInOptions e = new GoogleSignInOptions(null, false);

    final String serverClientId;
    final boolean requestEmail;

    private GoogleSignInOptions(String serverClientId, boolean requestEmail) {
        this.serverClientId = serverClientId;
        this.requestEmail = requestEmail;
    }

    public static class Builder {
        private String serverClientId;
        private boolean requestEmail;

        public Builder(GoogleSignInOptions options) {
            serverClientId = options.serverClientId;
            requestEmail = options.requestEmail;
        }

        /**
         * Asks for an ID token for the given server client.
         */
        public Builder a(String serverClientId) {
            this.serverClientId = serverClientId;
            return this;
        }

        /**
         * Asks for the email address.
         */
        public Builder b() {
            requestEmail = true;
            return this;
        }

        /**
         * Builds the options.
         */
        public GoogleSignInOptions d() {
            return new GoogleSignInOptions(serverClientId, requestEmail);
        }
    }
}
