/*
 * A checked exception carrying a message and, optionally, the cause that raised it.
 */
package com.minelix.app.twofa.otp.code.generate.ViewUtils;

public class MalformedTokenException extends Exception {

  public MalformedTokenException(String message) {
    super(message);
  }

  public MalformedTokenException(String message, Throwable cause) {
    super(message, cause);
  }
}
