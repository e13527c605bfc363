package com.minelix.app.twofa.otp.code.generate;

import static nl.qbusict.cupboard.CupboardFactory.cupboard;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.minelix.app.twofa.otp.code.generate.Databse.ProviderHelper;
import com.minelix.app.twofa.otp.code.generate.ViewUtils.Token;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** J23: the token content provider, as any client of its authority reaches it. */
@RunWith(RobolectricTestRunner.class)
public class ProviderTest {
    private static final Uri TOKENS = ProviderHelper.GENERATE_TOKEN_URI;

    private static ContentValues values(String uri) throws Exception {
        return cupboard().withEntity(Token.class).toContentValues(new Token(uri));
    }

    private static List<Token> stored(ContentResolver resolver) {
        Cursor cursor = resolver.query(TOKENS, null, null, null, "sortOrder ASC");
        return cupboard().withCursor(cursor).list(Token.class);
    }

    @Test
    public void insertsQueriesUpdatesAndDeletesRows() throws Exception {
        ContentResolver resolver = AppHost.prepare().getContentResolver();
        Uri first = resolver.insert(TOKENS, values("otpauth://totp/Shop:ann?secret=JBSWY3DP"));
        Uri second = resolver.insert(TOKENS, values("otpauth://totp/Shop:bob?secret=JBSWY3DP"));
        long id = ContentUris.parseId(first);
        assertEquals(2, stored(resolver).size());

        ContentValues hide = new ContentValues();
        hide.put("hidden", 1);
        // The item's id is ANDed onto the selection: bob's label does not match ann's row.
        assertEquals(0, resolver.update(first, hide, "label=?", new String[]{"bob"}));
        assertEquals(1, resolver.update(first, hide, "label=?", new String[]{"ann"}));
        assertEquals(1, resolver.query(TOKENS, null, "hidden=1", null, null).getCount());
        ContentValues order = new ContentValues();
        order.put("sortOrder", 5);
        assertEquals(2, resolver.update(TOKENS, order, null, null));

        // Inserting with a stored id replaces that row.
        ContentValues renamed = values("otpauth://totp/Shop:carl?secret=JBSWY3DP");
        renamed.put("_id", id);
        resolver.insert(TOKENS, renamed);
        assertEquals(2, stored(resolver).size());
        assertEquals(1, resolver.query(TOKENS, null, "_id=? AND label=?", new String[]{"" + id, "carl"}, null).getCount());

        assertEquals(0, resolver.delete(second, "label=?", new String[]{"carl"}));
        assertEquals(1, resolver.delete(second, null, null));
        assertEquals(1, resolver.delete(TOKENS, null, null));
        assertEquals(0, stored(resolver).size());
    }

    @Test
    public void bulkInsertStoresEveryRow() throws Exception {
        ContentResolver resolver = AppHost.prepare().getContentResolver();
        ContentValues[] rows = {values("otpauth://totp/a?secret=JBSWY3DP"),
                values("otpauth://hotp/b?secret=JBSWY3DP&counter=3"), values("otpauth://totp/c?secret=JBSWY3DP")};
        assertEquals(3, resolver.bulkInsert(TOKENS, rows));
        assertEquals(3, stored(resolver).size());
        Cursor b = resolver.query(TOKENS, null, "label=?", new String[]{"b"}, null);
        assertEquals(new Token("otpauth://hotp/b?secret=JBSWY3DP&counter=3"), cupboard().withCursor(b).get(Token.class));
    }

    @Test
    public void refusesUnknownUris() throws Exception {
        ContentResolver resolver = AppHost.prepare().getContentResolver();
        ContentValues row = values("otpauth://totp/a?secret=JBSWY3DP");
        for (String path : new String[]{"notes", "token/abc", "token/1/2"}) {
            Uri uri = Uri.parse("content://" + ProviderHelper.CODE_PROVIDER_AUTHORITY + "/" + path);
            assertThrows(IllegalArgumentException.class, () -> resolver.query(uri, null, null, null, null));
            assertThrows(IllegalArgumentException.class, () -> resolver.insert(uri, row));
            assertThrows(IllegalArgumentException.class, () -> resolver.update(uri, row, null, null));
            assertThrows(IllegalArgumentException.class, () -> resolver.delete(uri, null, null));
            assertThrows(IllegalArgumentException.class, () -> resolver.bulkInsert(uri, new ContentValues[]{row}));
        }
    }
}
