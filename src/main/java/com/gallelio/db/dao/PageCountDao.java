package com.gallelio.db.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;

import com.gallelio.db.entity.PageCount;

import java.util.List;

@Dao
public interface PageCountDao {
    @Query("SELECT * FROM page_count WHERE bookId = :bookId ORDER BY spineIndex")
    List<PageCount> get(String bookId);

    @Insert
    void insert(List<PageCount> pageCounts);

    @Query("DELETE FROM page_count WHERE bookId = :bookId")
    void deleteByBookId(String bookId);
}
