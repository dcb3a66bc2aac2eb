// Stand-in for the Facebook SDK's sign-in service, which can't be had here (see README).
package com.facebook;

public class AccessToken {
    private final String token;

    public AccessToken(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
