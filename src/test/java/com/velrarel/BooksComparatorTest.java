/*
 * Checks BooksComparator for each sort type on six books whose titles and authors start with plain
 * and Lithuanian letters, and StringComparator's rules for characters outside its alphabet and for
 * prefixes. The helper titles() sorts a copy of the list with the given sort type and returns just
 * the titles in their new order.
 */
package com.velrarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.velrarel.cloud.model.Book;
import com.velrarel.utils.StringComparator;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class BooksComparatorTest {

    private static Book book(String title, String author, String date) {
        // The title is passed twice and the date is a text timestamp; the author may be null.
        return new Book(title, title, author, "", date, "", "", Collections.<String>emptyList(), "p");
    }

    private static List<String> titles(List<Book> books, AppPrefs.SortType type) {
        List<Book> sorted = new ArrayList<>(books);
        Collections.sort(sorted, new BooksComparator(type));
        List<String> titles = new ArrayList<>();
        for (Book book : sorted) {
            titles.add(book.title);
        }
        return titles;
    }

    @Test
    public void titlesAndAuthorsSortInTheLithuanianAlphabetAndDatesNewestFirst() {
        List<Book> books = Arrays.asList(book("Žvaigždė", "Ūla", "2020-01-01 00:00:00"), book("zuikis", "Uršulė", "2021-01-01 00:00:00"),
                book("Čiuožykla", "Antanas", "2019-01-01 00:00:00"), book("Cukrus", null, "2018-01-01 00:00:00"),
                book("Ąsotis", "Ąžuolas", "2022-01-01 00:00:00"), book("Antis", "Čepas", "2017-01-01 00:00:00"));
        // Lithuanian order puts Ą right after A, Č after C and Ž after Z, so "zuikis" comes before
        // "Žvaigždė".
        assertEquals(Arrays.asList("Antis", "Ąsotis", "Cukrus", "Čiuožykla", "zuikis", "Žvaigždė"), titles(books, AppPrefs.SortType.TITLE_A_Z));
        assertEquals(Arrays.asList("Žvaigždė", "zuikis", "Čiuožykla", "Cukrus", "Ąsotis", "Antis"), titles(books, AppPrefs.SortType.TITLE_Z_A));
        // The book with a null author sorts first, then Antanas, Ąžuolas, Čepas, Uršulė and Ūla,
        // with Ū after U.
        assertEquals(Arrays.asList("Cukrus", "Čiuožykla", "Ąsotis", "Antis", "zuikis", "Žvaigždė"), titles(books, AppPrefs.SortType.AUTHOR_A_Z));
        // The exact reverse of A to Z, so the null author ends up last.
        assertEquals(Arrays.asList("Žvaigždė", "zuikis", "Antis", "Ąsotis", "Čiuožykla", "Cukrus"), titles(books, AppPrefs.SortType.AUTHOR_Z_A));
        // Newest first: 2022, 2021, 2020, 2019, 2018, 2017.
        assertEquals(Arrays.asList("Ąsotis", "zuikis", "Žvaigždė", "Čiuožykla", "Cukrus", "Antis"), titles(books, AppPrefs.SortType.MOST_RECENT));
    }

    @Test
    public void charactersOutsideTheAlphabetComeAfterItAndPrefixesFirst() {
        StringComparator comparator = new StringComparator("abc");
        // Both letters are in the alphabet, so the result is their index difference, 1 minus 2,
        // which is -1.
        assertTrue(comparator.compare("b", "c") < 0);
        // 'c' is in the alphabet and '!' is not, so 'c' comes first and the result is -1.
        assertTrue(comparator.compare("c", "!") < 0);
        // Neither character is in the alphabet, so their char codes decide: 33 minus 63 is
        // negative.
        assertTrue(comparator.compare("!", "?") < 0);
        // No differing character in the shared length, so the shorter string wins: 2 minus 3 gives
        // -1.
        assertTrue(comparator.compare("ab", "abc") < 0);
        assertEquals(0, comparator.compare("abc", "abc"));
    }
}
