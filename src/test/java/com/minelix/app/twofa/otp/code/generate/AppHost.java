package com.minelix.app.twofa.otp.code.generate;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.loader.content.AsyncTaskLoader;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.RecyclerView;

import com.minelix.app.twofa.otp.code.generate.Activity.PrimaryScreen;
import com.minelix.app.twofa.otp.code.generate.Databse.DatabaseManager;
import com.minelix.app.twofa.otp.code.generate.GoogleDriveBackup.FileHelper_Class;
import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The host's part of a run: what Android would do around the app under Robolectric.
 */
public final class AppHost {
    private AppHost() {
    }

    /**
     * Robolectric's file layout is not a phone's: the database paths follow the app's own
     * database folder. Android creates the manifest's library providers at start; Robolectric
     * does not, so Picasso's is created here.
     */
    public static Context prepare() {
        Context context = RuntimeEnvironment.getApplication();
        File db = context.getDatabasePath(DatabaseManager.DB_NAME);
        db.getParentFile().mkdirs();
        DatabaseManager.DB_PATH = db.getParent() + "/";
        DatabaseManager.DIRECTORY_DATABASE_FILE_NAME = db;
        FileHelper_Class.DATA_DIRECTORY_DATABASE = db;
        Robolectric.setupContentProvider(PicassoProvider.class);
        return context;
    }

    /** Starts the activity an intent names, as the system would, and returns it resumed. */
    @SuppressWarnings("unchecked")
    public static Activity open(Intent intent) {
        try {
            Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(screen, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The app's launcher intent, read from the manifest. */
    public static Intent launcher(Context context) {
        return context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
    }

    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Runs the main looper until the condition holds: loaders, Drive calls and servers answer on
     * threads of their own. Fails when it does not hold within a few seconds.
     */
    public static void await(BooleanSupplier condition) {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            idle(20);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        if (!condition.getAsBoolean()) {
            throw new AssertionError("condition not met in time");
        }
    }

    /**
     * Whether the main screen has its list and no load runs or waits to be delivered.
     * CursorLoader watches for changes only once its query is done: an account stored while a
     * load runs could go unseen.
     */
    public static boolean listLoaded(PrimaryScreen main) {
        Loader<Cursor> loader = main.getSupportLoaderManager().getLoader(main.getLoaderId());
        try {
            Field running = AsyncTaskLoader.class.getDeclaredField("mTask");
            Field cancelling = AsyncTaskLoader.class.getDeclaredField("mCancellingTask");
            running.setAccessible(true);
            cancelling.setAccessible(true);
            return ((RecyclerView) main.findViewById(R.id.recycle_code)).getAdapter() != null
                    && running.get(loader) == null && cancelling.get(loader) == null
                    && shadowOf(Looper.getMainLooper()).isIdle();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The texts a person sees on a screen, in layout order. */
    public static List<String> visibleTexts(View view) {
        List<String> texts = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                texts.addAll(visibleTexts(group.getChildAt(i)));
            }
        }
        return texts;
    }
}
