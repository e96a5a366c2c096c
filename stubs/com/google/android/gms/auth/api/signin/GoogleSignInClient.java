// Stand-in for Google Play services' sign-in client (not served by the registries here).
// It keeps the context and options it was built from; nothing signs in.
package com.google.android.gms.auth.api.signin;

import android.content.Context;

public class GoogleSignInClient {
    private final Context context;
    private final GoogleSignInOptions options;

    GoogleSignInClient(Context context, GoogleSignInOptions options) {
        this.context = context;
        this.options = options;
    }

    public Context getContext() {
        return context;
    }

    public GoogleSignInOptions getOptions() {
        return options;
    }
}
