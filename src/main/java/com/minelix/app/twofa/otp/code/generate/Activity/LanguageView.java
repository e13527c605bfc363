/*
 * Lets the user pick the app language from a fixed list and applies it to this screen and the
 * stored preferences. On creation, the saved "lang" code, or the system language when the setting
 * is "system", is resolved to a list index. That locale is applied at once, then the saved "pos"
 * index overrides the selection shown. Row taps only move the selection and redraw the list. Done
 * applies and stores the choice, and every exit path recreates the OtherOptionsView instance.
 */
package com.minelix.app.twofa.otp.code.generate.Activity;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.minelix.app.twofa.otp.code.generate.AdsLoad.ConstantAds;
import com.minelix.app.twofa.otp.code.generate.AdsLoad.MainApplication;
import com.minelix.app.twofa.otp.code.generate.EntityModel.LanguageEntity;
import com.minelix.app.twofa.otp.code.generate.R;
import com.minelix.app.twofa.otp.code.generate.ViewAdpBinder.LanguageBinder;
import com.minelix.app.twofa.otp.code.generate.ViewUtils.FontScaleContextWrapper;
import com.minelix.app.twofa.otp.code.generate.ViewUtils.PrefUtils;

import java.util.ArrayList;
import java.util.Locale;

public class LanguageView extends AppCompatActivity implements LanguageBinder.ItemClickListener {
    /**
     * Filled by seLanguageList and shared by index with the adapter, so positions here and in the
     * "pos" preference mean the same entry.
     */
    ArrayList<LanguageEntity> languageEntities = new ArrayList<>();
    LanguageBinder languageBinder;
    ImageView ivw_Back;
    RecyclerView rvw_RecycleLang;
    ImageView imgDone;
    Configuration configuration;
    Locale locale;
    OtherOptionsView otherOptionsView;
    /**
     * Index into languageEntities of the highlighted row; it stays 0 (English) if no lookup below
     * matches.
     */
    public int selectedPosition;
    private String selectedLangCode = "system";

