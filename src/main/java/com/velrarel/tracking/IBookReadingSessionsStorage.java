/*
 * Contract for appending reading sessions, reading back all stored sessions and removing every
 * stored session.
 */
package com.velrarel.tracking;

import com.velrarel.cloud.model.BookReadingSession;

import java.util.List;

public interface IBookReadingSessionsStorage {

    public void saveSession(BookReadingSession session);

    public List<BookReadingSession> getBookReadingSessions();

    public void clear();
}
