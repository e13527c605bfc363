package com.minelix.app.twofa.otp.code.generate.EventItem;

import com.minelix.app.twofa.otp.code.generate.ViewUtils.Token;

/**
 * Three callbacks, each handed one Token, for storing, sharing and removing token data.
 */
public interface TokenOptionEvent {
    void StoreTokenData(Token tokenData);

  void ShareTokenData(Token tokenData);

  void RemoveTokenData(Token tokenData);

}
