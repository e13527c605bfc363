/*
 * Stores the app's data in the SQLite file tokens.db: Token rows are managed through Cupboard and
 * read back through ProviderHelper, while the website, notes and cards tables are plain SQL. The
 * website and note methods open the writable database for each call, and the insert, update and
 * delete methods close it afterwards. Restoring from a backup works in steps: oldDataIntegration
 * snapshots the current tokens, notes and websites into SharedPreferences, then
 * duplicateAndCreateDatabase copies a tokens.db from the files directory over the live file.
 * obtainSavedData then puts back snapshot entries that the copied file lacks, and the row counts
 * are saved as preferences.
 */
package com.minelix.app.twofa.otp.code.generate.Databse;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;
import android.util.Log;

import com.minelix.app.twofa.otp.code.generate.AdsLoad.MainApplication;
import com.minelix.app.twofa.otp.code.generate.AdsLoad.SpHelperUtil;
import com.minelix.app.twofa.otp.code.generate.EntityModel.NoteEntity;
import com.minelix.app.twofa.otp.code.generate.EntityModel.WebsiteEntity;
import com.minelix.app.twofa.otp.code.generate.GoogleDriveBackup.Object_Marshaller;
import com.minelix.app.twofa.otp.code.generate.ViewUtils.Token;
import com.minelix.app.twofa.otp.code.generate.ViewUtils.TokenEvent;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import nl.qbusict.cupboard.Cupboard;
import nl.qbusict.cupboard.CupboardBuilder;
import nl.qbusict.cupboard.CupboardFactory;

import static nl.qbusict.cupboard.CupboardFactory.cupboard;

public class DatabaseManager extends SQLiteOpenHelper {

    static {
        // setCupboard must run before cupboard() is called below, so that Token is registered on
        // this annotation-enabled instance rather than on a default one.
        Cupboard cupboard =
                new CupboardBuilder()
                        .useAnnotations()
                        .build();
        CupboardFactory.setCupboard(cupboard);
        cupboard().register(Token.class);
    }

    public static final String DB_NAME = "tokens.db";
    Context context;
    SpHelperUtil ads_preference_class;
    /**
     * Hardcoded absolute directory of the live database; replicateDatabase writes the restored
     * file here.
     */
    public static String DB_PATH = "/data/data/com.minelix.app.twofa.otp.code.generate/databases/";
    /**
     * The same tokens.db path, built from Environment.getDataDirectory() instead of a literal
     * string.
     */
    public static File DIRECTORY_DATABASE_FILE_NAME = new File(Environment.getDataDirectory()
            + "/data/com.minelix.app.twofa.otp.code.generate/databases/tokens.db");

