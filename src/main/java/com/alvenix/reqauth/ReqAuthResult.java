/*
 * Holds the authToken of an auth reply; toString prints the token in full.
 */
package com.alvenix.reqauth;

public class ReqAuthResult {
    private String authToken;

    public String getAuthToken() { return authToken; }

    @Override
    public String toString() {
        return "ReqAuthResult{authToken=" + authToken + "}";
    }
}
