/*
 * Exposes the Token table as a content provider under one authority, with a collection URI (token)
 * and an item URI (token/number). Each operation uses URI_MATCHER to pick Token's Cupboard table,
 * runs against DatabaseManager's database, and notifies observers of the URI passed in. The cursor
 * returned by query watches that same URI, so changes made through insert, bulkInsert, update or
 * delete that notify it reach those cursors. DatabaseManager.receiveAllTokensFromDb reads tokens
 * through this provider.
 */
package com.minelix.app.twofa.otp.code.generate.Databse;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.minelix.app.twofa.otp.code.generate.ViewUtils.Token;

import nl.qbusict.cupboard.CupboardFactory;

public class ProviderHelper extends ContentProvider {

    public static final String CODE_PROVIDER_AUTHORITY = "com.minelix.app.twofa.otp.code.generate.provider";
    private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    /**
     * CODE is 1 and CODE_ITEM is 0; both differ from UriMatcher.NO_MATCH (-1).
     */
    private static final int CODE = 1;
    public static final String TOKEN = "token";
    private static final int CODE_ITEM = 0;
    public static final Uri GENERATE_TOKEN_URI = Uri.parse("content://" + CODE_PROVIDER_AUTHORITY + "/" + TOKEN);

    static {
        URI_MATCHER.addURI(CODE_PROVIDER_AUTHORITY, TOKEN, CODE);
        // "#" matches only a number segment, which lets delete and update parse the last segment
        // with Long.parseLong.
        URI_MATCHER.addURI(CODE_PROVIDER_AUTHORITY, TOKEN + "/#", CODE_ITEM);
    }

    private DatabaseManager token_database_class;

    @Override
    public boolean onCreate() {
        token_database_class = new DatabaseManager(getContext());
        return true;
    }

    private ContentResolver getResolver() {
        return getContext().getContentResolver();
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase db = token_database_class.getWritableDatabase();
        // An unknown URI throws IllegalArgumentException before anything is written.
        String table = CupboardFactory.cupboard().withEntity(getTokenTableClass(uri)).getTable();
        // A row with a conflicting key replaces the existing one.
        long rowId = db.insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        getResolver().notifyChange(uri, null);

        // Appends the returned row id to the given URI; for example, token with row 12 gives
        // token/12.
        return ContentUris.withAppendedId(uri, rowId);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        SQLiteDatabase db = token_database_class.getReadableDatabase();
        // Both URI forms query the whole Token table. Only the caller's selection narrows the
        // rows, even for an item URI.
        Cursor c = CupboardFactory.cupboard()
                .withDatabase(db)
                .query(getTokenTableClass(uri))
                .withProjection(projection)
                .withSelection(selection, selectionArgs)
                .orderBy(sortOrder).getCursor();
        // The cursor is tied to this URI, so a notifyChange on it from the write methods tells its
        // observers to reload.
        c.setNotificationUri(getResolver(), uri);
        return c;
    }

    private Class<?> getTokenTableClass(Uri uri) {
        switch (URI_MATCHER.match(uri)) {
            case CODE: {
                return Token.class;
            }
            case CODE_ITEM: {
                return Token.class;
            }
            default: {
                throw new IllegalArgumentException("Unknown URI: " + uri);
            }
        }
    }


    private String getTokenTableString(Uri uri) {
        switch (URI_MATCHER.match(uri)) {
            case CODE: {
                return CupboardFactory.cupboard().getTable(Token.class);
            }
            case CODE_ITEM: {
                return CupboardFactory.cupboard().getTable(Token.class);
            }
            default: {
                throw new IllegalArgumentException("Unknown URI: " + uri);
            }
        }
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        SQLiteDatabase db = token_database_class.getWritableDatabase();
        String table_name = getTokenTableString(uri);

        // All rows share one transaction. If any row throws, endTransaction runs without
        // setTransactionSuccessful, so every row in the batch is rolled back and -1 is returned.
        db.beginTransaction();
        int cnt = 0;

        try {
            int len = values.length;
            for (int i = 0; i < len; i++) {
                try {
                    db.insertWithOnConflict(table_name, null, values[i], SQLiteDatabase.CONFLICT_REPLACE);
                    // cnt counts rows that were inserted or replaced. Example: three values with
                    // no error give 3, while a failure on the second gives -1 and keeps none.
                    cnt += 1;
                } catch (Exception e) {
                    e.printStackTrace();
                    db.endTransaction();

                    return -1;
                }
            }
            db.setTransactionSuccessful();
            db.endTransaction();
            // An empty values array commits an empty transaction, sends no notification, and
            // returns 0.
            if (cnt > 0) {
                getResolver().notifyChange(uri, null);
            }
        } catch (Throwable t) {
            db.endTransaction();
            return -1;
        }
        return cnt;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = token_database_class.getWritableDatabase();
        long id = -1;
        switch (URI_MATCHER.match(uri)) {
            case CODE_ITEM: {
                // For an item URI, the number in the last path segment becomes the row id to
                // match.
                id = Long.parseLong(uri.getLastPathSegment());
                break;
            }
            case CODE: {
                break;
            }
            default: {
                throw new IllegalArgumentException("Unknown URI: " + uri);
            }
        }
        if (id != -1) {
            // The item id is ANDed onto the caller's whole selection. For example, "name=?" on
            // token/7 becomes "(name=?) AND _id=7".
            selection = (TextUtils.isEmpty(selection) ? "" : "(" + selection + ") AND ") + BaseColumns._ID + "=" + id;
        }
        // Returns the number of deleted rows. Observers are notified even when it is 0.
        int cnt = CupboardFactory.cupboard().withDatabase(db).delete(Token.class, selection, selectionArgs);
        getResolver().notifyChange(uri, null);
        return cnt;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        SQLiteDatabase db = token_database_class.getWritableDatabase();
        long id = -1;
        switch (URI_MATCHER.match(uri)) {
            case CODE_ITEM: {
                id = Long.parseLong(uri.getLastPathSegment());
                break;
            }
            case CODE: {
                break;
            }
            default: {
                throw new IllegalArgumentException("Unknown URI: " + uri);
            }
        }

        if (id != -1) {
            // The item id is combined with the selection the same way as in delete.
            selection = (TextUtils.isEmpty(selection) ? "" : "(" + selection + ") AND ") + BaseColumns._ID + "=" + id;
        }

        int cnt = CupboardFactory.cupboard().withDatabase(db).update(Token.class, values, selection,
                selectionArgs);
        // Observers of this URI are notified whether or not any row changed.
        getResolver().notifyChange(uri, null);
        return cnt;
    }
}
