package com.minelix.app.twofa.otp.code.generate.ViewUtils;

import android.content.Context;

/**
 * Keeps the Base64 AES key that EncryptionHelper uses for website passwords, in the app's
 * private preferences. Saved passwords cannot be decrypted without it.
 */
public class WebNoteHandler {

    private static final String PREF_NAME = "WebNotePref";
    private static final String KEY_MASTER = "masterKey";

    /**
     * Returns null when no key is stored yet.
     */
    public static String getMasterKey(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getString(KEY_MASTER, null);
    }

    public static void setMasterKey(Context context, String base64Key) {
        // commit writes at once: a key lost before it reaches disk would leave every saved
        // password unreadable.
        context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit().putString(KEY_MASTER, base64Key).commit();
    }
}
