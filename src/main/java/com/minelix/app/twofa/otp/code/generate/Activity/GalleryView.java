/*
 * Lists the device's images into imageUris once, during onCreate, and shows them in a three-column
 * grid through GalleryBinder. A tap passes the URI at that position to readQrFrom. readQrFrom
 * loads a downsampled bitmap with loadBitmap and scans it with the static decodeQr. When a QR is
 * found, the activity returns it as its result and finishes. When none is found, the dialog shared
 * with ScanQrCodeView opens and the grid stays on screen. imageUris is the shared state: the
 * adapter shows it, and the click listener indexes it by the tapped position.
 */
package com.minelix.app.twofa.otp.code.generate.Activity;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.minelix.app.twofa.otp.code.generate.AdsLoad.ConstantAds;
import com.minelix.app.twofa.otp.code.generate.AdsLoad.MainApplication;
import com.minelix.app.twofa.otp.code.generate.R;
import com.minelix.app.twofa.otp.code.generate.ViewAdpBinder.GalleryBinder;
import com.minelix.app.twofa.otp.code.generate.ViewUtils.FontScaleContextWrapper;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.Map;

/**
 * Grid of the device's images, newest first. A tapped image is searched for a QR code; its text
 * goes back to PrimaryScreen as the "ExtraQr" extra, and an image without one shows the
 * invalid-scan dialog.
 */
public class GalleryView extends AppCompatActivity {
    ImageView ivw_Back;
    RecyclerView rvw_Media;
    /**
     * Filled only by loadImages, before the adapter is built. Grid positions index it directly, so
     * its order must match what GalleryBinder shows.
     */
    ArrayList<Uri> imageUris = new ArrayList<>();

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
        setContentView(R.layout.view_gallery);
        MainApplication.getInstance().LogFirebaseEvent("5", getClass().getSimpleName());

        ivw_Back = findViewById(R.id.imw_Back);
        ivw_Back.setOnClickListener(v -> onBackPressed());

        // Runs synchronously on the main thread before the adapter exists, so the grid opens with
        // the full list; a null cursor leaves the list and the grid empty.
        loadImages();
        GalleryBinder galleryBinder = new GalleryBinder(this, imageUris);
        // The position from the listener is used as an index into the same list the adapter was
        // given.
        galleryBinder.setListener((view, position) -> readQrFrom(imageUris.get(position)));
        rvw_Media = findViewById(R.id.rvw_Media);
        rvw_Media.setLayoutManager(new GridLayoutManager(this, 3));
        rvw_Media.setAdapter(galleryBinder);
    }

    private void loadImages() {
        // Only _ID is projected, and each row's content URI is rebuilt from it below; sorting on
        // DATE_ADDED descending puts the most recently added images first.
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID}, null, null,
                MediaStore.Images.Media.DATE_ADDED + " DESC");
        // ContentResolver.query can return null, for example when the provider is unavailable; the
        // gallery then simply shows nothing.
        if (cursor == null) {
            return;
        }
        while (cursor.moveToNext()) {
            imageUris.add(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cursor.getLong(0)));
        }
        cursor.close();
    }

    private void readQrFrom(Uri uri) {
        String text = null;
        try {
            // decodeQr returns null both for a bitmap that could not be decoded and for one with
            // no QR, and an IOException also leaves text null, so these cases all end in the
            // invalid-scan dialog.
            text = decodeQr(loadBitmap(uri));
        } catch (IOException ignored) {
        }
        if (text == null) {
            // A null dismiss listener means closing the dialog only returns to the grid; nothing
            // is retried.
            ScanQrCodeView.showInvalidScan(this, null);
            return;
        }
        MainApplication.getInstance().clickLogFirebaseEvent("Click_1", getClass().getSimpleName(), getClass().getSimpleName() + "_qrFoundClick");
        Intent data = new Intent();
        data.putExtra("ExtraQr", text);
        setResult(RESULT_OK, data);
        finish();
    }

    private Bitmap loadBitmap(Uri uri) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds set, decodeStream only fills outWidth and outHeight and
        // allocates no pixels; the stream is then used up, which is why it is opened again for the
        // real decode.
        options.inJustDecodeBounds = true;
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            BitmapFactory.decodeStream(in, null, options);
        }
        // Camera photos are read at a reduced size: the pixels of a full photo may not fit in
        // memory, and a QR stays readable at 2048 px.
        options.inSampleSize = 1;
        // inSampleSize doubles until the longer side fits: a 4000x3000 photo gives 4000/1 > 2048,
        // then 4000/2 = 2000, so it is decoded at 2000x1500. If the bounds were unreadable the
        // sizes are -1 and the loop does not run.
        while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > 2048) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            return BitmapFactory.decodeStream(in, null, options);
        }
    }

    /** The text of the QR code in the bitmap, or null when there is none. */
    public static String decodeQr(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // One ARGB int per pixel, row by row with stride equal to the width, which is the layout
        // RGBLuminanceSource expects.
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        // HybridBinarizer turns luminance into black and white using local thresholds, which copes
        // better with unevenly lit photos than one global threshold.
        BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        // TRY_HARDER makes ZXing search more thoroughly at the cost of speed; a single tapped
        // image is decoded once, so only one slow pass is paid.
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        try {
            return new QRCodeReader().decode(binaryBitmap, hints).getText();
        } catch (ReaderException e) {
            return null;
        }
    }
}
