package com.gallelio.db.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.gallelio.db.entity.ReadLocator;

@Dao
public interface ReadLocatorDao {
    @Query("SELECT * FROM read_locator WHERE bookId = :bookId")
    ReadLocator find(String bookId);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(ReadLocator readLocator);
}
