// Stand-in for Facebook's AccessToken (not served here).
package com.facebook;

public class AccessToken {
    private final String token;

    public AccessToken(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }

    @Override
    public String toString() {
        return "AccessToken{" + token + "}";
    }
}
