/*
 * Checks the Token class against otpauth URIs: what a URI parses to, which URIs are refused with
 * MalformedTokenException, that toString writes a URI which parses back to an equal token, and
 * that codes match the HOTP and TOTP test vectors. Secrets are made from ASCII strings by Base32
 * encoding without padding. Equality is shown to ignore per-row state (database id, sort order,
 * hidden flag, counter), while that state still survives a Parcel and Java serialization.
 */
package com.minelix.app.twofa.otp.code.generate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import com.minelix.app.twofa.otp.code.generate.ViewUtils.MalformedTokenException;
import com.minelix.app.twofa.otp.code.generate.ViewUtils.Token;

import org.apache.commons.codec.binary.Base32;
import org.apache.commons.lang3.SerializationUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The otpauth token: parsing, writing, equality and the RFC 4226/6238 codes. */
@RunWith(RobolectricTestRunner.class)
public class TokenTest {
    private static final String KEY = "1234567890";

    private static String base32(String ascii) {
        // Drops the '=' padding: the 32-byte key, for example, encodes to 52 characters plus 4
        // '=', and only the 52 reach the URI.
        return new Base32().encodeAsString(ascii.getBytes()).replace("=", "");
    }

    @Test
    public void hotpCodesFollowRfc4226() throws Exception {
        Token token = new Token("otpauth://hotp/a?secret=" + base32(KEY + KEY));
        // Ten codes for counters 0 to 9: each pass reads the code, then increaseCounter moves to
        // the next counter; a counter token reports no progress.
        for (String code : "755224 287082 359152 969429 338314 254676 287922 162583 399871 520489".split(" ")) {
            assertEquals(code, token.getCode());
            token.increaseCounter();
        }
        assertEquals(0, token.getProgress());
    }

    /** RFC 6238's vectors are HOTP at the time step T/30; the live code is checked against the clock. */
    @Test
    public void totpCodesFollowRfc6238() throws Exception {
        // KEY twice is the 20-byte SHA-1 key; three copies plus "12" make 32 bytes for SHA-256,
        // and six copies plus "1234" make 64 bytes for SHA-512.
        String[] secrets = {base32(KEY + KEY), base32(KEY + KEY + KEY + "12"), base32(KEY + KEY + KEY + KEY + KEY + KEY + "1234")};
        String[] algorithms = {"sha1", "SHA256", "sha512"};
        long[] times = {59L, 1111111109L, 1111111111L, 1234567890L, 2000000000L, 20000000000L};
        String[] codes = ("94287082 46119246 90693936 07081804 68084774 25091201 14050471 67062674 99943326 "
                + "89005924 91819424 93441116 69279037 90698825 38618901 65353130 77737706 47863826").split(" ");
        // Codes run three algorithms per time, so i/3 picks the time and i%3 the algorithm and
        // key: for i=4, SHA256 at 1111111109 s uses counter 1111111109/30 = 37037036 and must give
        // 68084774. Mixed-case algorithm names are accepted, and 07081804 shows leading zeros
        // kept.
        for (int i = 0; i < codes.length; i++) {
            assertEquals(codes[i], new Token("otpauth://hotp/a?digits=8&algorithm=" + algorithms[i % 3]
                    + "&counter=" + times[i / 3] / 30 + "&secret=" + secrets[i % 3]).getCode());
        }
        Token totp = new Token("otpauth://totp/a?period=20&secret=" + secrets[0]);
        long before;
        long after;
        String code;
        int progress;
        // Repeats until both clock reads fall in the same 20 s step, so the code read belongs to
        // the known counter before/20000.
        do {
            before = System.currentTimeMillis();
            code = totp.getCode();
            progress = totp.getProgress();
            after = System.currentTimeMillis();
        } while (before / 20000 != after / 20000);
        assertEquals(new Token("otpauth://hotp/a?counter=" + before / 20000 + "&secret=" + secrets[0]).getCode(), code);
        // Progress counts thousandths of the period: 5000 ms into a 20 s step gives 5000/20 = 250,
        // and it must lie between the values at the two clock reads.
        assertTrue(progress >= before % 20000 / 20 && progress <= after % 20000 / 20);
    }

