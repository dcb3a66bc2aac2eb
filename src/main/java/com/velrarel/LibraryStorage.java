/*
 * Persists the cloud Library in one SQLite table where each row holds a kind tag, the item's index
 * within its source list and its Gson JSON. saveLibrary wipes the table and rewrites all five
 * lists inside one transaction; each typed getter calls load, which selects one kind ordered by
 * index and deserializes every row. Saving and loading both synchronize on this helper, so a read
 * waits for a running save and sees either the old or the new library whole.
 */
package com.velrarel;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.velrarel.cloud.model.Block;
import com.velrarel.cloud.model.Book;
import com.velrarel.cloud.model.Filter;
import com.velrarel.cloud.model.Library;
import com.velrarel.cloud.model.Subscription;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the last synced library in the app database: one row per book, block, subscription, genre
 * and publisher, as Gson JSON in the order the cloud sent them. Every getter returns a new list.
 */
public class LibraryStorage extends SQLiteOpenHelper {

    private static final int DB_VERSION = 1;
    /**
     * Rows have no key column; kind plus position identifies an item, and positions restart at
     * zero for each kind.
     */
    private static final String TABLE = "library_item";

    private static final String KIND_BOOK = "book";
    private static final String KIND_BLOCK = "block";
    private static final String KIND_SUBSCRIPTION = "subscription";
    private static final String KIND_GENRE = "genre";
    private static final String KIND_PUBLISHER = "publisher";

    /**
     * Used for both writing and reading, so the stored JSON matches what fromJson expects for each
     * model class.
     */
    private final Gson gson = new Gson();

    public LibraryStorage(Context context) {
        super(context, Constants.APP_DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (kind TEXT NOT NULL, position INTEGER NOT NULL, json TEXT NOT NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Replaces the whole stored library in one transaction.
     */
    public synchronized void saveLibrary(Library library) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            // Deleting every row first drops items absent from the new library; if an insert
            // throws, endTransaction runs without setTransactionSuccessful and the delete is
            // rolled back too.
            db.delete(TABLE, null, null);
            insertAll(db, KIND_BOOK, library.books);
            insertAll(db, KIND_BLOCK, library.blocks);
            insertAll(db, KIND_SUBSCRIPTION, library.subscriptions);
            insertAll(db, KIND_GENRE, library.filters.genres);
            insertAll(db, KIND_PUBLISHER, library.filters.publishers);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public List<Book> getBooksList() {
        return load(KIND_BOOK, Book.class);
    }

    public List<Block> getSubscriptionBlocks() {
        return load(KIND_BLOCK, Block.class);
    }

    public List<Subscription> getSubscriptions() {
        return load(KIND_SUBSCRIPTION, Subscription.class);
    }

    public List<Filter> getAllGenres() {
        return load(KIND_GENRE, Filter.class);
    }

    public List<Filter> getAllPublishers() {
        return load(KIND_PUBLISHER, Filter.class);
    }

    private void insertAll(SQLiteDatabase db, String kind, List<?> items) {
        for (int i = 0; i < items.size(); i++) {
            ContentValues values = new ContentValues();
            values.put("kind", kind);
            // The loop index becomes position, so books [a, b] are stored as 0 and 1 and come back
            // from load as a, b.
            values.put("position", i);
            values.put("json", gson.toJson(items.get(i)));
            db.insert(TABLE, null, values);
        }
    }

    private synchronized <T> List<T> load(String kind, Class<T> type) {
        List<T> items = new ArrayList<>();
        // The kind filter keeps kinds apart since they share position values; a kind with no rows
        // yields an empty list.
        Cursor cursor = getReadableDatabase().query(TABLE, new String[]{"json"}, "kind = ?",
                new String[]{kind}, null, null, "position");
        try {
            while (cursor.moveToNext()) {
                items.add(gson.fromJson(cursor.getString(0), type));
            }
        } finally {
            cursor.close();
        }
        return items;
    }
}
