/*
 * Checks, under Robolectric, how UserBooksLibrary sorts a stored library into groups and gives
 * each book a type. Before each test, a library and the user's book details are saved through the
 * same storage and prefs objects the library is built with. The tests then change saved filters,
 * files on disk and the details, and read each group back as an ordered list of ids.
 */
package com.velrarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.velrarel.cloud.model.Block;
import com.velrarel.cloud.model.Book;
import com.velrarel.cloud.model.Filter;
import com.velrarel.cloud.model.Library;
import com.velrarel.cloud.model.Subscription;
import com.velrarel.cloud.model.UserBooksDetails;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UserBooksLibraryTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final UserPrefs prefs = new UserPrefs(app);
    private final LibraryStorage storage = new LibraryStorage(app);
    private final BookFilesManager files = new BookFilesManager(app);
    /**
     * The library is built over the very storage, prefs and files objects above, so whatever the
     * tests save through them is what the library reads.
     */
    private final UserBooksLibrary library = new UserBooksLibrary(app, storage, prefs, files);

    private static Book book(String id, String publisher, String... genres) {
        return new Book(id, "Book " + id, "", "", "2020-01-01 00:00:00", "", "", Arrays.asList(genres), publisher);
    }

    /**
     * Keeps the order getBooks returns, so the assertions below check order as well as membership.
     */
    private List<String> ids(String group) {
        List<String> ids = new ArrayList<>();
        for (Book book : library.getBooks(group)) {
            ids.add(book.id);
        }
        return ids;
    }

    @Before
    public void storeLibrary() {
        // Block b1 lists books 5, 2 and 9, but no book 9 exists. Subscription s1 holds books 2 and
        // 3, and s2 holds book 4. Books 2, 3 and 4 carry genre g2, and book 3 alone comes from
        // publisher p2.
        storage.saveLibrary(new Library(new Library.Filters(Collections.<Filter>emptyList(), Collections.<Filter>emptyList()),
                Collections.singletonList(new Block("b1", "Block", Arrays.asList("5", "2", "9"))),
                Arrays.asList(new Subscription("s1", "Main", Arrays.asList("2", "3")), new Subscription("s2", "Other", Arrays.asList("4"))),
                Arrays.asList(book("1", "p1", "g1"), book("2", "p1", "g1", "g2"), book("3", "p2", "g2"), book("4", "p1", "g2"), book("5", "p1", "g1"))));
        // The user is on s1. The type of book 2 below shows the third list is the purchased one,
        // so book 5 is a sample.
        prefs.setUserBooksDetails(new UserBooksDetails("s1", Arrays.asList("5"), Arrays.asList("1", "2")));
    }

    @Test
    public void groupsHoldTheUsersSubscribedDownloadedAndBlockBooks() throws Exception {
        // User books are the union of the purchased and sample ids, 1, 2 and 5, in library order.
        assertEquals(Arrays.asList("1", "2", "5"), ids(ILibrary.GROUP_USER_BOOKS));
        // The block's own order is kept, 5 before 2, and 9 drops out because the library has no
        // such book.
        assertEquals(Arrays.asList("5", "2"), ids("b1"));
        assertTrue(ids("unknown").isEmpty());
        assertEquals("Block", library.getGroupTitle("b1"));

        assertTrue("no saved filters, no subscription books", ids(ILibrary.GROUP_MY_SUBSCRIPTION).isEmpty());
        prefs.saveGenreIds(Collections.singletonList(new Filter("g2", "")));
        // Both of s1's books, 2 and 3, carry g2.
        assertEquals("the user's subscription's books with a saved genre", Arrays.asList("2", "3"), ids(ILibrary.GROUP_MY_SUBSCRIPTION));
        prefs.savePublisherIds(Collections.singletonList(new Filter("p1", "")));
        // Genre and publisher filters combine: book 3 has g2 but publisher p2, which leaves only
        // book 2.
        assertEquals(Arrays.asList("2"), ids(ILibrary.GROUP_MY_SUBSCRIPTION));

        assertTrue(new File(app.getFilesDir(), "sample_5.epub").createNewFile());
        assertTrue(new File(app.getFilesDir(), "sample_1.epub").createNewFile());
        assertTrue(new File(app.getFilesDir(), "full_3.epub").createNewFile());
        // Book 5 is a sample, so its sample file counts. Book 1 is purchased, so its sample file
        // does not. Book 3 is a subscription book and counts by its full file. The results follow
        // library order, 3 before 5.
        assertEquals("a sample counts for sample books, the full file for the others", Arrays.asList("3", "5"), ids(ILibrary.GROUP_ON_DEVICE));

        // Clearing the subscription id empties the group even though g2 and p1 are still saved.
        prefs.setUserBooksDetails(new UserBooksDetails(null, Arrays.asList("5"), Arrays.asList("1", "2")));
        assertTrue("no subscription, no subscription books", ids(ILibrary.GROUP_MY_SUBSCRIPTION).isEmpty());
    }

    @Test
    public void aPurchaseOutranksTheSubscriptionAndTheRestAreSamples() {
        // Book 2 is both purchased and in s1, the user's subscription.
        assertEquals(ILibrary.BOOK_TYPE_PURCHASED, library.getBookType(book("2", "p1")));
        assertEquals(ILibrary.BOOK_TYPE_SUBSCRIPTION, library.getBookType(book("3", "p2")));
        // Book 4 is only in s2, which the user is not on, and in neither list of the user's
        // details.
        assertEquals(ILibrary.BOOK_TYPE_SAMPLE, library.getBookType(book("4", "p1")));
    }
}
