/*
 * Form for adding a website entry: name, login, password, URL and description. On the create
 * button, validationCheck flags every invalid field. Only if all fields pass does AddNewWEbData
 * encrypt the password with EncryptionHelper, store the entry through
 * DatabaseManager.createWebsiteEntry, and leave via the activity's onBackPressed. An eye icon
 * shows the password in clear for one second. It uses the platform android.app.Fragment.
 */
package com.minelix.app.twofa.otp.code.generate.SubScreen;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.minelix.app.twofa.otp.code.generate.Databse.DatabaseManager;
import com.minelix.app.twofa.otp.code.generate.EntityModel.WebsiteEntity;
import com.minelix.app.twofa.otp.code.generate.EventItem.WebOptionEvent;
import com.minelix.app.twofa.otp.code.generate.R;
import com.minelix.app.twofa.otp.code.generate.ViewUtils.AppConfig;
import com.minelix.app.twofa.otp.code.generate.ViewUtils.EncryptionHelper;
import com.minelix.app.twofa.otp.code.generate.ViewUtils.FontScaleContextWrapper;

public class WebCreationSection extends Fragment {

    EditText edt_webname, edt_username, edt_web_pwd, edt_web_url, ed_web_desc;
    TextView tvt_create_web;
    WebOptionEvent webOptionEvent;
    DatabaseManager databaseManager;
    EncryptionHelper helper;
    ImageView imv_show;

    @Override
    public void onAttach(Context base) {
        super.onAttach(new FontScaleContextWrapper(base));
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState
    ) {
        View view = inflater.inflate(R.layout.section_web_creation, container, false);
        // One DatabaseManager is created per view and is used later by AddNewWEbData for the
        // insert.
        databaseManager = new DatabaseManager(getActivity());
        edt_webname = view.findViewById(R.id.edt_webname);
        edt_username = view.findViewById(R.id.edt_username);
        edt_web_pwd = view.findViewById(R.id.edt_web_pwd);
        // Plain text without suggestions replaces the input type from the layout. Masking comes
        // from the transformation method set next.
        edt_web_pwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        edt_web_pwd.setTransformationMethod(PasswordTransformationMethod.getInstance());

        edt_web_url = view.findViewById(R.id.edt_web_url);
        ed_web_desc = view.findViewById(R.id.ed_web_desc);
        tvt_create_web = view.findViewById(R.id.tvt_create_web);
        imv_show=view.findViewById(R.id.imv_show);

        tvt_create_web.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Saves only when every required field passes validation; AddNewWEbData then
                // navigates back once the entry is stored.
                if (validationCheck()) {
                    AddNewWEbData();
                }
            }
        });

        // Shows the typed password in clear, then re-masks it after 1000 ms with a new
        // PasswordTransformationMethod. Repeated taps each schedule their own re-mask.
        imv_show.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                edt_web_pwd.setTransformationMethod(null);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        edt_web_pwd.setTransformationMethod(new PasswordTransformationMethod());
                    }
                }, 1000);
            }
        });

        return view;
    }

    /**
     * The password is encrypted before the entity is built. If encryption throws, nothing is
     * stored and the screen stays open. If createWebsiteEntry throws, onBackPressed is skipped and
     * the form also stays open. Either way the exception is only printed.
     */
    public void AddNewWEbData() {
        WebsiteEntity websiteEntity = null;
        try {
            helper = new EncryptionHelper(getActivity());
            String webPassword = helper.txtEncrypt(getWebPassword());
            websiteEntity = new WebsiteEntity();
            websiteEntity.setName(getWebName());
            websiteEntity.setLogin(getWebLogin());
            websiteEntity.setPassword(webPassword);
            websiteEntity.setUrl(getWebUrl());
            websiteEntity.setDescription(getWebDescription());

            databaseManager.createWebsiteEntry(websiteEntity);
            getActivity().onBackPressed();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Each getter reads the field's current text with no trimming, so a name made of one space has
     * length 1 and passes validation.
     */
    private String getWebName() {
        return edt_webname.getText().toString();
    }

    private String getWebLogin() {
        return edt_username.getText().toString();
    }

    private String getWebPassword() {
        return edt_web_pwd.getText().toString();
    }

    private String getWebUrl() {
        return edt_web_url.getText().toString();
    }

    private String getWebDescription() {
        return ed_web_desc.getText().toString();
    }

    /**
     * Sets an error on each failing field instead of stopping at the first one, then checks the
     * same conditions again for the result. For example, an empty name and a URL that
     * AppConfig.isValidateURL rejects mark both fields and return false. The description is never
     * checked, so it may be empty.
     */
    public boolean validationCheck() {
        boolean valid = true;
        if (getWebName().length() < 1) {
            edt_webname.setError(getString(R.string.name_err));
        }
        if (getWebLogin().length() < 1) {
            edt_username.setError(getString(R.string.login_err));
        }

        if (getWebPassword().length() < 1) {
            edt_web_pwd.setError(getString(R.string.password_err));
        }
        if (!AppConfig.isValidateURL(getWebUrl())) {
            edt_web_url.setError(getString(R.string.url_err));
        }

        // Repeats the four checks above, so the return value matches exactly the set of fields
        // that received errors.
        if (getWebName().length() <= 0 || getWebLogin().length() <= 0 || getWebPassword().length() <= 0 || !AppConfig.isValidateURL(getWebUrl())) {
            valid = false;
        }
        return valid;
    }

    /**
     * Stores the callback in webOptionEvent. Nothing else in this class reads it.
     */
    public void setListener(WebOptionEvent webOptionEvent) {
        this.webOptionEvent = webOptionEvent;
    }
}
