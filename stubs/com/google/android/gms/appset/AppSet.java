// Stand-in for App Set: an app-scoped id made once and kept in the app's private preferences.
package com.google.android.gms.appset;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public final class AppSet {

    private AppSet() {
    }

    public static AppSetIdClient getClient(Context context) {
        SharedPreferences preferences = context.getApplicationContext()
                .getSharedPreferences("app_set_id", Context.MODE_PRIVATE);
        return () -> {
            String id = preferences.getString("id", null);
            if (id == null) {
                id = UUID.randomUUID().toString();
                preferences.edit().putString("id", id).apply();
            }
            return Tasks.forResult(new AppSetIdInfo(id, AppSetIdInfo.SCOPE_APP));
        };
    }
}
