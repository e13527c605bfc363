/*
 * Robolectric tests reach the token content provider through a ContentResolver at
 * ProviderHelper.GENERATE_TOKEN_URI. Rows are built by cupboard from Token objects made from
 * otpauth URIs. The first test walks insert, query, update, delete and bulkInsert on the
 * collection URI and on the item URIs that insert returns, and checks counts after each step. The
 * second test checks that all five operations throw IllegalArgumentException on paths the provider
 * does not match.
 */
package com.minelix.app.twofa.otp.code.generate;

import static nl.qbusict.cupboard.CupboardFactory.cupboard;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;

import com.minelix.app.twofa.otp.code.generate.Databse.ProviderHelper;
import com.minelix.app.twofa.otp.code.generate.ViewUtils.Token;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The token content provider, as any client of its authority reaches it. */
@RunWith(RobolectricTestRunner.class)
public class ProviderTest {
    private static final Uri TOKENS = ProviderHelper.GENERATE_TOKEN_URI;

    private static ContentValues row(String label) throws Exception {
        // cupboard turns a Token into ContentValues; the label stored is the name after "Shop:",
        // so row("bob") matches the selection label=bob.
        return cupboard().withEntity(Token.class).toContentValues(new Token("otpauth://totp/Shop:" + label + "?secret=JBSWY3DP"));
    }

    private static int count(ContentResolver resolver, String selection, String... args) {
        // Returns the number of rows the query matches; a null selection counts every row.
        return resolver.query(TOKENS, null, selection, args, null).getCount();
    }

    @Test
    public void insertsQueriesUpdatesDeletesAndBulkInserts() throws Exception {
        ContentResolver resolver = AppHost.prepare().getContentResolver();
        Uri ann = resolver.insert(TOKENS, row("ann"));
        Uri bob = resolver.insert(TOKENS, row("bob"));
        assertEquals(2, count(resolver, null));

        ContentValues hide = new ContentValues();
        hide.put("hidden", 1);
        // An item's id is ANDed onto the whole selection: "label=bob" on ann's row changes nothing,
        // and an OR in it reaches no other row.
        assertEquals(0, resolver.update(ann, hide, "label=?", new String[]{"bob"}));
        assertEquals(1, resolver.update(ann, hide, "label=?", new String[]{"ann"}));
        assertEquals(1, resolver.update(ann, hide, "label=? OR label=?", new String[]{"bob", "ann"}));
        assertEquals(1, count(resolver, "hidden=1 AND label=?", "ann"));
        // On the collection URI with no selection, update reaches both rows.
        assertEquals(2, resolver.update(TOKENS, hide, null, null));

        // Inserting with a stored id replaces that row.
        ContentValues carl = row("carl");
        // Putting ann's id, the last segment of her item URI, in the values makes insert replace
        // her row: the count stays 2 and that id now has the label carl.
        carl.put("_id", ann.getLastPathSegment());
        resolver.insert(TOKENS, carl);
        assertEquals(2, count(resolver, null));
        assertEquals(1, count(resolver, "_id=? AND label=?", ann.getLastPathSegment(), "carl"));

        // A selection for carl on bob's item URI deletes nothing; without a selection it deletes
        // bob, and a delete on the collection URI then removes the remaining row.
        assertEquals(0, resolver.delete(bob, "label=?", new String[]{"carl"}));
        assertEquals(1, resolver.delete(bob, null, null));
        assertEquals(1, resolver.delete(TOKENS, null, null));
        // bulkInsert returns how many rows it inserted, here 3.
        assertEquals(3, resolver.bulkInsert(TOKENS, new ContentValues[]{row("a"), row("b"), row("c")}));
        assertEquals(1, count(resolver, "label=?", "b"));
        Uri dan = resolver.insert(TOKENS, row("dan"));
        // The OR selection on dan's item URI deletes only dan, leaving a, b and c.
        assertEquals(1, resolver.delete(dan, "label=? OR label=?", new String[]{"a", "dan"}));
        assertEquals(3, count(resolver, null));
    }

    @Test
    public void refusesUnknownUris() throws Exception {
        ContentResolver resolver = AppHost.prepare().getContentResolver();
        ContentValues row = row("a");
        // An unknown path, a non-numeric id and an extra segment each make every operation throw.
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
