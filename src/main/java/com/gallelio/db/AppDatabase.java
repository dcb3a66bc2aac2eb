package com.gallelio.db;

import androidx.room.Database;
import androidx.room.RoomDatabase;
import androidx.room.TypeConverters;

import com.gallelio.db.dao.BookmarkDao;
import com.gallelio.db.dao.HighlightDao;
import com.gallelio.db.dao.PageCountDao;
import com.gallelio.db.dao.ReadLocatorDao;
import com.gallelio.db.entity.Bookmark;
import com.gallelio.db.entity.Highlight;
import com.gallelio.db.entity.PageCount;
import com.gallelio.db.entity.ReadLocator;

/**
 * The reader's own data: reading positions, bookmarks, highlights and page counts.
 */
@Database(entities = {ReadLocator.class, Bookmark.class, Highlight.class, PageCount.class}, version = 1, exportSchema = false)
@TypeConverters(Converters.class)
public abstract class AppDatabase extends RoomDatabase {
    public abstract ReadLocatorDao readLocatorDao();

    public abstract BookmarkDao bookmarkDao();

    public abstract HighlightDao highlightDao();

    public abstract PageCountDao pageCountDao();
}