    public DatabaseManager(Context context) {
        // Version 6. Raising it makes SQLiteOpenHelper call onUpgrade, which drops and recreates
        // the website, notes and cards tables along with their rows.
        super(context, DB_NAME, null, 6);
        ads_preference_class = new SpHelperUtil(context);
        this.context = context;
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        // With write-ahead logging off, SQLite keeps committed data in the main tokens.db file
        // rather than in a separate -wal file, so the single file that replicateDatabase copies is
        // complete.
        db.disableWriteAheadLogging();

    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Cupboard creates a table for each registered entity, here Token. The three tables below
        // are declared by hand, and the read methods depend on their column order.
        cupboard().withDatabase(db).createTables();
        db.execSQL("CREATE TABLE website (" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "name TEXT, " +
                "login TEXT, " +
                "password TEXT, " +
                "url TEXT, " +
                "description TEXT, date TEXT)");

        db.execSQL("CREATE TABLE notes (" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "title TEXT, " +
                "text TEXT, date TEXT)");

        db.execSQL("CREATE TABLE cards (" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "name TEXT, " +
                "card_number TEXT, " +
                "expire_date TEXT, " +
                "ccv TEXT, " +
                "date TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only these three tables are dropped; onCreate then runs again on the same database.
        db.execSQL("DROP TABLE IF EXISTS " + "website");
        db.execSQL("DROP TABLE IF EXISTS " + "notes");
        db.execSQL("DROP TABLE IF EXISTS " + "cards");
        onCreate(db);
    }

    public List<Token> receiveAllTokensFromDb() {
        Cursor c;
        // The query goes through the content provider URI rather than through this helper's own
        // connection, so it runs ProviderHelper.query.
        c = cupboard()
                .withContext(context)
                .query(ProviderHelper.GENERATE_TOKEN_URI, Token.class)
                .getCursor();
        return cupboard().withCursor(c).list(Token.class);
    }

    public void createWebsiteEntry(WebsiteEntity webSite) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("name", webSite.getName());
        values.put("login", webSite.getLogin());
        values.put("password", webSite.getPassword());
        values.put("url", webSite.getUrl());
        values.put("description", webSite.getDescription());
        // The stored date is always the current local time in the format the read methods parse
        // back. Any date already on the entity is ignored, and id is left to AUTOINCREMENT.
        values.put("date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Long.valueOf(new Date().getTime())));
        db.insert("website", null, values);
        db.close();
    }

    public void createNotesEntry(NoteEntity noteEntity) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("title", noteEntity.getTitle());
        values.put("text", noteEntity.getText());
        values.put("date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Long.valueOf(new Date().getTime())));
        db.insert("notes", null, values);
        db.close();
    }

    public int changeWebsite(WebsiteEntity webSite) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("name", webSite.getName());
        values.put("login", webSite.getLogin());
        values.put("password", webSite.getPassword());
        values.put("url", webSite.getUrl());
        values.put("description", webSite.getDescription());
        values.put("date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Long.valueOf(new Date().getTime())));
        // The row is matched on the entity's id. The result is 0 when no row has that id, and the
        // date is overwritten with the current time.
        int rowsChanged = db.update("website", values, "id = ?", new String[]{String.valueOf(webSite.getId())});
        db.close();
        return rowsChanged;
    }

    public int changeNoteEntry(NoteEntity noteEntityChange) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("title", noteEntityChange.getTitle());
        values.put("text", noteEntityChange.getText());
        values.put("date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Long.valueOf(new Date().getTime())));
        int rowsChanged = db.update("notes", values, "id = ?", new String[]{String.valueOf(noteEntityChange.getId())});
        db.close();
        return rowsChanged;

    }

    public WebsiteEntity receiveAllWebByIDEntries(int rowId) {
        // rowId is an int, so concatenating it into the SQL can only produce a number.
        String selectQuery = "SELECT * FROM " + "website" + " WHERE id=" + rowId;

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        WebsiteEntity webSite = null;
        // The id column is the primary key, so at most one row matches. The method returns null
        // when the id is not found.
        if (cursor.moveToFirst()) {
            do {
                webSite = new WebsiteEntity();
                // Column positions follow the CREATE TABLE order: id 0, name 1, login 2, password
                // 3, url 4, description 5, date 6.
                webSite.setId(Integer.parseInt(cursor.getString(0)));
                webSite.setName(cursor.getString(1));
                webSite.setLogin(cursor.getString(2));
                webSite.setPassword(cursor.getString(3));
                webSite.setUrl(cursor.getString(4));
                webSite.setDescription(cursor.getString(5));

                String dateStr = cursor.getString(6);
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                try {
                    Date date = formatter.parse(dateStr);
                    webSite.setDate(date);
                } catch (ParseException e) {
                    e.printStackTrace();
                }

            } while (cursor.moveToNext());
        }
        cursor.close();
        return webSite;
    }

    public NoteEntity receiveAllNoteByID(int rowId) {
        // Columns are read by position: id 0, title 1, text 2, date 3.
        String selectQuery = "SELECT * FROM " + "notes" + " WHERE id=" + rowId;

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        NoteEntity note = null;
        if (cursor.moveToFirst()) {
            do {
                note = new NoteEntity();
                note.setId(Integer.parseInt(cursor.getString(0)));
                note.setTitle(cursor.getString(1));
                note.setText(cursor.getString(2));

                String dateStr = cursor.getString(3);
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                try {
                    Date date = formatter.parse(dateStr);
                    note.setDate(date);
                } catch (ParseException e) {
                    e.printStackTrace();
                }

            } while (cursor.moveToNext());
        }
        cursor.close();
        return note;

    }


    public ArrayList<WebsiteEntity> receiveAllWebEntries() {
        ArrayList<WebsiteEntity> dataListWebEntity = new ArrayList<WebsiteEntity>();
        // There is no ORDER BY, so rows come in the order SQLite returns them. An empty table
        // gives an empty list.
        String selectQuery = "SELECT  * FROM " + "website";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                WebsiteEntity webSite = new WebsiteEntity();
                webSite.setId(Integer.parseInt(cursor.getString(0)));
                webSite.setName(cursor.getString(1));
                webSite.setLogin(cursor.getString(2));
                webSite.setPassword(cursor.getString(3));
                webSite.setUrl(cursor.getString(4));
                webSite.setDescription(cursor.getString(5));

                String dateStr = cursor.getString(6);
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                try {
                    Date date = formatter.parse(dateStr);
                    webSite.setDate(date);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                dataListWebEntity.add(webSite);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return dataListWebEntity;
    }

    public ArrayList<NoteEntity> receiveAllNoteEntries() {
        ArrayList<NoteEntity> dataListNoteEntity = new ArrayList<NoteEntity>();
        String selectQuery = "SELECT * FROM " + "notes";
        SQLiteDatabase db = this.getWritableDatabase();
        // Notes are mapped the same way as in receiveAllNoteByID, and every row is added to the
        // list.
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                NoteEntity note = new NoteEntity();
                note.setId(Integer.parseInt(cursor.getString(0)));
                note.setTitle(cursor.getString(1));
                note.setText(cursor.getString(2));
                String dateStr = cursor.getString(3);
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                try {
                    Date date = formatter.parse(dateStr);
                    note.setDate(date);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                dataListNoteEntity.add(note);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return dataListNoteEntity;
    }

    public void discardWebsite(WebsiteEntity webSite) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete("website", "id = ?", new String[]{String.valueOf(webSite.getId())});
        db.close();
        // Logs the entity after the delete, whether or not any row matched its id.
        Log.d("delete Sign", webSite.toString());
    }

    public void discardNote(NoteEntity noteEntity) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete("notes", "id = ?", new String[]{String.valueOf(noteEntity.getId())});
        db.close();
    }

    public void duplicateAndCreateDatabase(Context context) {
        // Opening the database forces the helper to create the file and its directory (running
        // onCreate if needed). Closing it afterwards releases the file before it is overwritten.
        this.getReadableDatabase();
        this.getWritableDatabase();
        this.close();
        try {
            replicateDatabase(context);

        } catch (IOException e) {
            // An IOException from the copy is rethrown as an Error rather than a checked
            // exception.
            throw new Error("ErrorCopyingDataBase");

        }
    }

    /**
     * Returns the items of list1 that list2 does not contain, compared with
     * equals(). Order and duplicates from list1 are kept. For example, [a, b, c] against [b] gives
     * [a, c].
     */
    public <T> List<T> getDifference(List<T> list1, List<T> list2) {
        List<T> list = new ArrayList<T>();
        // contains() scans list2 for each item, so the cost is about list1.size() times
        // list2.size() equals() calls.
        for (T t : list1)
            if (!list2.contains(t))
                list.add(t);

        return list;
    }


    public void oldDataIntegration() {

        List<Token> allTokenList = receiveAllTokensFromDb();
        ArrayList<NoteEntity> allNoteList = receiveAllNoteEntries();
        ArrayList<WebsiteEntity> allWebSitesList = receiveAllWebEntries();

        // Each list is serialized into its own private preferences file, using the same names and
        // keys that obtainSavedData reads back after a restore.
        storeDataArray("Token", "TokenList", (ArrayList<Token>) allTokenList);
        storeDataArray("Note", "NoteList", allNoteList);
        storeDataArray("Website", "WebsiteList", allWebSitesList);

    }

    //  COPY Database--------------
    private void replicateDatabase(Context context) throws IOException {
        // Source and target have the same file name, DB_NAME. The target is the live database
        // file, and its previous contents are replaced.
        InputStream myInput = new FileInputStream(context.getFilesDir().getPath() + "/" + DB_NAME);
        String outFileName = DB_PATH + DB_NAME;
        OutputStream myOutput = new FileOutputStream(outFileName);
        byte[] buffer = new byte[1024];
        int length;
        // read returns -1 at end of stream, which ends the loop. At most 1024 bytes are written
        // per pass.
        while ((length = myInput.read(buffer)) > 0) {
            myOutput.write(buffer, 0, length);

        }

        myOutput.flush();
        myOutput.close();
        myInput.close();
        // Merging has to wait until the copy is finished, so that the comparison is made against
        // the restored tables.
        obtainSavedData();

        // The counts are taken after the merge, so they include any entries obtainSavedData put
        // back.
        SQLiteDatabase SQLiteDatabase = getReadableDatabase();
        long no_of_token = DatabaseUtils.queryNumEntries(SQLiteDatabase, "Token");
        long no_of_pwd = DatabaseUtils.queryNumEntries(SQLiteDatabase, "website");

        ads_preference_class.savedLongSharedPreferences("no_of_token", no_of_token);
        ads_preference_class.savedLongSharedPreferences("no_of_pwd", no_of_pwd);

    }

    public void obtainSavedData() {

        // If no snapshot was stored, each key falls back to an empty list and nothing is merged.
        ArrayList<Token> tokenArrayList = getArrayOfData("Token", "TokenList");
        ArrayList<NoteEntity> noteEntityArrayList = getArrayOfData("Note", "NoteList");
        ArrayList<WebsiteEntity> websiteEntityArrayList = getArrayOfData("Website", "WebsiteList");

        // Both differences are computed before any inserts. Whether a saved entry counts as
        // already present depends on equals() in NoteEntity and WebsiteEntity. Example: saved
        // notes [A, B] against restored [B] gives [A], and only A is inserted.
        ArrayList<NoteEntity> differencefromNote = (ArrayList<NoteEntity>) getDifference(noteEntityArrayList, receiveAllNoteEntries());
        ArrayList<WebsiteEntity> differenceFromWebsite = (ArrayList<WebsiteEntity>) getDifference(websiteEntityArrayList, receiveAllWebEntries());

        for (int i = 0; i < differencefromNote.size(); i++) {
            Log.e("=====", "==vvvv=" + differencefromNote.get(i).getTitle());
            // Each re-added entry gets a new id from AUTOINCREMENT and the current time as its
            // date.
            createNotesEntry(differencefromNote.get(i));
        }
        for (int i = 0; i < differenceFromWebsite.size(); i++) {
            Log.e("=====", "===ssss" + differenceFromWebsite.get(i).getName());
            createWebsiteEntry(differenceFromWebsite.get(i));
        }

        ArrayList<Token> differenceFromToken = (ArrayList<Token>) getDifference(tokenArrayList, receiveAllTokensFromDb());

        for (int i = 0; i < differenceFromToken.size(); i++) {
            // Missing tokens are not written here. Each one's toString() is posted as a TokenEvent
            // on the application bus.
            MainApplication.getBus().post(new TokenEvent(differenceFromToken.get(i).toString()));
        }

    }

    public void countTokensInBackup() {
        SQLiteDatabase SQLiteDatabase = getReadableDatabase();
        // Counts the rows in the table named "Token" and in website, then saves both counts under
        // fixed preference keys.
        long no_of_token = DatabaseUtils.queryNumEntries(SQLiteDatabase, "Token");
        long no_of_pwd = DatabaseUtils.queryNumEntries(SQLiteDatabase, "website");

        ads_preference_class.savedLongSharedPreferences("no_of_token", no_of_token);
        ads_preference_class.savedLongSharedPreferences("no_of_pwd", no_of_pwd);
    }

    public ArrayList getArrayOfData(String shared_Pref_Name, String key_name) {

        ArrayList data = new ArrayList();
        SharedPreferences prefs = context.getSharedPreferences(shared_Pref_Name, Context.MODE_PRIVATE);
        try {
            // When the key is absent, the default is a serialized empty list, so deserialize
            // yields an empty ArrayList. On IOException the empty list created above is returned.
            data = (ArrayList) Object_Marshaller.deserialize(prefs.getString(key_name, Object_Marshaller.serialize(new ArrayList())));

        } catch (IOException e1) {
            e1.printStackTrace();
        }
        return data;
    }

    public void storeDataArray(String shared_Pref_Name, String key_name, ArrayList data) {
        SharedPreferences prefs = context.getSharedPreferences(shared_Pref_Name, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        try {
            // If serialization fails, the key is not put and commit leaves the previous stored
            // value unchanged.
            editor.putString(key_name, Object_Marshaller.serialize(data));
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        // commit writes synchronously; its boolean result is not checked.
        editor.commit();

    }
}
