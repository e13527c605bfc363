package com.minelix.app.twofa.otp.code.generate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import com.minelix.app.twofa.otp.code.generate.EventItem.TokenType;
import com.minelix.app.twofa.otp.code.generate.ViewUtils.MalformedTokenException;
import com.minelix.app.twofa.otp.code.generate.ViewUtils.Token;

import org.apache.commons.codec.binary.Base32;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.charset.StandardCharsets;

/** Rules of the otpauth token: parsing, writing, equality, RFC 4226/6238 codes. */
@RunWith(RobolectricTestRunner.class)
public class TokenTest {

    private static String base32(String ascii) {
        return new Base32().encodeAsString(ascii.getBytes(StandardCharsets.US_ASCII)).replace("=", "");
    }

    @Test
    public void hotpCodesFollowRfc4226() throws Exception {
        String[] expected = {"755224", "287082", "359152", "969429", "338314",
                "254676", "287922", "162583", "399871", "520489"};
        Token token = new Token("otpauth://hotp/test?secret=" + base32("12345678901234567890"));
        for (String code : expected) {
            assertEquals(code, token.getCode());
            assertEquals(0, token.getProgress());
            token.increaseCounter();
        }
        assertEquals("520489", new Token("otpauth://hotp/test?counter=9&secret=" + base32("12345678901234567890")).getCode());
    }

    /** RFC 6238 is HOTP over the time step: each vector is checked at its step, then TOTP against the clock. */
    @Test
    public void totpCodesFollowRfc6238() throws Exception {
        String seed = "1234567890";
        String[] secrets = {base32(seed + seed), base32(seed + seed + seed + "12"),
                base32(seed + seed + seed + seed + seed + seed + "1234")};
        String[] algorithms = {"sha1", "SHA256", "sha512"};
        long[] times = {59L, 1111111109L, 1111111111L, 1234567890L, 2000000000L, 20000000000L};
        String[][] codes = {
                {"94287082", "46119246", "90693936"}, {"07081804", "68084774", "25091201"},
                {"14050471", "67062674", "99943326"}, {"89005924", "91819424", "93441116"},
                {"69279037", "90698825", "38618901"}, {"65353130", "77737706", "47863826"}};
        for (int i = 0; i < times.length; i++) {
            for (int a = 0; a < 3; a++) {
                Token step = new Token("otpauth://hotp/a?digits=8&algorithm=" + algorithms[a]
                        + "&counter=" + times[i] / 30 + "&secret=" + secrets[a]);
                assertEquals(codes[i][a], step.getCode());
            }
        }

        Token totp = new Token("otpauth://totp/a?period=20&secret=" + secrets[0]);
        String code;
        long before;
        long after;
        int progress;
        do {
            before = System.currentTimeMillis();
            code = totp.getCode();
            progress = totp.getProgress();
            after = System.currentTimeMillis();
        } while (before / 20000 != after / 20000);
        assertEquals(new Token("otpauth://hotp/a?counter=" + before / 20000 + "&secret=" + secrets[0]).getCode(), code);
        assertTrue(progress >= before % 20000 / 20 && progress <= after % 20000 / 20);
    }

    @Test
    public void parsesIssuerLabelAndParameters() throws Exception {
        Token token = new Token("otpauth://totp/ACME%20Co:john%40example.com?secret=jbsw y3dp&issuer=ACME&icon=icons/google.svg&algorithm=sha256&digits=8&period=60");
        assertEquals("ACME Co", token.mIssuerExt);
        assertEquals("ACME", token.mIssuerInt);
        assertEquals("john@example.com", token.getLabel());
        assertEquals("ACME Co", token.getIssuer());
        assertEquals("JBSWY3DP", token.getSecret());
        assertEquals("icons/google.svg", token.getStrIcon());
        assertEquals(8, token.getDigits());
        assertEquals(60, token.getIntervalSec());
        assertEquals(TokenType.TOTP, token.getType());

        Token encodedColon = new Token("otpauth://totp/Shop%3Abob?secret=JBSWY3DP");
        assertEquals("Shop", encodedColon.getIssuer());
        assertEquals("bob", encodedColon.getLabel());

        Token bare = new Token("otpauth://totp/bob?secret=JBSWY3DP&issuer=Shop");
        assertNull(bare.mIssuerExt);
        assertEquals("Shop", bare.getIssuer());
        assertEquals(6, bare.getDigits());
        assertEquals(30, bare.getIntervalSec());
        assertEquals("", new Token("otpauth://totp/bob?secret=JBSWY3DP").getIssuer());
    }

