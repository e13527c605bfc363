/*
 * Keeps the last generated password in the password field and replaces it through generate()
 * whenever the length bar, any of the four checkboxes, or the Generate button changes. generate()
 * reads the bar and checkboxes, builds the string with the static generatePassword, and shows the
 * label from passwordStrength. The copy and QR actions both send whatever password holds at that
 * moment. onCreate calls init before generate, so every view is assigned and password is non-null
 * before any click can reach those actions.
 */
package com.minelix.app.twofa.otp.code.generate.Activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.minelix.app.twofa.otp.code.generate.AdsLoad.ConstantAds;
import com.minelix.app.twofa.otp.code.generate.AdsLoad.MainApplication;
import com.minelix.app.twofa.otp.code.generate.R;
import com.minelix.app.twofa.otp.code.generate.ViewUtils.FontScaleContextWrapper;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Password generator: length and character sets chosen by the user, with copy and a QR view
 * through PasswordQrViewScreen's "qr_pass" extra.
 */
public class PasswordMakerView extends AppCompatActivity {
    /**
     * The seek bar runs from 0 to MAX_LENGTH - MIN_LENGTH = 28, and progress p means length p + 4,
     * so lengths run from 4 to 32.
     */
    static final int MIN_LENGTH = 4;
    static final int MAX_LENGTH = 32;
    static final int DEFAULT_LENGTH = 12;
    static final String UPPER = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
    static final String LOWER = "abcdefghijklmnopqrstuvwxyz";
    static final String DIGITS = "0123456789";
    /**
     * Every character here falls outside A-Za-z0-9, so a password that uses this set always earns
     * the fourth point in passwordStrength.
     */
    static final String SPECIAL = "!@#$%^&*()-_=+[]{};:,.<>?/~";
    /**
     * One static SecureRandom serves every call, both for drawing characters and for the shuffle.
     */
    private static final SecureRandom RANDOM = new SecureRandom();

