package com.gallelio.db.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;

import com.gallelio.db.entity.Highlight;

import java.util.List;

@Dao
public interface HighlightDao {
    @Query("SELECT * FROM highlight WHERE bookId = :bookId ORDER BY created")
    List<Highlight> get(String bookId);

    @Insert
    void insert(Highlight highlight);

    @Query("DELETE FROM highlight WHERE uid = :uid")
    void deleteByUid(int uid);
}
