/*
 * Contract for listing library books by named group and classifying a book as purchased,
 * subscribed or sample.
 */
package com.velrarel;

import com.velrarel.cloud.model.Book;

import java.util.List;

public interface ILibrary {
	
	/**
	 * Values returned by getBookType.
	 */
	public static final int BOOK_TYPE_PURCHASED =      0;
	public static final int BOOK_TYPE_SUBSCRIPTION =   1;
	public static final int BOOK_TYPE_SAMPLE =         2;
	
	/**
	 * Group keys accepted by getBooks and getGroupTitle.
	 */
	public static final String GROUP_USER_BOOKS =      "USER_BOOKS";
	public static final String GROUP_MY_SUBSCRIPTION = "MY_SUBSCRIPTION";
	public static final String GROUP_ON_DEVICE =       "ON_DEVICE";
	
	public static final int COUNT_ALL =                -1;

	public List<Book> getBooks(String group);
	public List<Book> getBooks(List<String> groups);
	String getGroupTitle(String group);
	int getBookType(Book book);
}
