/*
 * Tests adding accounts by QR under Robolectric, from the main screen's add options to the account
 * list. A camera scan is simulated by encoding text as a QR code, building an NV21 preview frame
 * from it and decoding that frame with the scanner's own decoder factory, then passing the result
 * to ScanQrCodeView's private callback; gallery picks use PNG rows inserted into MediaStore. Each
 * main screen comes from a first start through the splash and the intro, and the list of visible
 * texts is awaited until it holds the new account. otpauth-migration export URIs are built by hand
 * with small protobuf helpers and are checked both through a scan and directly against
 * decodeGoogleExport, including payloads it must reject.
 */
package com.minelix.app.twofa.otp.code.generate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Base64;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.DefaultDecoderFactory;
import com.journeyapps.barcodescanner.SourceData;
import com.minelix.app.twofa.otp.code.generate.Activity.PrimaryScreen;
import com.minelix.app.twofa.otp.code.generate.Activity.ScanQrCodeView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/** Camera scan and gallery image, from the main screen's add options to the listed account. */
@RunWith(RobolectricTestRunner.class)
public class QrInputTest {
    private static final String URI = "otpauth://totp/Acme:alice@example.com?secret=JBFHX9CSUMMI2IFV&issuer=Acme";

    @Test
    public void cameraScanAddsTheAccount() throws Exception {
        // Camera permission is granted up front, so the scan option starts the scanner straight
        // away.
        PrimaryScreen main = mainScreen(Manifest.permission.CAMERA);
        main.findViewById(R.id.rlw_AddOptions).performClick();
        main.findViewById(R.id.rlw_QRScan).performClick();
        AppHost.idle(5000);
        IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        // The scanner is started for a result with request code 283; receiveResult below hands the
        // same intent back with the scanner's result.
        assertEquals(283, started.requestCode);

        Activity scan = AppHost.open(started.intent);
        // Feeds a decoded frame straight into the scanner's callback, bypassing the camera.
        scanCallback(scan).barcodeResult(frameOf(URI));
        assertTrue(scan.isFinishing());
        // The result is delivered to the main screen by hand, and the account is then awaited in
        // the list, since adding it need not finish at once.
        shadowOf(main).receiveResult(started.intent, shadowOf(scan).getResultCode(), shadowOf(scan).getResultIntent());
        AppHost.await(() -> listed(main).containsAll(Arrays.asList("Acme", "alice@example.com")));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void galleryImageAddsTheAccountAndAnImageWithoutQrIsRefused() throws Exception {
        // Native graphics mode makes the Bitmap pixels and PNG compression in addImage real, so
        // the gallery can decode the QR image; the media permission lets the gallery list the
        // rows.
        PrimaryScreen main = mainScreen(Manifest.permission.READ_MEDIA_IMAGES);
        main.findViewById(R.id.rlw_AddOptions).performClick();
        main.findViewById(R.id.rlw_galleryPic).performClick();
        IntentForResult started = shadowOf(main).getNextStartedActivityForResult();

        // The device's media: a screenshot of a QR code and a newer photo.
        addImage(main, "qr", 1000, new QRCodeWriter().encode(URI, BarcodeFormat.QR_CODE, 300, 300));
        addImage(main, "photo", 2000, null);
        Activity gallery = AppHost.open(started.intent);

        RecyclerView grid = gallery.findViewById(R.id.rvw_Media);
        // Two items, newest first: child 0 is the photo (date 2000) and child 1 the QR screenshot
        // (date 1000).
        assertEquals(2, grid.getAdapter().getItemCount());
        grid.getChildAt(0).performClick();
        // Picking the photo shows the invalid-QR dialog and keeps the gallery open; dismissing it
        // lets the user pick again.
        Dialog invalid = ShadowDialog.getLatestDialog();
        assertTrue(invalid.isShowing() && invalid.findViewById(R.id.tvw_submit) != null);
        assertFalse(gallery.isFinishing());
        invalid.findViewById(R.id.tvw_submit).performClick();

        grid.getChildAt(1).performClick();
        // Picking the QR image finishes the gallery with a result that carries the account.
        assertTrue(gallery.isFinishing());
        shadowOf(main).receiveResult(started.intent, shadowOf(gallery).getResultCode(), shadowOf(gallery).getResultIntent());
        AppHost.await(() -> listed(main).containsAll(Arrays.asList("Acme", "alice@example.com")));
    }

    @Test
    public void scanOfTextThatIsNoAccountShowsTheInvalidDialogAndStays() throws Exception {
        AppHost.prepare();
        Activity scan = Robolectric.buildActivity(ScanQrCodeView.class).setup().get();
        // A readable QR code whose text is a web address, not an otpauth account.
        scanCallback(scan).barcodeResult(frameOf("https://example.com/login"));
        Dialog invalid = ShadowDialog.getLatestDialog();
        assertTrue(invalid.isShowing() && invalid.findViewById(R.id.tvw_submit) != null);
        invalid.findViewById(R.id.tvw_submit).performClick();
        assertFalse(invalid.isShowing());
        assertFalse(scan.isFinishing());
        // No result is set, so nothing goes back to a caller.
        assertNull(shadowOf(scan).getResultIntent());
    }

    @Test
    public void googleExportScanAddsEveryAccount() throws Exception {
        PrimaryScreen main = mainScreen(Manifest.permission.CAMERA);
        Activity scan = Robolectric.buildActivity(ScanQrCodeView.class).setup().get();
        // The static flag keeps its value across tests, so it is cleared before the export scan,
        // which must set it.
        ScanQrCodeView.isGoogleExport = false;
        // Two accounts in one export: a TOTP one and an HOTP one whose name already carries its
        // issuer prefix; the list shows "Ops" and "carol" as separate texts.
        String export = exportUri(account("JBFHX9CSUMMI2IFV", "bob@example.com", "Acme", 0, 0),
                account("GEZDGNBVGY3TQOJQ", "Ops:carol", "Ops", 1, 5));
        scanCallback(scan).barcodeResult(frameOf(export));
        assertTrue(scan.isFinishing());
        assertTrue(ScanQrCodeView.isGoogleExport);
        AppHost.await(() -> listed(main).containsAll(Arrays.asList("Acme", "bob@example.com", "Ops", "carol")));
    }

    @Test
    public void exportPayloadBecomesOneUriPerAccount() throws Exception {
        // Each entry becomes one URI: the issuer prefixes the label unless the name already holds
        // it (Ops:carol stays as is), @ is percent-encoded, TOTP gets period=30 and HOTP gets its
        // counter, 42 here.
        List<String> uris = ScanQrCodeView.decodeGoogleExport(exportUri(
                account("JBFHX9CSUMMI2IFV", "bob@example.com", "Acme", 0, 0),
                account("GEZDGNBVGY3TQOJQ", "Ops:carol", "Ops", 1, 42)));
        assertEquals(Arrays.asList(
                "otpauth://totp/Acme:bob%40example.com?secret=JBFHX9CSUMMI2IFV&issuer=Acme&algorithm=sha256&digits=6&period=30",
                "otpauth://hotp/Ops:carol?secret=GEZDGNBVGY3TQOJQ&issuer=Ops&algorithm=sha256&digits=8&counter=42"), uris);

        // Two fixed base64 payloads, an empty one, one whose only account holds just field 2 set
        // to 1, and a plain otpauth URI must all throw IllegalArgumentException; fail throws an
        // AssertionError, which the catch does not swallow.
        for (String bad : new String[]{"otpauth-migration://offline?data=AAAA", "otpauth-migration://offline?data=",
                "otpauth-migration://offline?data=" + Base64.encodeToString(field(1, varint(2, 1)), Base64.NO_WRAP),
                "otpauth-migration://offline?data=CgUKAw", "otpauth://totp/x?secret=AAAA"}) {
            try {
                ScanQrCodeView.decodeGoogleExport(bad);
                fail(bad);
            } catch (IllegalArgumentException expected) {
            }
        }
    }

    @Test
    public void cameraDeniedTwiceOffersTheAppSettings() {
        // No camera permission is granted here, so each scan tap asks the system, using request
        // code 1.
        PrimaryScreen main = mainScreen();
        main.findViewById(R.id.rlw_AddOptions).performClick();
        // The dialog count taken now must still hold after the first denial; only the second
        // denial may bring up a dialog.
        int shown = ShadowDialog.getShownDialogs().size();
        for (int denial = 0; denial < 2; denial++) {
            assertEquals(shown, ShadowDialog.getShownDialogs().size());
            main.findViewById(R.id.rlw_QRScan).performClick();
            assertEquals(1, shadowOf(main).getLastRequestedPermission().requestCode);
            // The denial is delivered by calling the result callback directly.
            main.onRequestPermissionsResult(1, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        }
        // Only the system's permission requests were started: no scanner.
        for (Intent started; (started = AppHost.next(main)) != null; ) {
            assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, started.getAction());
        }
        AlertDialog settings = (AlertDialog) ShadowDialog.getLatestDialog();
        // The positive button opens this app's details page in system settings.
        settings.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.idle(100);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, AppHost.next(main).getAction());
    }

