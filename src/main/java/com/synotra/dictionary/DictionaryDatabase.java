/*
 * Serves a dictionary app from a prebuilt SQLite file that createDataBase copies out of the assets
 * into the app's database folder. The direction flag given to the constructor picks the word
 * table, its history table and the sort column. Every query runs on one static connection shared
 * by all instances, opened by openDataBase or lazily by the two searchAll methods, so callers must
 * open it before the other queries run. Search text is built straight into LIKE clauses, with
 * prefix matches ranked first. Favourites live in a flag column of the word table, and history
 * rows point back to words through fk_id with a text timestamp.
 */
package com.synotra.dictionary;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.CancellationSignal;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.SQLException;
import java.util.ArrayList;

public class DictionaryDatabase extends SQLiteOpenHelper {

    public static final String ID = "_id";

    public static final String FK_ID = "fk_id";
    public static final String COLUMN_TIME_STAMP = "timeStamp";

    public static final String HINDI_WORD = "hindi";
    public static final String HINDI_ROMAN_WORD = "roman_hindi";
    public static final String HINDI_WORD_GENDER = "gender";

    public static final String ENGLISH_WORD = "english";
    public static final String ENGLISH_WORD_TYPE = "type";

    public static final String FLAG = "favorite";

    /**
     * Static, so the most recently constructed instance sets the folder that every instance uses;
     * it always ends with a slash so the file name can be appended directly.
     */
    private static String DB_PATH;

    private static final String DATABASE_NAME = "dictionary.db";
    private static final int DATABASE_VERSION = 1;

    private Context context;

    private String TABLE_NAME;
    private String TABLE_NAME_HISTORY;
    private String order_by;
    private boolean isEngToHindi;

    /**
     * The first entry packs two names into one string ("_id AS _id, hindi"), so once the query
     * builder joins the entries with commas the projection yields seven columns: _id, hindi,
     * roman_hindi, english, gender, favorite and type.
     */
    private String[] table_collection = {
            ID + " AS " + ID + ", " +
                    HINDI_WORD,
            HINDI_ROMAN_WORD,
            ENGLISH_WORD,
            HINDI_WORD_GENDER,
            FLAG,
            ENGLISH_WORD_TYPE
    };

    /**
     * One connection for the whole process: instances for both directions read and write through
     * it, and close() on any instance closes it for all of them.
     */
    static SQLiteDatabase sqliteDataBase;

    /**
     * With true, queries use english_to_hindi and eng_hi_history sorted by english; with false,
     * hindi_to_english and hi_eng_history sorted by hindi.
     */
    public DictionaryDatabase(Context context, boolean is_eng_to_hi) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
        DB_PATH = context.getDatabasePath(DATABASE_NAME).getParent() + "/";
        isEngToHindi = is_eng_to_hi;

