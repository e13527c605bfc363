/*
 * Runs one camera decode at a time: decodeSingle delivers a single result to scanCallback, which
 * hands its text to onScanText. onScanText either returns an otpauth URI as the activity result or
 * expands a migration payload and posts one TokenEvent per account. Any other text opens
 * showInvalidScan, whose dismiss listener arms the next decode. Expanding a payload goes from
 * decodeGoogleExport through the inner ProtoReader into accountUri, one URI per account. Every
 * parse failure surfaces as IllegalArgumentException, which onScanText turns into the invalid-scan
 * dialog. showInvalidScan is also used by GalleryView, and the static isGoogleExport flag is the
 * only state shared outside this class.
 */
package com.minelix.app.twofa.otp.code.generate.Activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.BarcodeView;
import com.minelix.app.twofa.otp.code.generate.AdsLoad.ConstantAds;
import com.minelix.app.twofa.otp.code.generate.AdsLoad.MainApplication;
import com.minelix.app.twofa.otp.code.generate.R;
import com.minelix.app.twofa.otp.code.generate.ViewUtils.FontScaleContextWrapper;
import com.minelix.app.twofa.otp.code.generate.ViewUtils.TokenEvent;

import org.apache.commons.codec.binary.Base32;
import org.apache.commons.codec.binary.Base64;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Camera QR scanner. An otpauth URI goes back to PrimaryScreen as the "ExtraQr" extra (request
 * 283). A Google Authenticator export QR is unpacked here and each account is posted on the bus.
 * Anything else shows the invalid-scan dialog and scanning starts again when it closes.
 */
public class ScanQrCodeView extends AppCompatActivity {
    /**
     * Static, so it outlives this activity; this class only ever sets it to true.
     */
    public static boolean isGoogleExport = false;

    /**
     * Slot n names the export's algorithm value n. Slot 0 is never read, because accountUri
     * requires algorithm > 0 and falls back to sha1 otherwise.
     */
    private static final String[] ALGORITHMS = {"sha1", "sha1", "sha256", "sha512", "md5"};