    /** Reaches the main screen as a first start does, with the given permissions granted. */
    private static PrimaryScreen mainScreen(String... permissions) {
        // A first start: no first-time flags are set, so the splash leads to the intro, and three
        // rel_step taps go through it to the main screen.
        Context context = AppHost.prepare();
        shadowOf((Application) context).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        shadowOf((Application) context).grantPermissions(permissions);
        Activity splash = AppHost.open(AppHost.launcher(context));
        AppHost.idle(1500);
        Activity intro = AppHost.open(AppHost.next(splash));
        for (int page = 0; page < 3; page++) {
            intro.findViewById(R.id.rel_step).performClick();
        }
        PrimaryScreen main = (PrimaryScreen) AppHost.open(AppHost.next(intro));
        // Waits for the account list to load, so later checks run against a settled list.
        AppHost.await(() -> AppHost.listLoaded(main));
        return main;
    }

    private static List<String> listed(PrimaryScreen main) {
        // Every text visible in the account list, names and issuers alike.
        return AppHost.visibleTexts(main.findViewById(R.id.recycle_code));
    }

    private static BarcodeCallback scanCallback(Activity scan) throws Exception {
        // scanCallback is private in ScanQrCodeView, so reflection reads it from the instance.
        Field field = ScanQrCodeView.class.getDeclaredField("scanCallback");
        field.setAccessible(true);
        return (BarcodeCallback) field.get(scan);
    }

