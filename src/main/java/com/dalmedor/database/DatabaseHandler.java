/*
 * Keeps four single-purpose SQLite tables in one database: recent search keywords, saved delivery
 * addresses, category names and integer time values. Each add method opens a writable handle,
 * inserts one row and closes the handle. Each read method runs SELECT * and copies rows by column
 * position, so the readers depend on the column order set in onCreate. The count methods count the
 * rows of that same SELECT. The static AddressGetter flag is set from outside this class and
 * decides which tables onUpgrade drops.
 */
package com.dalmedor.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dalmedor.data.AddressGetterEntry;
import com.dalmedor.data.RecentSearchesEntry;

import java.util.ArrayList;
import java.util.List;

public class DatabaseHandler extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "SEARCH";
    private static final String TABLE_NAME = "recent_searches";
    private static final String TABLE_NAME_ADDRESS = "address_getter";
    private static final String TABLE_NAME_CATEGORY = "category_name";

    private static final String CATEGORY_NAME_COLUMN = "category_name";
    private static final String KEYWORD_COLUMN = "keyword";
    private static final String NAME_COLUMN = "name";
    private static final String ADDRESS_COLUMN = "address";
    private static final String CITY_COLUMN = "city";
    private static final String MOBILE_COLUMN = "mobile";

    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on devices that already hold an
     * older version.
     */
    private static final int DATABASE_VERSION = 1;
    /**
     * Only onUpgrade reads this flag: true drops just the address table, while false drops the
     * searches and category tables.
     */
    public static boolean AddressGetter = false;

    private static final String DOD_TABLE_NAME = "dod_table_time";
    private static final String DOD_TIME_COLUMN = "dod_time";

    SQLiteDatabase database;

    public DatabaseHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Every table is created with IF NOT EXISTS, so onUpgrade can call this again after dropping
     * only some tables, and the rest keep their rows. No table has a key or unique constraint, so
     * repeated inserts store duplicate rows.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

        String CREATE_ADDRESS_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME_ADDRESS
                + "(" + NAME_COLUMN + " TEXT,"
                + ADDRESS_COLUMN + " TEXT,"
                + CITY_COLUMN + " TEXT,"
                + MOBILE_COLUMN + " TEXT"
                + ")";
        db.execSQL(CREATE_ADDRESS_TABLE);


        String CREATE_CONTACTS_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "("
                + KEYWORD_COLUMN + " TEXT" + ")";

        db.execSQL(CREATE_CONTACTS_TABLE);


        String CREATE_CATEGORY_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME_CATEGORY + "(" + CATEGORY_NAME_COLUMN + " TEXT" + ")";

        db.execSQL(CREATE_CATEGORY_TABLE);

        String CREATE_DOD_TABLE = "CREATE TABLE IF NOT EXISTS " + DOD_TABLE_NAME + "(" + DOD_TIME_COLUMN + " INTEGER" + ")";

        db.execSQL(CREATE_DOD_TABLE);


    }

    /**
     * The time table is never dropped here, and neither branch drops all four tables. With
     * AddressGetter false, for example, saved addresses and time rows survive the upgrade, and
     * onCreate recreates only the two dropped tables.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        if (AddressGetter)
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_ADDRESS);
        else {
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_CATEGORY);
        }

        onCreate(db);

    }

    public void addCategoryName(String data) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();

        values.put(CATEGORY_NAME_COLUMN, data);

        db.insert(TABLE_NAME_CATEGORY, null, values);
        // Because the handle is closed right after the insert, every add call reopens the database
        // through getWritableDatabase().
        db.close();
    }

    /**
     * Stores the four address parts in the column order declared in onCreate, which
     * getAllAddresses relies on when it reads them back by index.
     */
    public void addAddressGetter(AddressGetterEntry data) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(NAME_COLUMN, data.getReceiverName());
        values.put(ADDRESS_COLUMN, data.getAddress());
        values.put(CITY_COLUMN, data.getCity());
        values.put(MOBILE_COLUMN, data.getMobile());
        db.insert(TABLE_NAME_ADDRESS, null, values);
        db.close();
    }

    public List<String> getAllCategoryNames() {

        List<String> searchList = new ArrayList<String>();

        String selectQuery = "SELECT  * FROM " + TABLE_NAME_CATEGORY;

        // Read methods leave the database handle open and close only the cursor.
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        // On an empty table moveToFirst returns false, so the loop is skipped and an empty list is
        // returned.
        if (cursor.moveToFirst()) {
            do {
                String search = cursor.getString(0);
                searchList.add(search);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return searchList;

    }

    public List<AddressGetterEntry> getAllAddresses() {

        List<AddressGetterEntry> searchList = new ArrayList<AddressGetterEntry>();

        String selectQuery = "SELECT  * FROM " + TABLE_NAME_ADDRESS;

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor.moveToFirst()) {
            do {
                // Columns 0 to 3 map to name, address, city and mobile as created in onCreate;
                // reordering the CREATE statement would shuffle these fields.
                AddressGetterEntry add = new AddressGetterEntry();

                add.setReceiverName(cursor.getString(0));
                add.setAddress(cursor.getString(1));
                add.setCity(cursor.getString(2));
                add.setMobile(cursor.getString(3));

                searchList.add(add);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return searchList;

    }

    public int getCategoryCount() {
        // Counts by fetching all rows and asking the cursor for its size; for example, three
        // category rows give 3.
        String countQuery = "SELECT * FROM " + TABLE_NAME_CATEGORY;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(countQuery, null);

        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    public int getAddressCount() {
        String countQuery = "SELECT * FROM " + TABLE_NAME_ADDRESS;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(countQuery, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    public void addSearch(RecentSearchesEntry rKeyword) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();

        values.put(KEYWORD_COLUMN, rKeyword.getKeyword());

        db.insert(TABLE_NAME, null, values);
        db.close();
    }

    /**
     * The int goes into an INTEGER column; getAllDodTime returns the values in whatever order
     * SQLite yields them, since the query has no ORDER BY.
     */
    public void addDodTime(int time_check) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();

        values.put(DOD_TIME_COLUMN, time_check);

        db.insert(DOD_TABLE_NAME, null, values);
        db.close();
    }

    public List<Integer> getAllDodTime() {
        List<Integer> searchList = new ArrayList<Integer>();

        String selectQuery = "SELECT  * FROM " + DOD_TABLE_NAME;

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor.moveToFirst()) {
            do {
                // getInt(0) reads the table's only column.
                Integer search = cursor.getInt(0);
                searchList.add(search);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return searchList;

    }

    public List<RecentSearchesEntry> getAllSearches() {

        List<RecentSearchesEntry> searchList = new ArrayList<RecentSearchesEntry>();

        String selectQuery = "SELECT  * FROM " + TABLE_NAME;

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor.moveToFirst()) {
            do {
                RecentSearchesEntry search = new RecentSearchesEntry();
                search.setKeyword(cursor.getString(0));
                searchList.add(search);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return searchList;

    }

    public int getSearchesCount() {
        String countQuery = "SELECT * FROM " + TABLE_NAME;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(countQuery, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    public void deleteSearch(String search) {
        SQLiteDatabase db = this.getWritableDatabase();
        // The keyword is bound as a selection argument rather than joined into the SQL. Every row
        // with an equal keyword is removed, so duplicates are deleted together. For a null search,
        // String.valueOf yields the text "null".
        db.delete(TABLE_NAME, KEYWORD_COLUMN + "=?",
                new String[]{String.valueOf(search)});
        db.close();
    }

    public void deleteAll() {
        SQLiteDatabase db = this.getWritableDatabase();
        // Empties only the searches table; addresses, categories and time values remain.
        db.delete(TABLE_NAME, null, null);
        db.execSQL("delete from " + TABLE_NAME);
        db.close();
    }

    public void deleteAllAddress() {
        SQLiteDatabase db = this.getWritableDatabase();
        // Removes all saved addresses, while the other tables keep their rows.
        db.delete(TABLE_NAME_ADDRESS, null, null);
        db.execSQL("delete from " + TABLE_NAME_ADDRESS);
        db.close();
    }
}
