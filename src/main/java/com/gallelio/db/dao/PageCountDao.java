package com.gallelio.db.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;

import com.gallelio.db.entity.PageCount;

import java.util.List;

@Dao
public interface PageCountDao {
    @Insert
    void insert(List<PageCount> pageCounts);

    @Query("DELETE FROM page_count WHERE bookId = :bookId")
    void deleteByBookId(String bookId);
}
