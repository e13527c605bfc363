package com.minelix.app.twofa.otp.code.generate.ViewUtils;

/**
 * Bus event carrying an otpauth URI to store. Tid is the database id of the token being edited,
 * or -1 for a new token.
 */
public class TokenEvent {
    public String Turi;
    public long Tid = -1;

    public TokenEvent(String uri) {
        this.Turi = uri;
    }

    public TokenEvent(String uri, Long id) {
        this.Turi = uri;
        this.Tid = id;
    }
}
