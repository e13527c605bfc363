package com.minelix.app.twofa.otp.code.generate.EventItem;

/**
 * One callback that receives a flag for whether hidden tokens should be shown.
 */
public interface TokenHideOperationInterFace {

    void onToggleHiddenItems(Boolean unHideTokens);
}
