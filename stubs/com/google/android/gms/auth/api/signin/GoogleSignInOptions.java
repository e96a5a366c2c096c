// Stand-in for Google Play services' sign-in options (not served by the registries here).
// It only records what was asked for; nothing signs in.
package com.google.android.gms.auth.api.signin;

import java.util.ArrayList;
import java.util.List;

public class GoogleSignInOptions {
    /**
     * Play services' default also asks for the user's id and basic profile; this one holds no
     * scopes.
     */
    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions(null, new ArrayList<>());

    private final String serverClientId;
    private final List<String> scopes;

    private GoogleSignInOptions(String serverClientId, List<String> scopes) {
        this.serverClientId = serverClientId;
        this.scopes = scopes;
    }

    /** The web client id an ID token was requested for, or null when none was. */
    public String getServerClientId() {
        return serverClientId;
    }

    public List<String> getScopes() {
        return new ArrayList<>(scopes);
    }

    public static final class Builder {
        private String serverClientId;
        private final List<String> scopes;

        public Builder(GoogleSignInOptions options) {
            serverClientId = options.serverClientId;
            scopes = new ArrayList<>(options.scopes);
        }

        public Builder requestIdToken(String serverClientId) {
            this.serverClientId = serverClientId;
            return this;
        }

        public Builder requestScopes(String scope) {
            scopes.add(scope);
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(serverClientId, scopes);
        }
    }
}
