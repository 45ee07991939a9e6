// Stand-in for the TapTap sign-in SDK's AccountGlobalError: a sign-in error.
package com.taptap.sdk;

public class AccountGlobalError {

    private final String message;

    AccountGlobalError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
