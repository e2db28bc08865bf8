// Stand-in for Google Play services' ConnectionResult: why a GoogleApiClient did not connect.
package com.google.android.gms.common;

public class ConnectionResult {
    private final String errorMessage;
    private final boolean resolvable;

    public ConnectionResult(String errorMessage, boolean resolvable) {
        this.errorMessage = errorMessage;
        this.resolvable = resolvable;
    }

    /** True when the user can mend the failure, as by signing in. */
    public boolean hasResolution() {
        return resolvable;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
