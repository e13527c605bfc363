/*
 * Edits a stored website login. getWebsiteData reads the id from the fragment arguments and loads
 * the WebsiteEntity, and setInsertedData decrypts its password and fills five fields. Tapping
 * rel_weblayout validates the fields, encrypts the password again, copies all values into the same
 * entity and saves it with changeWebsite before going back. A separate icon unmasks the password
 * for a moment.
 */
package com.minelix.app.twofa.otp.code.generate.SubScreen;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.minelix.app.twofa.otp.code.generate.Databse.DatabaseManager;
import com.minelix.app.twofa.otp.code.generate.EntityModel.WebsiteEntity;
import com.minelix.app.twofa.otp.code.generate.EventItem.WebOptionEvent;
import com.minelix.app.twofa.otp.code.generate.R;
import com.minelix.app.twofa.otp.code.generate.ViewUtils.AppConfig;
import com.minelix.app.twofa.otp.code.generate.ViewUtils.EncryptionHelper;
import com.minelix.app.twofa.otp.code.generate.ViewUtils.FontScaleContextWrapper;

public class ModifyWebsiteSection extends Fragment {
    EditText edt_DEsc, edt_userName, edt_Name, edt_webPwd, edt_webUrl;
    WebOptionEvent webOptionEvent;
    int webID;
    DatabaseManager databaseClass;
    WebsiteEntity websiteEntity;
    RelativeLayout rel_weblayout;
    ImageView ivw_showPwd;

    @Override
    public void onAttach(Context context) {
        super.onAttach(new FontScaleContextWrapper(context));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.section_web_modify, container, false);
        edt_DEsc = view.findViewById(R.id.edit_web_desc);
        edt_userName = view.findViewById(R.id.edit_web_username);
        edt_Name = view.findViewById(R.id.edit_web_name);
        edt_webPwd = view.findViewById(R.id.edit_web_pwd);
        edt_webUrl = view.findViewById(R.id.edit_web_url);
        rel_weblayout = view.findViewById(R.id.rel_weblayout);
        ivw_showPwd = view.findViewById(R.id.imv_show);
        // Must come first: the click handlers and setInsertedData read websiteEntity, and the save
        // handler also needs databaseClass, which is set here.
        websiteEntity = getWebsiteData();
        rel_weblayout.setOnClickListener(v -> {
            // Nothing is written unless checkForValidate passes; it marks every bad field itself.
            if (checkForValidate()) {
                try {
                    EncryptionHelper encryptionHelper = new EncryptionHelper(getActivity());
                    // Only the password is encrypted before saving; the other four fields are
                    // stored as typed. If encryption or the update throws, the error is printed
                    // and the screen stays open.
                    String enPwd = encryptionHelper.txtEncrypt(getWebPassword());
                    websiteEntity.setName(getWebName());
                    websiteEntity.setLogin(getWebLogin());
                    websiteEntity.setPassword(enPwd);
                    websiteEntity.setUrl(getWebUrl());
                    websiteEntity.setDescription(getWebDescription());
                    databaseClass.changeWebsite(websiteEntity);
                    getActivity().onBackPressed();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        ivw_showPwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removing the transformation shows the password as plain text, and the posted
                // task restores masking 1000 ms later. Each tap posts its own task, so taps at 0
                // and 600 ms mask the field again at 1000 ms, leaving the second tap only 400 ms
                // of plain text.
                edt_webPwd.setTransformationMethod(null);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        edt_webPwd.setTransformationMethod(new PasswordTransformationMethod());
                    }
                }, 1000);
            }
        });
        setInsertedData();
        return view;
    }

    public void setInsertedData() {
        try {
            EncryptionHelper encryptionHelper = new EncryptionHelper(getActivity());
            // Decryption runs before any field is set, so if it throws, every field is left empty
            // rather than partly filled.
            String decryptPwd = encryptionHelper.txtDecrypt(websiteEntity.getPassword());
            edt_Name.setText(websiteEntity.getName());
            edt_userName.setText(websiteEntity.getLogin());
            edt_webPwd.setText(decryptPwd);
            edt_webUrl.setText(websiteEntity.getUrl());
            edt_DEsc.setText(websiteEntity.getDescription());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike the note screens, every check runs, so all invalid fields get an error in one tap;
     * for example, an empty name and a bad URL are both flagged and false is returned.
     */
    private boolean checkForValidate() {
        if (getWebName().length() < 1) {
            edt_Name.setError(getString(R.string.name_err));
        }
        if (getWebLogin().length() < 1) {
            edt_userName.setError(getString(R.string.login_err));
        }
        if (getWebPassword().length() < 1) {
            edt_webPwd.setError(getString(R.string.password_err));
        }
        if (!AppConfig.isValidateURL(getWebUrl())) {
            edt_webUrl.setError(getString(R.string.url_err));
        }
        if (getWebDescription().length() < 1) {
            edt_DEsc.setError(getString(R.string.desc_err));
        }
        // Re-reads each field and repeats the same tests, so the result is true only when all five
        // checks pass; URL validity is decided by AppConfig.isValidateURL.
        if (getWebName().length() > 0 && getWebLogin().length() > 0 && getWebPassword().length() > 0 && AppConfig.isValidateURL(getWebUrl()) && getWebDescription().length() > 0)
            return true;
        else
            return false;
    }

    private WebsiteEntity getWebsiteData() {
        Bundle bundle = getArguments();
        // getInt returns 0 when the arguments lack an id key; a null arguments Bundle would throw
        // here.
        webID = bundle.getInt("id");
        databaseClass = new DatabaseManager(getActivity());
        return databaseClass.receiveAllWebByIDEntries(webID);
    }

    private String getWebUrl() {
        return edt_webUrl.getText().toString();
    }

    private String getWebDescription() {
        return edt_DEsc.getText().toString();
    }

    private String getWebName() {
        return edt_Name.getText().toString();
    }

    private String getWebLogin() {
        return edt_userName.getText().toString();
    }

    private String getWebPassword() {
        return edt_webPwd.getText().toString();
    }

    public void setListener(WebOptionEvent webOptionEvent) {
        this.webOptionEvent = webOptionEvent;
    }
}