    @Test
    public void parsesIssuerLabelAndParameters() throws Exception {
        // The issuer comes from the label's prefix, URL-decoded, while the issuer parameter is
        // kept apart in mIssuerInt; the secret is upper-cased and its space dropped, and an
        // encoded colon %3A below still splits issuer from account.
        Token token = new Token("otpauth://totp/ACME%20Co:john%40example.com?secret=jbsw y3dp&issuer=ACME&icon=icons/google.svg&algorithm=sha256&digits=8&period=60");
        assertEquals("ACME Co", token.getIssuer());
        assertEquals("ACME", token.mIssuerInt);
        assertEquals("john@example.com", token.getLabel());
        assertEquals("JBSWY3DP", token.getSecret());
        assertEquals("icons/google.svg", token.getStrIcon());
        assertEquals(8, token.getDigits());
        assertEquals(60, token.getIntervalSec());
        Token encodedColon = new Token("otpauth://totp/Shop%3Abob?secret=JBSWY3DP");
        assertEquals("Shop", encodedColon.getIssuer());
        assertEquals("bob", encodedColon.getLabel());
        // Without a label prefix mIssuerExt stays null and getIssuer falls back to the issuer
        // parameter; with neither, the issuer is the empty string.
        Token bare = new Token("otpauth://totp/bob?secret=JBSWY3DP&issuer=Shop");
        assertNull(bare.mIssuerExt);
        assertEquals("Shop", bare.getIssuer());
        assertEquals(6, bare.getDigits());
        assertEquals(30, bare.getIntervalSec());
        assertEquals("", new Token("otpauth://totp/bob?secret=JBSWY3DP").getIssuer());
    }

    @Test
    public void rejectsMalformedUris() {
        String ok = "otpauth://totp/a?secret=JBSWY3DP";
        // Each entry breaks one rule: null, another scheme, an unknown type, no secret, a
        // non-Base32 secret, an unknown algorithm, 5, 9 or non-numeric digits, a zero period, a
        // non-numeric counter. The URI is the assertThrows message, naming a failing case.
        String[] bad = {null, "http://totp/a?secret=JBSWY3DP", "otpauth://motp/a?secret=JBSWY3DP", "otpauth://totp/a",
                "otpauth://totp/a?secret=1189", ok + "&algorithm=md5", ok + "&digits=5", ok + "&digits=9",
                ok + "&digits=six", ok + "&period=0", "otpauth://hotp/a?secret=JBSWY3DP&counter=x"};
        for (String uri : bad) {
            assertThrows(uri, MalformedTokenException.class, () -> new Token(uri));
        }
    }

    @Test
    public void writesUrisThatParseBackEqual() throws Exception {
        Token hotp = new Token("otpauth://hotp/Bank:me?secret=JBSWY3DP&issuer=Bank&counter=5&digits=8&icon=icons/amazon.svg");
        assertEquals(hotp, new Token(hotp.toString()));
        assertEquals(hotp.getCode(), new Token(hotp.toString()).getCode());
        Token totp = new Token("otpauth://totp/My%20Shop:me?secret=JBSWY3DP");
        // toUri(false) writes only the parts given, keeping the label's %20, while toString also
        // writes the defaulted algorithm, digits and period.
        assertEquals("otpauth://totp/My%20Shop:me?secret=JBSWY3DP", totp.toUri(false).toString());
        assertTrue(totp.toString().contains("algorithm=sha1&digits=6&period=30"));
        assertEquals(totp, new Token(totp.toString()));
    }

    @Test
    public void equalsTheAccountNotTheRowAndSurvivesParcelAndSerialization() throws Exception {
        String uri = "otpauth://hotp/Bank:me?secret=JBSWY3DP&issuer=Bank&icon=icons/amazon.svg";
        Token stored = new Token(uri);
        stored.setDatabaseId(7L);
        stored.setSortOrder(3);
        stored.setHidden(true);
        stored.increaseCounter();
        assertEquals(stored, new Token(uri));
        assertEquals(stored.hashCode(), new Token(uri).hashCode());
        // Each variant changes one of label, issuer parameter, icon, type or digits, and each must
        // make the tokens unequal.
        for (String other : new String[]{uri.replace("me?", "you?"), uri.replace("issuer=Bank", "issuer=Co"),
                uri.replace("amazon", "google"), uri.replace("hotp", "totp"), uri + "&digits=8"}) {
            assertNotEquals(stored, new Token(other));
        }

        Parcel parcel = Parcel.obtain();
        stored.writeToParcel(parcel, 0);
        // The parcel is rewound so createFromParcel reads from the start of what was written, not
        // from its end.
        parcel.setDataPosition(0);
        for (Token copy : new Token[]{Token.CREATOR.createFromParcel(parcel), SerializationUtils.clone(stored)}) {
            assertEquals(stored, copy);
            assertEquals(Long.valueOf(7), copy.getDatabaseId());
            assertEquals(3, copy.getSortOrder());
            assertTrue(copy.isHidden());
            assertEquals(stored.getCode(), copy.getCode());
        }
    }
}
