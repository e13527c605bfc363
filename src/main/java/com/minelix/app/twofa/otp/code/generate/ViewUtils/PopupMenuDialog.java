/*
 * Inflates the menu layout anew on each displayView call and shows it in a popup aligned to the
 * anchor's end edge. The popup closes before the listener sees the chosen item.
 */
package com.minelix.app.twofa.otp.code.generate.ViewUtils;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.google.android.material.navigation.NavigationView;
import com.minelix.app.twofa.otp.code.generate.R;

/**
 * Shows a layout holding a NavigationView (id navigation_view) as a popup under a row. A picked
 * item goes to the listener and closes the popup.
 */
public class PopupMenuDialog {
    private final Activity activity;
    private final int layoutResId;
    private final NavigationView.OnNavigationItemSelectedListener listener;

    public PopupMenuDialog(Activity activity, int layoutResId, NavigationView.OnNavigationItemSelectedListener listener) {
        this.activity = activity;
        this.layoutResId = layoutResId;
        this.listener = listener;
    }

    public void displayView(View anchor) {
        View view = activity.getLayoutInflater().inflate(layoutResId, null);
        // The last argument makes the popup focusable, so it takes key input such as back.
        PopupWindow popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        NavigationView navigationView = view.findViewById(R.id.navigation_view);
        navigationView.setNavigationItemSelectedListener(item -> {
            popupWindow.dismiss();
            // The listener's return value decides, as NavigationView expects, whether the item
            // shows as selected.
            return listener.onNavigationItemSelected(item);
        });
        // Converts 8 dp to pixels: at density 2 the elevation is 16 px.
        popupWindow.setElevation(8 * activity.getResources().getDisplayMetrics().density);
        popupWindow.showAsDropDown(anchor, 0, 0, Gravity.END);
    }
}
