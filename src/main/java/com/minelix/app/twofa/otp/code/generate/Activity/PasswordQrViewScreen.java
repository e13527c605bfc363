/*
 * Shows a scannable QR image and its text for a value passed in the launching intent, and lets the
 * user copy or share that same text. onCreate binds the views, then loadPasswordQRData picks the
 * source: a Token extra is turned into its URI string, while a plain string extra is used as is.
 * The resulting tokenCode field feeds the QR bitmap, the label and both click handlers. It is
 * filled before the listeners are attached, so every handler sees its final value.
 */
package com.minelix.app.twofa.otp.code.generate.Activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.minelix.app.twofa.otp.code.generate.AdsLoad.ConstantAds;
import com.minelix.app.twofa.otp.code.generate.AdsLoad.MainApplication;
import com.minelix.app.twofa.otp.code.generate.QrGeneratorClass.QRGEncoder;
import com.minelix.app.twofa.otp.code.generate.R;
import com.minelix.app.twofa.otp.code.generate.ViewUtils.FontScaleContextWrapper;
import com.minelix.app.twofa.otp.code.generate.ViewUtils.Token;
import com.google.zxing.WriterException;

public class PasswordQrViewScreen extends AppCompatActivity {



    ImageView iwBack ,iwm_PWD_QR;
    TextView tt_PWD_Uri;

    RelativeLayout rlw_CopyQr,rlw_ShareQr;
    /**
     * Text that is encoded, shown, copied and shared. It stays null when the intent carries
     * neither extra, and in that case no image or label is set.
     */
    String tokenCode;
    /**
     * Parcelable read from the "qr_token" extra; only its URI form is used on this screen.
     */
    Token token;

    Intent intent;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Every resource lookup of this screen goes through FontScaleContextWrapper, because the
        // base context is replaced before the activity uses it.
        super.attachBaseContext(new FontScaleContextWrapper(newBase));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // These ConstantAds calls run before super.onCreate and setContentView, so whatever
        // language and theme they apply is in place when the layout inflates.
        ConstantAds.setScreenLan(this);
        ConstantAds.setTheme();
        super.onCreate(savedInstanceState);
        ConstantAds.setSSFlag(this);
        ConstantAds.setLTR_RTL(this);
        setContentView(R.layout.screen_view_password_qr);        
        MainApplication.getInstance().LogFirebaseEvent("13",getClass().getSimpleName());
        // Replaces the process-wide VM policy with one built with no checks and no penalties
        // enabled.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
        iwBack = findViewById(R.id.imw_Back);
        iwm_PWD_QR = findViewById(R.id.iwm_PWD_QR);
        rlw_CopyQr = findViewById(R.id.rlw_CopyQr);
        tt_PWD_Uri = findViewById(R.id.tt_PWD_Uri);
        rlw_ShareQr = findViewById(R.id.rlw_ShareQr);
        // Loading runs before the listeners are attached, so tokenCode already holds its final
        // value whenever copy or share fires.
        loadPasswordQRData();
        EventShareCopyClick();
    }

    //-----------------EVENT_STARTED_TB_SHARE_COPY----------------
    private void EventShareCopyClick(){

        rlw_CopyQr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MainApplication.getInstance().clickLogFirebaseEvent("Click_1",getClass().getSimpleName(),getClass().getSimpleName() + "btn_copyQrClick");
                ClipboardManager clipboard = (ClipboardManager) getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
                // Copies the raw tokenCode text, the same string shown in tt_PWD_Uri, not the
                // bitmap.
                ClipData clip = ClipData.newPlainText("text", tokenCode);
                clipboard.setPrimaryClip(clip);

                Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.text_copied), Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();

            }
        });

        rlw_ShareQr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MainApplication.getInstance().clickLogFirebaseEvent("Click_2",getClass().getSimpleName(),getClass().getSimpleName() + "btn_shareQrClick");
                // Sends the text through the system chooser, so any app that accepts text/plain
                // can receive it.
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                String shareBody = tokenCode;
                share.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(share, "Share"));
            }
        });


        iwBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

    }


    private void loadPasswordQRData() {

        intent = getIntent();
        // This extra is checked first, so if both extras are present the token wins and "qr_pass"
        // is ignored.
        if (intent.hasExtra("qr_token")) {
            token = intent.getParcelableExtra("qr_token");
            // The URI string from toUri(false) is both the encoded payload and the displayed
            // label.
            Uri uri = token.toUri(false);
            tokenCode = uri.toString();

            WindowManager manager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

            Display display = manager.getDefaultDisplay();
            Point point = new Point();
            display.getSize(point);
            int width = point.x;
            int height = point.y;
            // Sizes the QR to three quarters of the shorter screen side so it fits in either
            // orientation. For example, 1080x2340 gives 1080, then 1080*3/4 = 810 pixels; the
            // multiplication happens first, so the fraction is not truncated to 0.
            int smallerDimension = width < height ? width : height;

            int dimension = smallerDimension * 3 / 4;

            QRGEncoder qrgEncoder = new QRGEncoder(tokenCode, null, "TEXT_TYPE", dimension);
            try {
                Bitmap bitmap = qrgEncoder.encodeAsBitmap();
                iwm_PWD_QR.setImageBitmap(bitmap);

            } catch (WriterException e) {
                e.printStackTrace();
            }
            tt_PWD_Uri.setText(tokenCode);

        } else if (intent.hasExtra("qr_pass")) {

            // A plain string extra is encoded and shown unchanged, using the same sizing and error
            // handling as the token branch.
            tokenCode = intent.getStringExtra("qr_pass");

            WindowManager manager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

            Display display = manager.getDefaultDisplay();
            Point point = new Point();
            display.getSize(point);
            int width = point.x;
            int height = point.y;
            int smallerDimension = width < height ? width : height;

            int dimension = smallerDimension * 3 / 4;

            QRGEncoder qrgEncoder = new QRGEncoder(tokenCode, null, "TEXT_TYPE", dimension);
            try {
                Bitmap bitmap = qrgEncoder.encodeAsBitmap();
                iwm_PWD_QR.setImageBitmap(bitmap);

            } catch (WriterException e) {
                e.printStackTrace();
            }
            tt_PWD_Uri.setText(tokenCode);

        }
    }


    @Override
    public void onBackPressed(){
        super.onBackPressed();
        finish();
    }
}
