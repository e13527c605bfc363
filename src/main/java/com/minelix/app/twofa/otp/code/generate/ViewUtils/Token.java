/*
 * Parses an otpauth URI into an account, computes its one-time codes and writes it back as a URI.
 * The URI constructor checks each part and throws MalformedTokenException on the first bad one.
 * The empty constructor lets Cupboard fill a token from a table row, and the Parcel constructor
 * and writeToParcel move it between components in one fixed field order. getCode and getProgress
 * read the type, secret, algorithm, digits, period and counter, while equals and hashCode compare
 * the account fields only.
 */
package com.minelix.app.twofa.otp.code.generate.ViewUtils;

import android.content.Context;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.minelix.app.twofa.otp.code.generate.AdsLoad.ConstantAds;
import com.minelix.app.twofa.otp.code.generate.AdsLoad.MainApplication;
import com.minelix.app.twofa.otp.code.generate.EventItem.TokenType;

import org.apache.commons.codec.binary.Base32;

import java.io.Serializable;
import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;
import java.util.Locale;
import java.util.Objects;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import nl.qbusict.cupboard.annotation.Column;

/**
 * One account, stored by Cupboard in the Token table and written as an otpauth URI:
 * otpauth://totp/issuer:label?secret=BASE32&icon=..&algorithm=sha1&digits=6&issuer=..&period=30
 * (hotp carries counter= instead of period=). Codes follow RFC 4226 and RFC 6238.
 */
public class Token implements Parcelable, Serializable {
    private static final long serialVersionUID = 1L;

    @Column("_id")
    private Long _id;
    @Column("label")
    public String mLabel;
    /** The issuer prefix of the URI path. */
    @Column("issuer_ext")
    public String mIssuerExt;
    /** The issuer= query parameter. */
    @Column("issuer_int")
    public String mIssuerInt;
    @Column("hidden")
    private boolean hidden;
    @Column("sortOrder")
    private int sortOrder;
    /**
     * Seconds per TOTP step; the URI constructor accepts only 1 or more.
     */
    public int mPeriod;
    private TokenType mType;
    private String mAlgorithm;
    private int mDigits;
    private long mCounter;
    /**
     * Base32 text, upper case and without whitespace.
     */
    private String mSecret;
    private String mStrIcon;

    public Token() {
    }

    /**
     * Any missing or bad part throws MalformedTokenException before the parts after it are read.
     */
    public Token(String uri) throws MalformedTokenException {
        if (uri == null) {
            throw new MalformedTokenException("No URI");
        }
        Uri u = Uri.parse(uri.trim());
        if (!"otpauth".equalsIgnoreCase(u.getScheme())) {
            throw new MalformedTokenException("Invalid scheme");
        }
        try {
            // The authority is the type name in any case, so totp and TOTP both parse;
            // String.valueOf keeps a missing authority from throwing NullPointerException at
            // toUpperCase.
            mType = TokenType.valueOf(String.valueOf(u.getAuthority()).toUpperCase(Locale.US));
        } catch (IllegalArgumentException e) {
            throw new MalformedTokenException("Invalid type", e);
        }

        // The path is "issuer:label" or "label"; the colon may also come url-encoded.
        String path = u.getEncodedPath() == null ? "" : u.getEncodedPath().replaceFirst("^/", "");
        // Only when the path has no literal colon is the first %3A, in either case, turned into
        // one, so "Shop%3Aann" becomes "Shop:ann".
        if (path.indexOf(':') < 0) {
            path = path.replaceFirst("(?i)%3A", ":");
        }
        int colon = path.indexOf(':');
        // With no colon, colon is -1: there is no path issuer, and substring(0) below takes the
        // whole path as the label.
        mIssuerExt = colon < 0 ? null : Uri.decode(path.substring(0, colon));
        mLabel = Uri.decode(path.substring(colon + 1)).trim();
        mIssuerInt = u.getQueryParameter("issuer");
        mStrIcon = u.getQueryParameter("icon");

        String secret = u.getQueryParameter("secret");
        if (secret == null) {
            throw new MalformedTokenException("No secret");
        }
        // A secret pasted as "ab cd ef" is kept as "ABCDEF".
        mSecret = secret.replaceAll("\\s", "").toUpperCase(Locale.US);
        if (new Base32().decode(mSecret).length == 0) {
            throw new MalformedTokenException("Invalid secret");
        }

        String algorithm = u.getQueryParameter("algorithm");
        mAlgorithm = algorithm == null ? "SHA1" : algorithm.toUpperCase(Locale.US);
        // Only SHA1, SHA256 and SHA512 pass, which getCode turns into Mac names such as
        // HmacSHA256.
        if (!mAlgorithm.matches("SHA(1|256|512)")) {
            throw new MalformedTokenException("Invalid algorithm");
        }
        try {
            mDigits = Integer.parseInt(param(u, "digits", "6"));
            mPeriod = Integer.parseInt(param(u, "period", "30"));
            mCounter = Long.parseLong(param(u, "counter", "0"));
        } catch (NumberFormatException e) {
            throw new MalformedTokenException("Invalid number", e);
        }
        // A period of at least 1 keeps the divisions by the period in getCode and getProgress from
        // dividing by zero; the counter is not range-checked.
        if (mDigits < 6 || mDigits > 8 || mPeriod < 1) {
            throw new MalformedTokenException("Invalid digits or period");
        }

        // A token takes the current value of the order counter, which PrimaryScreen advances when
        // it stores a new token, so it sorts after every stored token. An edit does not advance it.
        sortOrder = MainApplication.getInstance().getSharedPreferences(ConstantAds.PREFS_NAME, Context.MODE_PRIVATE)
                .getInt(ConstantAds.PREF_KEY_TOKEN_COUNT, 0);
    }

