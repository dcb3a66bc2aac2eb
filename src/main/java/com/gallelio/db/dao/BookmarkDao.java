package com.gallelio.db.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;

import com.gallelio.db.entity.Bookmark;

import java.util.List;

@Dao
public interface BookmarkDao {
    @Query("SELECT * FROM bookmark WHERE bookId = :bookId ORDER BY created")
    List<Bookmark> get(String bookId);

    @Insert
    void insert(Bookmark bookmark);

    @Query("DELETE FROM bookmark WHERE uid = :uid")
    void deleteByUid(int uid);
}
