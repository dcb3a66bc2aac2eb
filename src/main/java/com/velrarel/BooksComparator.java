/*
 * Orders books for display according to an AppPrefs.SortType. MOST_RECENT parses each book's date
 * with AppContext.DATE_FORMAT and puts newer dates first. The other types lowercase the title or
 * author and compare them with a StringComparator whose letter order comes from ALPHABET.
 */
package com.velrarel;

import com.velrarel.cloud.model.Book;
import com.velrarel.utils.StringComparator;

import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;

public class BooksComparator implements Comparator<Book> {
	
	private static final String ALPHABET = "0123456789aąbcčdeęėfghiįyjklmnoõpqrsštuųūvwxzž";
	private static final StringComparator STR_CMP = new StringComparator(ALPHABET);
	
	private final AppPrefs.SortType sortType;
	/**
	 * Each comparator has its own SimpleDateFormat, which is not thread-safe, so one instance
	 * should sort on one thread at a time.
	 */
	private final SimpleDateFormat dateFormat;
	
	public BooksComparator(AppPrefs.SortType sortType) {
		this.sortType = sortType;
		this.dateFormat = new SimpleDateFormat(AppContext.DATE_FORMAT);
	}

	@Override
	public int compare(Book b1, Book b2) {
		if (sortType == AppPrefs.SortType.MOST_RECENT) {
			try {
				Date b1Date = dateFormat.parse(b1.date);
				Date b2Date = dateFormat.parse(b2.date);
				// Newest first. Unparsable dates come after all others and compare as equal.
				return b2Date.compareTo(b1Date);
			} catch (ParseException e) {
				// If either parse fails, each date is rechecked: b1 unparsable and b2 valid gives
				// 1 - 0 = 1, placing b1 later.
				int b1Unparsable = dateFormat.parse(b1.date, new ParsePosition(0)) == null ? 1 : 0;
				int b2Unparsable = dateFormat.parse(b2.date, new ParsePosition(0)) == null ? 1 : 0;
				return b1Unparsable - b2Unparsable;
			}
		}
		
		String s1 = null;
		String s2 = null;

		switch (sortType) {
		case TITLE_A_Z:
			s1 = b1.title;
			s2 = b2.title;
			break;
		case TITLE_Z_A:
			// The Z_A cases swap the operands instead of negating the result.
			s1 = b2.title;
			s2 = b1.title;
			break;
		case AUTHOR_A_Z:
			s1 = b1.author;
			s2 = b2.author;
			break;
		case AUTHOR_Z_A:
			s1 = b2.author;
			s2 = b1.author;
			break;
		default:
			return 0;
		}
		
		// A missing title or author compares as an empty string.
		s1 = s1 == null ? "" : s1;
		s2 = s2 == null ? "" : s2;
		
		return STR_CMP.compare(s1.toLowerCase(), s2.toLowerCase());
	}

}
