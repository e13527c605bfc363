package com.minelix.app.twofa.otp.code.generate.EventItem;

/**
 * Lists the two token kinds, HOTP and TOTP, with no extra state.
 */
public enum TokenType {
    HOTP, TOTP;
}
