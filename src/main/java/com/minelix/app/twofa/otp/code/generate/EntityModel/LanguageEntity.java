/*
 * Pairs an int icon value with a language's display name and code. The fields are public, so code
 * can read or change them without the getters.
 */
package com.minelix.app.twofa.otp.code.generate.EntityModel;

public class LanguageEntity {
    public int LanguageIcon;
    public String LanguageName;
    public String LanguageCode;

    public LanguageEntity(int LanguageIcon, String LanguageName, String LanguageCode) {
        this.LanguageIcon = LanguageIcon;
        this.LanguageName = LanguageName;
        this.LanguageCode = LanguageCode;
    }

    public String getLanguageCode() {
        return LanguageCode;
    }

    public int getLanguageIcon() {
        return LanguageIcon;
    }

    public String getLanguageName() {
        return LanguageName;
    }
}