    ImageView ivw_Back;
    BarcodeView barcodeView;
    /**
     * A single callback instance serves both the first decode and each re-armed one after the
     * dialog closes.
     */
    final BarcodeCallback scanCallback = new BarcodeCallback() {
        @Override
        public void barcodeResult(BarcodeResult result) {
            onScanText(result.getText());
        }
    };

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(new FontScaleContextWrapper(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ConstantAds.setScreenLan(this);
        ConstantAds.setTheme();
        super.onCreate(savedInstanceState);
        ConstantAds.setSSFlag(this);
        ConstantAds.setLTR_RTL(this);
        setContentView(R.layout.view_scan_qr_code);
        MainApplication.getInstance().LogFirebaseEvent("3", getClass().getSimpleName());

        ivw_Back = findViewById(R.id.imw_Back);
        ivw_Back.setOnClickListener(v -> onBackPressed());
        barcodeView = findViewById(R.id.barcodeView);
        // decodeSingle stops after one result, so a failed scan does not keep decoding until the
        // dismiss listener calls it again.
        barcodeView.decodeSingle(scanCallback);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The camera preview is opened here and released in onPause, so it runs only while the
        // screen is in the foreground.
        barcodeView.resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        barcodeView.pause();
    }

    private void onScanText(String text) {
        if (text.startsWith("otpauth://")) {
            Intent data = new Intent();
            data.putExtra("ExtraQr", text);
            setResult(RESULT_OK, data);
            finish();
            return;
        }
        if (text.startsWith("otpauth-migration://")) {
            try {
                // Throws IllegalArgumentException for a malformed payload and for one with no
                // account, so both fall through to the dialog below.
                List<String> uris = decodeGoogleExport(text);
                // Set before posting, so PrimaryScreen skips the rate prompt for each imported
                // account and runs it once on its next resume.
                isGoogleExport = true;
                for (String uri : uris) {
                    // No result is set on this path, so the caller receives RESULT_CANCELED; the
                    // accounts reach the app only through the bus.
                    MainApplication.getBus().post(new TokenEvent(uri));
                }
                finish();
                return;
            } catch (IllegalArgumentException ignored) {
            }
        }
        // The dialog reports dismissal whether it is closed by its button or cancelled, so
        // scanning always resumes afterwards.
        showInvalidScan(this, dialog -> barcodeView.decodeSingle(scanCallback));
    }

    /**
     * The dismiss listener may be null, in which case closing the dialog does nothing further.
     */
    static void showInvalidScan(Activity activity, DialogInterface.OnDismissListener onDismiss) {
        Dialog dialog = new Dialog(activity);
        dialog.setContentView(R.layout.pop_invalid_scan);
        // A transparent window background leaves only the layout's own shape visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setOnDismissListener(onDismiss);
        dialog.findViewById(R.id.tvw_submit).setOnClickListener(v -> dialog.dismiss());
        dialog.show();
    }

    /**
     * Turns a Google Authenticator export (otpauth-migration://offline?data=<Base64 protobuf>)
     * into one otpauth URI per account. A payload that does not parse, or holds no account,
     * throws IllegalArgumentException.
     */
    public static List<String> decodeGoogleExport(String text) {
        int start = text.indexOf("data=");
        if (!text.startsWith("otpauth-migration://") || start < 0) {
            throw new IllegalArgumentException("Not an export");
        }
        // The offset of 5 skips "data=", and cutting at the first '&' drops any parameters after
        // data.
        String data = text.substring(start + 5);
        if (data.indexOf('&') >= 0) {
            data = data.substring(0, data.indexOf('&'));
        }
        byte[] payload;
        try {
            // A literal '+' belongs to the Base64 text, not an encoded space.
            payload = Base64.decodeBase64(URLDecoder.decode(data.replace("+", "%2B"), "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            throw new IllegalArgumentException(e);
        }
        List<String> uris = new ArrayList<>();
        // At the top level, each field 1 holds one account message; every other field is skipped
        // according to its wire type.
        ProtoReader reader = new ProtoReader(payload, 0, payload.length);
        while (reader.hasMore()) {
            int tag = reader.readTag();
            // A protobuf key is the field number shifted left by 3, OR'd with the wire type, so 1
            // << 3 | 2 = 10 means field 1, length-delimited.
            if (tag == (1 << 3 | 2)) {
                uris.add(accountUri(reader.readMessage()));
            } else {
                // The low three bits of the key are the wire type, which tells skip how many bytes
                // to pass over.
                reader.skip(tag & 7);
            }
        }
        if (uris.isEmpty()) {
            throw new IllegalArgumentException("No account");
        }
        return uris;
    }

    // OtpParameters: secret 1, name 2, issuer 3, algorithm 4, digits 5, type 6, counter 7.
    private static String accountUri(ProtoReader reader) {
        // Defaults for absent fields: empty name and issuer, algorithm 0 (sha1), digits 0 (6) and
        // type 0 (totp).
        byte[] secret = new byte[0];
        String name = "";
        String issuer = "";
        int algorithm = 0, digits = 0, type = 0;
        long counter = 0;
        while (reader.hasMore()) {
            int tag = reader.readTag();
            if (tag == (1 << 3 | 2)) {
                secret = reader.readBytes();
            } else if (tag == (2 << 3 | 2)) {
                name = new String(reader.readBytes(), StandardCharsets.UTF_8);
            } else if (tag == (3 << 3 | 2)) {
                issuer = new String(reader.readBytes(), StandardCharsets.UTF_8);
            } else if (tag == 4 << 3) {
                algorithm = (int) reader.readVarint();
            } else if (tag == 5 << 3) {
                digits = (int) reader.readVarint();
            } else if (tag == 6 << 3) {
                type = (int) reader.readVarint();
            } else if (tag == 7 << 3) {
                counter = reader.readVarint();
            } else {
                reader.skip(tag & 7);
            }
        }
        if (secret.length == 0) {
            throw new IllegalArgumentException("Account without secret");
        }
        // Only type 1 gives hotp; 0 and any other value give totp.
        boolean hotp = type == 1;
        // The name may already carry the issuer as "Issuer:account".
        String label = issuer.isEmpty() || name.startsWith(issuer + ":") ? name : issuer + ":" + name;
        StringBuilder uri = new StringBuilder("otpauth://").append(hotp ? "hotp/" : "totp/")
                .append(Uri.encode(label, ":"))
                .append("?secret=").append(new Base32().encodeAsString(secret).replace("=", ""));
        if (!issuer.isEmpty()) {
            uri.append("&issuer=").append(Uri.encode(issuer));
        }
        uri.append("&algorithm=").append(algorithm > 0 && algorithm < ALGORITHMS.length ? ALGORITHMS[algorithm] : "sha1");
        // Only the value 2 yields 8 digits; 0, 1 and anything else yield 6.
        uri.append("&digits=").append(digits == 2 ? 8 : 6);
        // TOTP URIs always carry period=30, since no period field is read from the export.
        uri.append(hotp ? "&counter=" + counter : "&period=30");
        return uri.toString();
    }

    /** Reads protobuf wire format: varints, length-delimited fields, fixed 32/64-bit fields. */
    private static class ProtoReader {
        /**
         * Nested readers share this array without copying it; each reader has its own window [pos,
         * end).
         */
        final byte[] buf;
        int pos;
        final int end;

        ProtoReader(byte[] buf, int pos, int end) {
            this.buf = buf;
            this.pos = pos;
            this.end = end;
        }

        boolean hasMore() {
            return pos < end;
        }

        long readVarint() {
            long value = 0;
            // Seven bits per byte, lowest group first: bytes 0xAC 0x02 give 0x2C | 0x02 << 7 = 44
            // + 256 = 300. At most 10 bytes are read, for shifts 0 through 63.
            for (int shift = 0; shift < 64; shift += 7) {
                if (pos >= end) {
                    throw new IllegalArgumentException("Truncated varint");
                }
                byte b = buf[pos++];
                value |= (long) (b & 0x7f) << shift;
                if ((b & 0x80) == 0) {
                    return value;
                }
            }
            throw new IllegalArgumentException("Malformed varint");
        }

        int readTag() {
            int tag = (int) readVarint();
            // Field number 0 is invalid in protobuf, and rejecting it also stops a run of zero
            // bytes from being read as endless tags.
            if (tag >>> 3 == 0) {
                throw new IllegalArgumentException("Bad field number");
            }
            return tag;
        }

        ProtoReader readMessage() {
            // readLength has already checked the length against the bytes left, so the
            // sub-reader's end never passes this reader's end.
            int length = readLength();
            ProtoReader message = new ProtoReader(buf, pos, pos + length);
            // The parent moves past the sub-message at once; the returned reader is parsed
            // independently over the same bytes.
            pos += length;
            return message;
        }

        byte[] readBytes() {
            int length = readLength();
            byte[] bytes = new byte[length];
            System.arraycopy(buf, pos, bytes, 0, length);
            pos += length;
            return bytes;
        }

        private int readLength() {
            long length = readVarint();
            // A negative value comes from a varint with the top bit set; after this check the
            // length fits in an int and stays inside the window.
            if (length < 0 || length > end - pos) {
                throw new IllegalArgumentException("Bad length");
            }
            return (int) length;
        }

        /**
         * Wire types 0 (varint), 1 (64-bit), 2 (length-delimited) and 5 (32-bit) are skipped; the
         * group types 3 and 4, and any other value, are rejected.
         */
        void skip(int wireType) {
            if (wireType == 0) {
                readVarint();
            } else if (wireType == 2) {
                pos += readLength();
            } else if (wireType == 1 || wireType == 5) {
                pos += wireType == 1 ? 8 : 4;
                if (pos > end) {
                    throw new IllegalArgumentException("Truncated field");
                }
            } else {
                throw new IllegalArgumentException("Bad wire type " + wireType);
            }
        }
    }
}