    @Override
    protected void attachBaseContext(Context newBase) {
        // Runs before onCreate, so every resource lookup on this screen goes through the wrapped
        // context.
        super.attachBaseContext(new FontScaleContextWrapper(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ConstantAds.setScreenLan(this);
        ConstantAds.setTheme();
        super.onCreate(savedInstanceState);
        ConstantAds.setSSFlag(this);
        ConstantAds.setLTR_RTL(this);
        setContentView(R.layout.view_language);
        MainApplication.getInstance().LogFirebaseEvent("8", this.getClass().getSimpleName());
        otherOptionsView = OtherOptionsView.getInstance();
        configuration = getResources().getConfiguration();
        // The list must be filled before the lookups below, which search it by language code.
        seLanguageList();

        String languageCode = PrefUtils.getInstance().getString("lang", "system");
        selectedLangCode = "en";

        // getLanguage returns only the language part, so a system set to Brazilian Portuguese
        // yields "pt" and matches index 12, never the "pt-BR" entry at 13.
        String systemLangCode = Resources.getSystem().getConfiguration().locale.getLanguage();
        // Example: with the setting "system" and a French device, the loop stops at "fr", giving
        // index 6 and code "fr".
        if (languageCode.equals("system")) {
            // If the setting is the system language, check whether the system language is within the range of optional languages
            boolean isOk = false;
            for (int i = 0; i < languageEntities.size(); i++) {
                if (languageEntities.get(i).getLanguageCode().equals(systemLangCode)) {
                    isOk = true;
                    selectedLangCode = systemLangCode;
                    selectedPosition = i;
                    break;
                }
            }
            // A system language missing from the list, such as Swedish, falls back to the "en"
            // entry at index 0.
            if (!isOk) {
                // If the system language is not within the range of optional languages, use the default language
                for (int i = 0; i < languageEntities.size(); i++) {
                    if (languageEntities.get(i).getLanguageCode().equals("en")) {
                        selectedLangCode = "en";
                        selectedPosition = i;
                        break;
                    }
                }
            }
        } else {
            // If a saved code has no entry, selectedLangCode stays "en" from above and
            // selectedPosition keeps its earlier value.
            for (int i = 0; i < languageEntities.size(); i++) {
                if (languageEntities.get(i).getLanguageCode().equals(languageCode)) {
                    selectedLangCode = languageCode;
                    selectedPosition = i;
                    break;
                }
            }
        }
        // Applying the locale before setContentView's views are read lets this screen show text in
        // the current language, not only after Done.
        locale = getLocale(selectedLangCode);
        Locale.setDefault(locale);
        configuration.locale = locale;
        getBaseContext().getResources().updateConfiguration(configuration, getBaseContext().getResources().getDisplayMetrics());

        ivw_Back = findViewById(R.id.imw_Back);
        rvw_RecycleLang = findViewById(R.id.rwRecycleLang);
        imgDone = findViewById(R.id.imgDone);
        ivw_Back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // 总是选中上次选中的位置
        selectedPosition = PrefUtils.getInstance().getInt("pos", selectedPosition);
        // Re-deriving the code from the restored index keeps selectedLangCode matching the
        // highlighted row, so Done without a tap re-applies that same entry.
        selectedLangCode = languageEntities.get(selectedPosition).getLanguageCode();
        rvw_RecycleLang.setLayoutManager(new LinearLayoutManager(this));
        languageBinder = new LanguageBinder(this, languageEntities, selectedPosition);
        rvw_RecycleLang.setAdapter(languageBinder);
        languageBinder.setListener(this);
        imgDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Order matters: the language is applied and saved, then the index, then
                // onBackPressed recreates the other screen with both already stored.
                exchangeLanguage(selectedLangCode);
                PrefUtils.getInstance().putInt("pos", selectedPosition);
                onBackPressed();
            }
        });
    }

    /**
     * Entry order is part of the stored data: "pos" holds an index into this list, so inserting or
     * reordering entries changes which language a saved index points to.
     */
    private void seLanguageList() {
        languageEntities.add(new LanguageEntity(R.drawable.flag_eng, "English (US)", "en"));
        languageEntities.add(new LanguageEntity(R.drawable.flag_bahasa, "Bahasa (Bahasa)", "in"));
        languageEntities.add(new LanguageEntity(R.drawable.flag_bengali, "বাংলা (Bengali)", "bn"));
        languageEntities.add(new LanguageEntity(R.drawable.flag_catalan, "català (Catalan)", "ca"));
        languageEntities.add(new LanguageEntity(R.drawable.flag_chinese, "中国人 (Chinese)", "zh"));
        languageEntities.add(new LanguageEntity(R.drawable.flag_chinese, "Vietnam (Vietnamese)", "vi"));
        languageEntities.add(new LanguageEntity(R.drawable.flag_french, "française (French)", "fr"));
        languageEntities.add(new LanguageEntity(R.drawable.flag_german, "Deutsch (German)", "de"));
        languageEntities.add(new LanguageEntity(R.drawable.flag_hindi, "हिंदी (Hindi)", "hi"));
        languageEntities.add(new LanguageEntity(R.drawable.flag_italian, "Italiana (Italian)", "it"));
        languageEntities.add(new LanguageEntity(R.drawable.flag_japanese, "日本 (Japanese)", "ja"));
        languageEntities.add(new LanguageEntity(R.drawable.flag_korean, "한국인 (Korean)", "ko"));
        languageEntities.add(new LanguageEntity(R.drawable.flag_portuese, "Português (Portuguese)", "pt"));
        languageEntities.add(new LanguageEntity(R.drawable.flag_portuese, "Portuguese (Brazil)", "pt-BR"));
        languageEntities.add(new LanguageEntity(R.drawable.flag_russian, "Русский (Russian)", "ru"));
        languageEntities.add(new LanguageEntity(R.drawable.flag_sinhala, "සංහල (Sinhala)", "si"));
        languageEntities.add(new LanguageEntity(R.drawable.flag_spanish, "Español (Spanish)", "es"));
        languageEntities.add(new LanguageEntity(R.drawable.flag_spanish, "Mexico (Spanish)", "es-MX"));
    }

    @Override
    public void onClick(View view, int position, ImageView imgFlag, TextView txtLang, ImageView imgWaterMark) {
        // Only the in-memory selection changes here; nothing is applied or stored until Done is
        // pressed.
        selectedPosition = position;
        selectedLangCode = languageEntities.get(position).getLanguageCode();
        languageBinder.setSelectedPosition(selectedPosition);
        // A full refresh is used so the previously selected row redraws without its mark as well
        // as the new one.
        languageBinder.notifyDataSetChanged();
    }

    /**
     * Applies the code to the default locale and to this context's resources, then stores the code
     * under "lang". A null code returns with nothing changed.
     */
    public void exchangeLanguage(String languageCode) {
        if (languageCode == null) {
            return;
        }
        Locale locale = getLocale(languageCode);
        Log.e("TAG", "exchangeLanguage: " + locale.getLanguage());
        Locale.setDefault(locale);
        configuration.locale = locale;
        getBaseContext().getResources().updateConfiguration(configuration, getBaseContext().getResources().getDisplayMetrics());
        PrefUtils.getInstance().putString("lang", languageCode);
    }

    /**
     * Maps a stored code to a Locale: "system" reads the device locale, the three region codes
     * split into language and country, for example "es-MX" becomes Locale("es", "MX"), and any
     * other code becomes a language-only Locale.
     */
    private static Locale getLocale(String languageCode) {
        Locale locale;
        if (languageCode.equals("system")) {
            locale = Resources.getSystem().getConfiguration().locale;
        } else {
            switch (languageCode) {
                case "pt-PT":
                    locale = new Locale("pt", "PT");
                    break;
                case "pt-BR":
                    locale = new Locale("pt", "BR");
                    break;
                case "es-MX":
                    locale = new Locale("es", "MX");
                    break;

                default:
                    locale = new Locale(languageCode);
                    break;
            }
        }
        return locale;
    }


    @Override
    public void onBackPressed() {
        // The back arrow, the Done button and the system back press all end here, so
        // OtherOptionsView is recreated on every exit.
        otherOptionsView.recreate();
        super.onBackPressed();
    }
}