    /** A camera preview frame (NV21) of the QR code of text, decoded as the scanner decodes frames. */
    private static BarcodeResult frameOf(String text) throws Exception {
        // At 400 by 400, NV21 takes w*h luma bytes plus half as many chroma bytes, 240,000 here;
        // chroma is filled with neutral 128, and luma index i maps to x = i % w, y = i / w, with 0
        // for dark modules and 255 for light.
        BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 400, 400);
        int w = qr.getWidth(), h = qr.getHeight();
        byte[] nv21 = new byte[w * h * 3 / 2];
        Arrays.fill(nv21, (byte) 128);
        for (int i = 0; i < w * h; i++) {
            nv21[i] = (byte) (qr.get(i % w, i / w) ? 0 : 255);
        }
        // Rotation 0 and a crop over the whole frame, so createSource gives the full image to the
        // same kind of decoder the scanner's factory builds.
        SourceData frame = new SourceData(nv21, w, h, ImageFormat.NV21, 0);
        frame.setCropRect(new Rect(0, 0, w, h));
        Result result = new DefaultDecoderFactory().createDecoder(new HashMap<>()).decode(frame.createSource());
        return new BarcodeResult(result, frame);
    }

    /**
     * Adds a PNG row to MediaStore as a camera or screenshot app would; with qr, the image shows
     * that QR code. Its bytes are served through the resolver: Robolectric's media provider hands
     * out file descriptors this JVM can't close.
     */
    private static void addImage(Context context, String name, long dateAdded, BitMatrix qr) {
        // Pixels not covered by a dark module form a gradient whose green runs from 120 at the top
        // row to 219 at the bottom (120 + 299 / 3); without qr the whole image is that gradient.
        Bitmap bitmap = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 300; y++) {
            for (int x = 0; x < 300; x++) {
                bitmap.setPixel(x, y, qr != null && qr.get(x, y) ? Color.BLACK : Color.rgb(200, 120 + y / 3, 90));
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // PNG is lossless, so the modules come back exactly when the gallery decodes the bytes.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, name + ".png");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        Uri uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        // The provider stamps the wall clock on insert.
        values.clear();
        values.put(MediaStore.Images.Media.DATE_ADDED, dateAdded);
        context.getContentResolver().update(uri, values, null, null);
        shadowOf(context.getContentResolver()).registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(png.toByteArray()));
    }

    // MigrationPayload { repeated OtpParameters otp_parameters = 1; } with algorithm SHA256.
    private static byte[] account(String base32, String name, String issuer, int hotp, long counter) {
        // Fields 1 to 3 are length-delimited: raw secret bytes from base32, then name, then
        // issuer. Then come varints: 4 = 2 for SHA256; hotp == 1 sets 5 = 2 and 6 = 1, which the
        // expected URIs read as eight digits and hotp, otherwise 5 = 1 and 6 = 2 for six digits
        // and totp; 7 is the counter.
        return concat(field(1, new org.apache.commons.codec.binary.Base32().decode(base32)),
                field(2, name.getBytes()), field(3, issuer.getBytes()), varint(4, 2),
                varint(5, hotp == 1 ? 2 : 1), varint(6, hotp == 1 ? 1 : 2), varint(7, counter));
    }

    private static String exportUri(byte[]... accounts) throws Exception {
        // Each account is wrapped as a repeated field 1; the base64 has no line breaks and is
        // URL-encoded because it can hold +, / and =.
        byte[] payload = new byte[0];
        for (byte[] account : accounts) {
            payload = concat(payload, field(1, account));
        }
        return "otpauth-migration://offline?data=" + URLEncoder.encode(Base64.encodeToString(payload, Base64.NO_WRAP), "UTF-8");
    }

    private static byte[] field(int number, byte[] value) {
        // The tag is the field number shifted left three bits with wire type 2 (length-delimited),
        // followed by the length as a varint: field 1 gives tag 0x0A.
        return concat(rawVarint(number << 3 | 2), rawVarint(value.length), value);
    }

    private static byte[] varint(int number, long value) {
        // Wire type 0, so the tag is just number << 3 (field 4 gives 0x20), followed by the value.
        return concat(rawVarint(number << 3), rawVarint(value));
    }

    private static byte[] rawVarint(long value) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Base 128, least significant group first: seven bits per byte, with the high bit set on
        // every byte but the last; 300 gives 0xAC (44 | 0x80) and then 0x02. The unsigned shift
        // lets a negative value end after ten bytes.
        while ((value & ~0x7fL) != 0) {
            out.write((int) (value & 0x7f) | 0x80);
            value >>>= 7;
        }
        out.write((int) value);
        return out.toByteArray();
    }

    private static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] part : parts) {
            out.write(part, 0, part.length);
        }
        return out.toByteArray();
    }
}
