package com.minelix.app.twofa.otp.code.generate.EventItem;

import android.content.Context;

import com.minelix.app.twofa.otp.code.generate.ViewUtils.Token;

/**
 * Callbacks for a token menu, each given the Token; all except onNewHOTPRequested also get its
 * list position, and share and confirmDelete also get a Context.
 */
public interface TokenDataMenuEvent {
    void setHiddenState(Token token, int position, boolean hide);

    void copyToClipboard(Token token, int pos);

    void share(Context context, Token token, int pos);

    void confirmDelete(Context context, Token token, int pos);

    void onNewHOTPRequested(Token token);
}
