/*
 * Detail screen for one saved website entry, loaded by the integer "id" argument through
 * DatabaseManager. It shows the name, login, decrypted password, description and a formatted date.
 * Buttons open the URL in a browser, copy the password or username to the clipboard, and reveal
 * the password for one second. It uses the platform android.app.Fragment. The view fields must be
 * bound before ResetWebEntry fills them, which is why binding happens first in onCreateView.
 */
package com.minelix.app.twofa.otp.code.generate.SubScreen;

import android.app.Activity;
import android.app.Fragment;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.minelix.app.twofa.otp.code.generate.Databse.DatabaseManager;
import com.minelix.app.twofa.otp.code.generate.EntityModel.WebsiteEntity;
import com.minelix.app.twofa.otp.code.generate.EventItem.WebOptionEvent;
import com.minelix.app.twofa.otp.code.generate.R;
import com.minelix.app.twofa.otp.code.generate.ViewUtils.DateHandler;
import com.minelix.app.twofa.otp.code.generate.ViewUtils.EncryptionHelper;
import com.minelix.app.twofa.otp.code.generate.ViewUtils.FontScaleContextWrapper;

public class ViewWebsiteSection extends Fragment {

    ImageView ivw_showpwd;
    TextView tvt_web, tvt_userName, tvt_desc, tvt_pwd, tvt_webDate;
    LinearLayout ll_open, ll_copy, ll_copy_name;
    DatabaseManager databaseManager;
    WebsiteEntity websiteEntity;
    int webID;
    EncryptionHelper encryptionHelper;
    WebOptionEvent webOptionEvent;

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

        View view = inflater.inflate(R.layout.section_web_views, container, false);
        ivw_showpwd = view.findViewById(R.id.ivw_showpwd);
        tvt_pwd = view.findViewById(R.id.tvt_pwd);
        tvt_web = view.findViewById(R.id.tvt_web);
        tvt_userName = view.findViewById(R.id.tvt_userName);
        tvt_desc = view.findViewById(R.id.tvt_desc);
        tvt_webDate = view.findViewById(R.id.tvt_webDate);
        ll_open = view.findViewById(R.id.ll_open);
        ll_copy = view.findViewById(R.id.ll_copy);
        ll_copy_name = view.findViewById(R.id.ll_copy_name);

        // Loads the entry once and keeps it in websiteEntity. The open-URL listener later uses
        // that same object, so edits made elsewhere do not show until the view is recreated.
        websiteEntity = fetchDataofWeb();
        ResetWebEntry(websiteEntity);

        ivw_showpwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                viewPassword();
            }
        });

        ll_open.setOnClickListener(v -> {
            LoadAddedURL(websiteEntity);
        });

        ll_copy.setOnClickListener(v -> {
            // getText returns the underlying text regardless of the transformation method, so the
            // decrypted password is copied even while it is shown masked.
            CopyValues(tvt_pwd.getText().toString());
            Toast.makeText(getActivity(), getActivity().getString(R.string.copy_password), Toast.LENGTH_SHORT).show();
        });

        ll_copy_name.setOnClickListener(v -> {
            CopyValues(tvt_userName.getText().toString());
            Toast.makeText(getActivity(), getActivity().getString(R.string.copy_username), Toast.LENGTH_SHORT).show();
        });

        return view;
    }

    /**
     * Fills the fields in order, decrypting the password with EncryptionHelper. Any exception is
     * caught and printed, so fields set before the failure keep their values and later ones stay
     * empty. For example, if decryption throws, the description and date are never set.
     */
    private void ResetWebEntry(WebsiteEntity websiteEntity) {
        try {
            encryptionHelper = new EncryptionHelper(getActivity());
            tvt_web.setText(websiteEntity.getName());
            tvt_userName.setText(websiteEntity.getLogin());
            tvt_pwd.setText(encryptionHelper.txtDecrypt(websiteEntity.getPassword()));
            tvt_desc.setText(websiteEntity.getDescription());
            // The date is turned into a string, formatted by DateHandler.convertDate, and placed
            // after the "date" label string and two spaces.
            tvt_webDate.setText(getString(R.string.date) + "  " + DateHandler.convertDate(String.valueOf(websiteEntity.getDate())));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void LoadAddedURL(WebsiteEntity websiteEntity) {
        String urlWeb = websiteEntity.getUrl();
        if (urlWeb != null) {
            if (!urlWeb.startsWith("http://") && !urlWeb.startsWith("https://")) {
                urlWeb = "http://" + urlWeb;
            }
        }
        Uri webpage = Uri.parse(urlWeb);
        Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
        startActivity(intent);
    }

    /**
     * Removes the transformation so the password shows in clear, then restores masking with a new
     * PasswordTransformationMethod after 1000 ms. The Handler posts to the looper of the calling
     * thread, which is the main thread when called from the click listener.
     */
    public void viewPassword() {
        tvt_pwd.setTransformationMethod(null);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                tvt_pwd.setTransformationMethod(new PasswordTransformationMethod());
            }
        }, 1000);
    }

    /**
     * Puts the text on the system clipboard as plain-text ClipData under the label "label",
     * replacing the current primary clip.
     */
    public void CopyValues(String text) {
        Activity activity = getActivity();
        ClipboardManager clipboard = (ClipboardManager) activity.
                getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("label", text);
        clipboard.setPrimaryClip(clip);
    }

    /**
     * Reads "id" from the arguments and looks the entry up through a new DatabaseManager stored in
     * databaseManager. getInt returns 0 when the key is absent.
     */
    private WebsiteEntity fetchDataofWeb() {
        Bundle bundle = getArguments();
        webID = bundle.getInt("id");
        databaseManager = new DatabaseManager(getActivity());
        return databaseManager.receiveAllWebByIDEntries(webID);
    }

    /**
     * Stores the callback in webOptionEvent. Nothing else in this class reads it.
     */
    public void setListener(WebOptionEvent webOptionEvent) {
        this.webOptionEvent = webOptionEvent;
    }
}