    @Test
    public void rejectsMalformedUris() {
        String[] bad = {null, "http://totp/a?secret=JBSWY3DP", "otpauth://motp/a?secret=JBSWY3DP",
                "otpauth://totp/a", "otpauth://totp/a?secret=1189", "otpauth://totp/a?secret=JBSWY3DP&algorithm=md5",
                "otpauth://totp/a?secret=JBSWY3DP&digits=5", "otpauth://totp/a?secret=JBSWY3DP&digits=9",
                "otpauth://totp/a?secret=JBSWY3DP&digits=six", "otpauth://totp/a?secret=JBSWY3DP&period=0",
                "otpauth://hotp/a?secret=JBSWY3DP&counter=x"};
        for (String uri : bad) {
            assertThrows(uri, MalformedTokenException.class, () -> new Token(uri));
        }
    }

    @Test
    public void writesUrisThatParseBackEqual() throws Exception {
        Token hotp = new Token("otpauth://hotp/Bank:me?secret=JBSWY3DP&issuer=Bank&counter=5&digits=8&icon=icons/amazon.svg");
        Token parsed = new Token(hotp.toString());
        assertEquals(hotp, parsed);
        assertEquals(hotp.getCode(), parsed.getCode());
        assertTrue(hotp.toString().contains("algorithm=sha1"));

        Token totp = new Token("otpauth://totp/My%20Shop:me?secret=JBSWY3DP");
        String small = totp.toUri(false).toString();
        assertEquals("otpauth://totp/My%20Shop:me?secret=JBSWY3DP", small);
        assertEquals(totp, new Token(small));
        assertEquals(totp, new Token(totp.toString()));
    }

    @Test
    public void equalityIsTheAccountNotTheRow() throws Exception {
        String uri = "otpauth://hotp/Bank:me?secret=JBSWY3DP&issuer=Bank&icon=icons/amazon.svg";
        Token stored = new Token(uri);
        stored.setDatabaseId(7L);
        stored.setSortOrder(3);
        stored.setHidden(true);
        stored.increaseCounter();
        Token scanned = new Token(uri);
        assertEquals(stored, scanned);
        assertEquals(stored.hashCode(), scanned.hashCode());
        assertNotEquals(stored, new Token(uri.replace("me?", "you?")));
        assertNotEquals(stored, new Token(uri.replace("issuer=Bank", "issuer=Other")));
        assertNotEquals(stored, new Token(uri.replace("amazon", "google")));
        assertNotEquals(stored, new Token(uri.replace("hotp", "totp")));
        assertNotEquals(stored, new Token(uri + "&digits=8"));
        assertFalse(stored.equals(uri));
    }

    @Test
    public void survivesParcelAndSerialization() throws Exception {
        Token token = new Token("otpauth://hotp/Bank:me?secret=JBSWY3DP&issuer=Bank&counter=4");
        token.setDatabaseId(9L);
        token.setSortOrder(2);
        token.setHidden(true);

        Parcel parcel = Parcel.obtain();
        token.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Token fromParcel = Token.CREATOR.createFromParcel(parcel);

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        new ObjectOutputStream(bytes).writeObject(token);
        Token fromStream = (Token) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();

        for (Token copy : new Token[]{fromParcel, fromStream}) {
            assertEquals(token, copy);
            assertEquals(Long.valueOf(9), copy.getDatabaseId());
            assertEquals(2, copy.getSortOrder());
            assertTrue(copy.isHidden());
            assertEquals(token.getCode(), copy.getCode());
        }
    }
}