    ImageView ivw_Back;
    TextView tvt_pwd, tt_Strength, tv_pwd_len, tt_Generate;
    SeekBar sb_Length;
    CheckBox cq_Capital, cq_Lowercase, cq_Number, cq_Charact;
    LinearLayout ll_CopyPwd, rq_CreateQR;
    /**
     * Written only by generate(); the copy and QR listeners read it at click time.
     */
    String password;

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
        setContentView(R.layout.view_password_maker);
        MainApplication.getInstance().LogFirebaseEvent("12", getClass().getSimpleName());
        init();
        // Makes the first password without user input; it must come after init because it reads
        // the bar and checkboxes that init assigns.
        generate();
    }

    private void init() {
        ivw_Back = findViewById(R.id.imw_Back);
        tvt_pwd = findViewById(R.id.tvt_pwd);
        tt_Strength = findViewById(R.id.tt_Strength);
        tv_pwd_len = findViewById(R.id.tv_pwd_len);
        tt_Generate = findViewById(R.id.tt_Generate);
        sb_Length = findViewById(R.id.SpCount);
        cq_Capital = findViewById(R.id.cq_Capital);
        cq_Lowercase = findViewById(R.id.cq_Lowercase);
        cq_Number = findViewById(R.id.cq_Number);
        cq_Charact = findViewById(R.id.cq_Charact);
        ll_CopyPwd = findViewById(R.id.ll_CopyPwd);
        rq_CreateQR = findViewById(R.id.rq_CreateQR);

        // The bar's 0 is MIN_LENGTH. Its value is set before the listener, so no extra password
        // is made here.
        sb_Length.setMax(MAX_LENGTH - MIN_LENGTH);
        // Progress 8 here means a length of 8 + 4 = 12, matching the text set on the next line.
        sb_Length.setProgress(DEFAULT_LENGTH - MIN_LENGTH);
        tv_pwd_len.setText(String.valueOf(DEFAULT_LENGTH));
        sb_Length.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // This also fires for changes made in code, since fromUser is ignored; for
                // example, progress 0 shows 4 and makes a 4-character password.
                tv_pwd_len.setText(String.valueOf(progress + MIN_LENGTH));
                generate();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        // One listener is shared by all four boxes; button is the box whose state just changed.
        CompoundButton.OnCheckedChangeListener setChanged = (button, isChecked) -> {
            // One character set always stays chosen: unchecking the last one is undone.
            if (!cq_Capital.isChecked() && !cq_Lowercase.isChecked() && !cq_Number.isChecked() && !cq_Charact.isChecked()) {
                // Setting the box back to checked fires this listener again. By then one set is
                // checked, so that nested call runs generate(), and the password changes even
                // though the selection ends where it started.
                button.setChecked(true);
                return;
            }
            generate();
        };
        cq_Capital.setOnCheckedChangeListener(setChanged);
        cq_Lowercase.setOnCheckedChangeListener(setChanged);
        cq_Number.setOnCheckedChangeListener(setChanged);
        cq_Charact.setOnCheckedChangeListener(setChanged);

        ivw_Back.setOnClickListener(v -> onBackPressed());
        tt_Generate.setOnClickListener(v -> {
            MainApplication.getInstance().clickLogFirebaseEvent("Click_1", getClass().getSimpleName(), getClass().getSimpleName() + "btn_generateClick");
            generate();
        });
        ll_CopyPwd.setOnClickListener(v -> {
            MainApplication.getInstance().clickLogFirebaseEvent("Click_2", getClass().getSimpleName(), getClass().getSimpleName() + "btn_copyPwdClick");
            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setPrimaryClip(ClipData.newPlainText("password", password));
            Toast.makeText(getApplicationContext(), getString(R.string.text_copied), Toast.LENGTH_SHORT).show();
        });
        rq_CreateQR.setOnClickListener(v -> {
            MainApplication.getInstance().clickLogFirebaseEvent("Click_3", getClass().getSimpleName(), getClass().getSimpleName() + "btn_createQrClick");
            Intent intent = new Intent(this, PasswordQrViewScreen.class);
            intent.putExtra("qr_pass", password);
            startActivity(intent);
        });
    }

    private void generate() {
        // Length is at least 4 and at most 4 sets can be chosen, so the length is never below the
        // set count that generatePassword requires.
        password = generatePassword(sb_Length.getProgress() + MIN_LENGTH, cq_Capital.isChecked(),
                cq_Lowercase.isChecked(), cq_Number.isChecked(), cq_Charact.isChecked());
        tvt_pwd.setText(password);
        tt_Strength.setText(passwordStrength(password));
    }

    /**
     * A password of the given length from the chosen sets, drawn with SecureRandom. It holds at
     * least one character of each chosen set, so length must be at least the number of sets.
     */
    public static String generatePassword(int length, boolean upper, boolean lower, boolean digits, boolean special) {
        List<String> sets = new ArrayList<>();
        if (upper) sets.add(UPPER);
        if (lower) sets.add(LOWER);
        if (digits) sets.add(DIGITS);
        if (special) sets.add(SPECIAL);
        StringBuilder all = new StringBuilder();
        List<Character> chars = new ArrayList<>();
        // First one character is guaranteed from each chosen set, in the fixed order upper, lower,
        // digits, special.
        for (String set : sets) {
            all.append(set);
            chars.add(set.charAt(RANDOM.nextInt(set.length())));
        }
        // The rest come uniformly from the combined pool, so larger sets appear more often. For
        // example, upper plus digits at length 6 gives 2 guaranteed characters and 4 drawn from
        // 36. With no set chosen the pool is empty and nextInt(0) throws IllegalArgumentException;
        // the checkbox listener keeps that from happening on this screen.
        while (chars.size() < length) {
            chars.add(all.charAt(RANDOM.nextInt(all.length())));
        }
        // The shuffle moves the guaranteed characters away from the first positions, and passing
        // RANDOM makes the permutation come from SecureRandom too.
        Collections.shuffle(chars, RANDOM);
        StringBuilder result = new StringBuilder();
        for (char c : chars) {
            result.append(c);
        }
        return result.toString();
    }

    /**
     * The strength label (a string resource) of a password: under 8 characters is weak; otherwise
     * one point per character kind (upper, lower, digit, other) plus one each from 12 and 16
     * characters; up to 2 points weak, 3 poor, 4 good, 5 or more strong.
     */
    public static int passwordStrength(String password) {
        // Worked cases: "Ab3!" has 4 points but fewer than 8 characters, so it is weak;
        // "abcdefgh12" scores 2 (lower, digit) and is weak; "Abcdefgh123!" scores 4 kinds plus 1
        // for 12 characters, which is 5, so it is strong.
        int points = 0;
        if (password.matches(".*[A-Z].*")) points++;
        if (password.matches(".*[a-z].*")) points++;
        if (password.matches(".*[0-9].*")) points++;
        // Spaces and non-ASCII letters also count here, since they are outside A-Za-z0-9.
        if (password.matches(".*[^A-Za-z0-9].*")) points++;
        if (password.length() >= 12) points++;
        if (password.length() >= 16) points++;
        // The returned value is a string resource id, which generate() passes straight to setText.
        if (password.length() < 8 || points <= 2) return R.string.pwd_weak;
        if (points == 3) return R.string.pwd_poor;
        if (points == 4) return R.string.pwd_good;
        return R.string.strong_enough;
    }
}