    private static String param(Uri uri, String name, String def) {
        String value = uri.getQueryParameter(name);
        // A present but blank value becomes "" and fails parsing, so "digits=" counts as an
        // invalid number, not as the default.
        return value == null ? def : value.trim();
    }

    protected Token(Parcel in) {
        // readValue carries a null id, as for a token not yet stored; the reads must stay in the
        // same order as the writes in writeToParcel.
        _id = (Long) in.readValue(Long.class.getClassLoader());
        mLabel = in.readString();
        mIssuerExt = in.readString();
        mIssuerInt = in.readString();
        hidden = in.readByte() != 0;
        sortOrder = in.readInt();
        mPeriod = in.readInt();
        mType = TokenType.valueOf(in.readString());
        mAlgorithm = in.readString();
        mDigits = in.readInt();
        mCounter = in.readLong();
        mSecret = in.readString();
        mStrIcon = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the reads in the Parcel constructor field for field; the type
        // goes as its enum name.
        dest.writeValue(_id);
        dest.writeString(mLabel);
        dest.writeString(mIssuerExt);
        dest.writeString(mIssuerInt);
        dest.writeByte((byte) (hidden ? 1 : 0));
        dest.writeInt(sortOrder);
        dest.writeInt(mPeriod);
        dest.writeString(mType.name());
        dest.writeString(mAlgorithm);
        dest.writeInt(mDigits);
        dest.writeLong(mCounter);
        dest.writeString(mSecret);
        dest.writeString(mStrIcon);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Token> CREATOR = new Creator<Token>() {
        @Override
        public Token createFromParcel(Parcel in) {
            return new Token(in);
        }

        @Override
        public Token[] newArray(int size) {
            return new Token[size];
        }
    };

    public Long getDatabaseId() {
        return _id;
    }

    public void setDatabaseId(Long id) {
        _id = id;
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public String getStrIcon() {
        return mStrIcon;
    }

    public String getLabel() {
        return mLabel;
    }

    /**
     * The path issuer, else the issuer= parameter, else "" (callers then show the label).
     */
    public String getIssuer() {
        if (mIssuerExt != null) {
            return mIssuerExt;
        }
        return mIssuerInt != null ? mIssuerInt : "";
    }

    public TokenType getType() {
        return mType;
    }

    public int getIntervalSec() {
        return mPeriod;
    }

    public String getSecret() {
        return mSecret;
    }

    public int getDigits() {
        return mDigits;
    }

    /**
     * HOTP only: moves to the next code.
     */
    public void increaseCounter() {
        mCounter++;
    }

    /**
     * Time through the current TOTP period on a 0..1000 scale; 0 for HOTP.
     */
    public int getProgress() {
        if (mType != TokenType.TOTP) {
            return 0;
        }
        long period = mPeriod * 1000L;
        // Multiplying before dividing keeps the fraction: with a 30 s period, a time 15,000 ms
        // into the current step gives 15000 * 1000 / 30000 = 500, halfway.
        return (int) (System.currentTimeMillis() % period * 1000 / period);
    }

    /**
     * The current code: the time step's code for TOTP, the current counter's code for HOTP.
     */
    public String getCode() {
        // The TOTP counter is the number of whole periods since the epoch: 59 s with a 30 s period
        // gives step 1.
        long counter = mType == TokenType.TOTP ? System.currentTimeMillis() / 1000 / mPeriod : mCounter;
        try {
            Mac mac = Mac.getInstance("Hmac" + mAlgorithm);
            mac.init(new SecretKeySpec(new Base32().decode(mSecret), "Hmac" + mAlgorithm));
            // ByteBuffer writes the counter as 8 big-endian bytes, which form the HMAC input.
            byte[] hash = mac.doFinal(ByteBuffer.allocate(8).putLong(counter).array());
            // Dynamic truncation (RFC 4226 5.3).
            int offset = hash[hash.length - 1] & 0xf;
            // The low 4 bits of the last byte pick an offset from 0 to 15, and the 4 bytes from
            // there form a number with its top bit cleared, so it is never negative.
            int binary = (hash[offset] & 0x7f) << 24 | (hash[offset + 1] & 0xff) << 16
                    | (hash[offset + 2] & 0xff) << 8 | (hash[offset + 3] & 0xff);
            // The number is cut to its last mDigits digits and zero-padded: with 6 digits, 1234567
            // gives "234567" and 42 gives "000042".
            return String.format(Locale.US, "%0" + mDigits + "d", binary % (int) Math.pow(10, mDigits));
        } catch (GeneralSecurityException e) {
            // Callers get null when the Mac can't be created or initialised.
            return null;
        }
    }

    /**
     * With full false, parameters that hold their default value (sha1, 6 digits, 30 s) are left
     * out, which keeps the shown QR code small; both forms parse back to an equal token.
     */
    public Uri toUri(boolean full) {
        // The issuer and colon are written only when there is a path issuer; both parts are
        // percent-encoded.
        String path = "/" + (mIssuerExt != null ? Uri.encode(mIssuerExt) + ":" : "") + Uri.encode(mLabel);
        Uri.Builder builder = new Uri.Builder().scheme("otpauth")
                .authority(mType.name().toLowerCase(Locale.US))
                .encodedPath(path)
                .appendQueryParameter("secret", mSecret);
        if (mStrIcon != null) {
            builder.appendQueryParameter("icon", mStrIcon);
        }
        if (full || !mAlgorithm.equals("SHA1")) {
            builder.appendQueryParameter("algorithm", mAlgorithm.toLowerCase(Locale.US));
        }
        if (full || mDigits != 6) {
            builder.appendQueryParameter("digits", String.valueOf(mDigits));
        }
        if (mIssuerInt != null) {
            builder.appendQueryParameter("issuer", mIssuerInt);
        }
        if (full || mPeriod != 30) {
            builder.appendQueryParameter("period", String.valueOf(mPeriod));
        }
        // HOTP always carries its counter, even at 0, unlike the parameters that fall back to
        // defaults.
        if (mType == TokenType.HOTP) {
            builder.appendQueryParameter("counter", String.valueOf(mCounter));
        }
        return builder.build();
    }

    @Override
    public String toString() {
        return toUri(true).toString();
    }

    /**
     * Equal when the account is the same; the database id, order, hidden flag and HOTP counter
     * are left out, so a scanned copy of a stored token counts as a duplicate.
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Token)) {
            return false;
        }
        Token t = (Token) o;
        return mType == t.mType && mDigits == t.mDigits && mPeriod == t.mPeriod
                && CompareKeyUtil.equals(mAlgorithm, t.mAlgorithm)
                && CompareKeyUtil.equals(mSecret, t.mSecret)
                && CompareKeyUtil.equals(mLabel, t.mLabel)
                && CompareKeyUtil.equals(mIssuerExt, t.mIssuerExt)
                && CompareKeyUtil.equals(mIssuerInt, t.mIssuerInt)
                && CompareKeyUtil.equals(mStrIcon, t.mStrIcon);
    }

    @Override
    public int hashCode() {
        // Uses the same nine fields that equals compares.
        return Objects.hash(mType, mAlgorithm, mDigits, mPeriod, mSecret, mLabel, mIssuerExt, mIssuerInt, mStrIcon);
    }
}
