// Stand-in for Google Play services' Drive API (not served by the registries here): only the
// OAuth scope that sign-in asks for.
package com.google.android.gms.drive;

/**
 * Play services types SCOPE_FILE as a Scope, not a String.
 */
public final class Drive {
    /** Access to the files this app created or opened. */
    public static final String SCOPE_FILE = "https://www.googleapis.com/auth/drive.file";

    private Drive() {}
}
