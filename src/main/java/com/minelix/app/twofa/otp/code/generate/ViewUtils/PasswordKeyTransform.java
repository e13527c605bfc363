package com.minelix.app.twofa.otp.code.generate.ViewUtils;

import android.text.method.PasswordTransformationMethod;

/**
 * Masks the secret key of a token shown in edit mode.
 */
public class PasswordKeyTransform extends PasswordTransformationMethod {
}