        if (is_eng_to_hi) {
            this.TABLE_NAME = "english_to_hindi";
            this.TABLE_NAME_HISTORY = "eng_hi_history";
            this.order_by = ENGLISH_WORD;
        } else {
            this.TABLE_NAME = "hindi_to_english";
            this.TABLE_NAME_HISTORY = "hi_eng_history";
            this.order_by = HINDI_WORD;
        }
    }

    /**
     * The schema is never built here; the tables come from the file copied out of the assets, so
     * both callbacks are left empty.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * Copies only when no file exists at the target path, so a database that is already present
     * keeps its favourites and history across calls.
     */
    public void createDataBase() throws IOException {
        boolean dbExist = checkDataBase();
        if (!dbExist) {
            // Opening through the helper first makes sure the databases folder exists, so the
            // FileOutputStream below can create the file; the copy then writes over whatever the
            // helper created.
            this.getWritableDatabase();
            copyDataBase();
        }
    }

    public boolean checkDataBase() {
        File dbFile = new File(DB_PATH + DATABASE_NAME);
        return dbFile.exists();
    }

    // Copies the prebuilt database from the assets into the app's database folder
    private void copyDataBase() throws IOException {

        InputStream myInput = context.getAssets().open(DATABASE_NAME);
        String outFileName = DB_PATH + DATABASE_NAME;
        OutputStream myOutput = new FileOutputStream(outFileName);
        // Copies in chunks of up to 1 MiB; read returns -1 at end of stream, which ends the loop.
        byte[] buffer = new byte[1048576];
        int length;
        while ((length = myInput.read(buffer)) > 0) {
            myOutput.write(buffer, 0, length);
        }

        myOutput.flush();
        myOutput.close();
        myInput.close();

    }

    /**
     * Opens the copied file directly rather than through the helper and stores it in the shared
     * static connection that the query methods use.
     */
    public void openDataBase() throws SQLException {
        String myPath = DB_PATH + DATABASE_NAME;
        sqliteDataBase = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READWRITE);
    }

    /**
     * Closes the shared static connection first and then whatever connection the helper itself
     * opened in createDataBase.
     */
    @Override
    public synchronized void close() {
        if (sqliteDataBase != null) {
            sqliteDataBase.close();
        }
        super.close();
    }

    public Cursor searchAllEngToHindiWords() {
        // Names found between 'a' and 'zzzzz' (ignoring case) sort as they are; any other name
        // gets a '~' prefix, which sorts after letters, so "123" becomes "~123" and is listed
        // after "zebra".
        String selectQuery = "SELECT " + ID + ", " + HINDI_WORD + ", " +
                HINDI_ROMAN_WORD + ", " + ENGLISH_WORD + ", "
                + HINDI_WORD_GENDER + ", " + FLAG + ", " + ENGLISH_WORD_TYPE
                + " FROM " + TABLE_NAME +
                " ORDER BY CASE WHEN " + order_by + " COLLATE NOCASE BETWEEN 'a' AND 'zzzzz' THEN " + order_by + " ELSE '~' || " + order_by + " END COLLATE NOCASE";

        // Opens the shared connection on demand, so this method also works when openDataBase was
        // never called.
        if (sqliteDataBase == null) {
            sqliteDataBase = SQLiteDatabase.openDatabase(DB_PATH + DATABASE_NAME, null, SQLiteDatabase.OPEN_READWRITE);
        }
        Cursor cursor = sqliteDataBase.rawQuery(selectQuery, null);

        // An empty result is closed and reported as null, so callers test for null rather than for
        // a zero count; a non-empty cursor is returned already on its first row.
        if (cursor == null) {
            return null;
        } else if (!cursor.moveToFirst()) {
            cursor.close();
            return null;
        }
        return cursor;
    }

    /**
     * Same columns as the method above, but sorted plainly by the direction's column, ignoring
     * case, with no special placement for names outside a to z.
     */
    public Cursor searchAllHindiToEngWords() {
        String selectQuery = "SELECT " + ID + ", " + HINDI_WORD + ", " +
                HINDI_ROMAN_WORD + ", " + ENGLISH_WORD + ", "
                + HINDI_WORD_GENDER + ", " + FLAG + ", " + ENGLISH_WORD_TYPE
                + " FROM " + TABLE_NAME
                + " ORDER BY " + order_by + " COLLATE NOCASE";

        if (sqliteDataBase == null) {
            sqliteDataBase = SQLiteDatabase.openDatabase(DB_PATH + DATABASE_NAME, null, SQLiteDatabase.OPEN_READWRITE);
        }
        Cursor cursor = sqliteDataBase.rawQuery(selectQuery, null);

        if (cursor == null) {
            return null;
        } else if (!cursor.moveToFirst()) {
            cursor.close();
            return null;
        }
        return cursor;
    }

    /**
     * The first true flag picks the column to match: english, then hindi, then roman_hindi; if all
     * three are false no query runs and null is returned. The distinct query takes the
     * cancellation signal, so a search whose signal is cancelled stops early.
     */
    public Cursor search(String query, boolean engToHindi, boolean hindToEng, boolean romanToRomanHindi, CancellationSignal cancellationSignal) {
        Cursor cursor = null;

        // Doubling single quotes keeps the text inside the quoted LIKE literal, so "o'clock"
        // becomes "o''clock" and the statement still parses.
        query = query.replaceAll("'", "''");
        try {
            if (engToHindi) {
                cursor = sqliteDataBase.query(true, TABLE_NAME, table_collection,
                        whereClauseEnglish(query), null, null, null,
                        orderByEnglish(query), null, cancellationSignal);
            } else if (hindToEng) {
                cursor = sqliteDataBase.query(true, TABLE_NAME, table_collection,
                        whereClauseHindi(query), null, null, null,
                        orderByHindi(query), null, cancellationSignal);
            } else if (romanToRomanHindi) {
                cursor = sqliteDataBase.query(true, TABLE_NAME, table_collection,
                        whereClauseRomanHindi(query), null, null, null,
                        orderByRomanHindi(query), null, cancellationSignal);
            }

            // If the query throws, the exception is only printed and the cursor variable, still
            // null when the query itself failed, is returned.
            if (cursor == null) {
                return null;
            } else if (!cursor.moveToFirst()) {
                cursor.close();
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cursor;
    }

    /**
     * Same matching and ranking as search, but through the query overload that has no cancellation
     * signal and no distinct flag.
     */
    public Cursor searchForLowerVersion(String query, boolean engToHindi, boolean hindToEng, boolean romanToRomanHindi) {
        Cursor cursor = null;

        query = query.replaceAll("'", "''");
        try {
            if (engToHindi) {
                // This overload gets no ORDER BY argument here, so the ordering text is appended
                // to the selection and ends up after the WHERE condition in the built statement.
                cursor = sqliteDataBase.query(TABLE_NAME, table_collection,
                        whereClauseEnglish(query) +
                                " ORDER BY " + orderByEnglish(query),
                        null, null, null, null);
            } else if (hindToEng) {
                cursor = sqliteDataBase.query(TABLE_NAME, table_collection,
                        whereClauseHindi(query) +
                                " ORDER BY " + orderByHindi(query),
                        null, null, null, null);
            } else if (romanToRomanHindi) {
                cursor = sqliteDataBase.query(TABLE_NAME, table_collection,
                        whereClauseRomanHindi(query) +
                                " ORDER BY " + orderByRomanHindi(query),
                        null, null, null, null);
            }

            if (cursor == null) {
                return null;
            } else if (!cursor.moveToFirst()) {
                cursor.close();
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cursor;
    }

    /**
     * The % on both sides matches the query anywhere in the word, so "cat" matches both "catch"
     * and "bobcat".
     */
    private String whereClauseEnglish(String query) {
        return ENGLISH_WORD + " LIKE '%" + query + "%'";
    }

    /**
     * The LIKE test is 1 for words that start with the query and 0 otherwise, so sorting it DESC
     * lists prefix matches first and then orders each group alphabetically; for "cat", "catch"
     * comes before "bobcat".
     */
    private String orderByEnglish(String query) {
        return ENGLISH_WORD + " LIKE '" + query + "%' COLLATE NOCASE DESC," + ENGLISH_WORD
                + " COLLATE NOCASE ASC";
    }

    private String whereClauseHindi(String query) {
        return HINDI_WORD + " LIKE '%" + query + "%'";
    }

    private String orderByHindi(String query) {
        return HINDI_WORD + " LIKE '" + query + "%' COLLATE NOCASE DESC," + HINDI_WORD
                + " COLLATE NOCASE ASC";
    }

    private String whereClauseRomanHindi(String query) {
        return HINDI_ROMAN_WORD + " LIKE '%" + query + "%'";
    }

    private String orderByRomanHindi(String query) {
        return HINDI_ROMAN_WORD + " LIKE '" + query + "%' COLLATE NOCASE DESC," + HINDI_ROMAN_WORD
                + " COLLATE NOCASE ASC";
    }

    /**
     * Joins each history row to its word through fk_id; the word table's _id is qualified because
     * both tables are in the join. Timestamps stored as "yyyy-MM-dd HH:mm:ss" sort as text in time
     * order, so the oldest entry comes first.
     */
    public Cursor searchHistory() {
        String selectQuery =
                "SELECT " + TABLE_NAME + "." + ID + ", " + HINDI_WORD + ", " +
                        HINDI_ROMAN_WORD + ", " + ENGLISH_WORD + ", "
                        + HINDI_WORD_GENDER + ", " + FLAG + ", " + ENGLISH_WORD_TYPE +
						", " + TABLE_NAME_HISTORY + "." + COLUMN_TIME_STAMP + " FROM " + TABLE_NAME +
                        " JOIN " + TABLE_NAME_HISTORY +
                        " ON " + TABLE_NAME + "." + ID + "=" + TABLE_NAME_HISTORY + "." + FK_ID +
						" ORDER BY " + COLUMN_TIME_STAMP;

        Cursor cursor = sqliteDataBase.rawQuery(selectQuery, null);
        if (cursor == null) {
            return null;
        } else if (!cursor.moveToFirst()) {
            cursor.close();
            return null;
        }
        return cursor;
    }

    /**
     * Sets the favourite flag of the single row with this _id; an id that matches no row changes
     * nothing.
     */
    public void updateFlagValue(int id, Integer flag_value) {
        ContentValues values = new ContentValues();
        values.put(FLAG, flag_value);
        sqliteDataBase.update(TABLE_NAME, values, "_id = " + id, null);
    }

    /**
     * Clears every favourite at once by setting each flag equal to 1 back to 0.
     */
    public void deleteFlagValues() {
        ContentValues values = new ContentValues();
        values.put(FLAG, 0);
        sqliteDataBase.update(TABLE_NAME, values, FLAG + " =1", null);
    }

    public void addHistory(int id, String timeStamp) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(FK_ID, id);
        contentValues.put(COLUMN_TIME_STAMP, timeStamp);
        sqliteDataBase.insert(TABLE_NAME_HISTORY, null, contentValues);
    }

    /**
     * Runs one delete per entry, removing every history row whose fk_id equals that entry, so one
     * word's duplicate history rows all go together; an empty list deletes nothing.
     */
    public void deleteHistory(ArrayList<String> ids) {

        for (int i = 0; i < ids.size(); i++) {
            sqliteDataBase.delete(TABLE_NAME_HISTORY, "fk_id=" + ids.get(i), null);
        }
    }

    public void deleteAllHistory() {
        sqliteDataBase.delete(TABLE_NAME_HISTORY, null, null);
    }

    /**
     * Only rows whose flag equals 1 count as favourites; the ORDER BY is appended to the selection
     * because this query overload is given no ordering argument.
     */
    public Cursor searchFavourite() {
        Cursor cursor = null;
        try {
            cursor = sqliteDataBase.query(
                    TABLE_NAME,
                    table_collection,
                    FLAG + " =1" + " ORDER BY " + order_by + " COLLATE NOCASE",
                    null, null, null, null);

            if (cursor == null) {
                return null;
            } else if (!cursor.moveToFirst()) {
                cursor.close();
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cursor;
    }


    /**
     * Returns a one-column cursor with the flag of the row with this _id, positioned on that row,
     * or null when no row has that id.
     */
    public Cursor searchFavouriteFlagById(int id) {
        Cursor cursor = null;
        try {
            cursor = sqliteDataBase.query(TABLE_NAME,
                    new String[]{FLAG},
                    ID + " =" + id,
                    null, null, null, null);

            if (cursor == null) {
                return null;
            } else if (!cursor.moveToFirst()) {
                cursor.close();
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs after the checks above as well; moveToFirst also puts a cursor with rows back
            // on its first row, and an empty cursor that is still open is closed here and null
            // returned.
            if (cursor != null && !cursor.isClosed() && !cursor.moveToFirst()) {
                cursor.close();
                return null;
            }
        }
        return cursor;
    }

    /**
     * Same lookup pattern as the flag query, but the single column is the hindi word of the row
     * with this _id.
     */
    public Cursor searchHindiToSpeak(int id) {
        Cursor cursor = null;
        try {
            cursor = sqliteDataBase.query(TABLE_NAME,
                    new String[]{HINDI_WORD},
                    ID + " =" + id,
                    null, null, null, null);

            if (cursor == null) {
                return null;
            } else if (!cursor.moveToFirst()) {
                cursor.close();
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed() && !cursor.moveToFirst()) {
                cursor.close();
                return null;
            }
        }
        return cursor;
    }

    /**
     * Counts the history rows that point at this word id; it returns 0 when there are none, and
     * the cursor is always closed before returning.
     */
    public int getHistoryCount(int id) {
        String query = "select count(*) from " + TABLE_NAME_HISTORY
                + " WHERE fk_id =" +
                id;
        Cursor cursor = sqliteDataBase.rawQuery(query, null);
        int count = 0;
        if (cursor.moveToFirst()) {
            count = cursor.getInt(0);
        }
        cursor.close();
        return count;
    }
}
