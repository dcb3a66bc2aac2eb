/*
 * Checks book file handling on the device: queued downloads and cancelling one of them, which
 * names get a .epub extension when the manager is built, and which files
 * DeleteUnavailableBooksTask removes once a user's purchases and subscriptions are known. Files
 * are named full_ or sample_ followed by the book id, in the app's files directory. The helper
 * book(index) first waits until the library sync has stored all ten books, so indexes 0, 2 and 4
 * exist.
 */
package com.velrarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.velrarel.cloud.model.Book;
import com.velrarel.cloud.model.UserBooksDetails;

import org.junit.Test;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;

public class BookFilesTest extends AppTest {

    private File file(String name) {
        return new File(app.getFilesDir(), name);
    }

    private Book book(int index) throws InterruptedException {
        waitFor(() -> AppContext.getLibraryStorage().getBooksList().size() == 10);
        return AppContext.getLibraryStorage().getBooksList().get(index);
    }

    @Test
    public void oneDownloadRunsTheRestQueueAndCancellingDropsABookFromBoth() throws Exception {
        signIn();
        IBookFilesManager files = AppContext.getBookFilesManager();
        Book first = book(0);
        Book second = book(2);
        Book third = book(4);
        // Three downloads in a row: the first runs while the other two wait, yet all three report
        // downloading.
        files.downloadBook(first, false);
        files.downloadBook(second, true);
        files.downloadBook(third, false);
        assertTrue(files.isDownloading(first) && files.isDownloading(second) && files.isDownloading(third));
        // Cancelling the queued sample takes it out of both the queue and the downloading state.
        files.cancelDownload(second);
        assertFalse(files.isDownloading(second));
        // Waiting for the third book's file, with id 5, means the queue moved past the cancelled
        // second book, so the first book's file must exist and the sample of book 3 must not.
        waitFor(() -> file("full_5.epub").exists());
        assertTrue(file("full_1.epub").exists());
        assertFalse(file("sample_3.epub").exists());
        assertFalse(files.isDownloading(third));
    }

    @Test
    public void onlySampleAndFullFilesWithoutExtensionGetOne() throws Exception {
        // Only a full_ or sample_ name lacking .epub needs an extension; a name with another
        // prefix, such as temp_42, is left alone.
        assertTrue(BookFilesManager.shouldAddExtension(new File("full_42")));
        assertTrue(BookFilesManager.shouldAddExtension(new File("sample_42")));
        assertFalse(BookFilesManager.shouldAddExtension(new File("full_42.epub")));
        assertFalse(BookFilesManager.shouldAddExtension(new File("temp_42")));

        assertTrue(file("full_7").createNewFile());
        // Building the manager renames a file left without an extension, so full_7 becomes
        // full_7.epub.
        new BookFilesManager(app);
        assertTrue(file("full_7.epub").exists());
    }

    @Test
    public void unavailableFilesGoAfterTheUserDetailsChange() throws Exception {
        book(0);
        // Both files of book 1, book 2 and book 4, so each of the three cases below can be seen
        // keeping one file and losing the other.
        for (String name : Arrays.asList("full_1.epub", "sample_1.epub", "full_2.epub", "sample_2.epub", "full_4.epub", "sample_4.epub")) {
            assertTrue(file(name).createNewFile());
        }
        // Book 1 appears in the list the assertions below treat as purchased; the user's
        // subscription id is s1.
        AppContext.getUserPrefs().setUserBooksDetails(new UserBooksDetails("s1", Collections.<String>emptyList(), Collections.singletonList("1")));
        // Subscription s1 in the library covers book 2, while book 4 is neither purchased nor
        // covered.
        AppContext.getLibraryStorage().saveLibrary(libraryWithSubscription("2"));
        // A one-element array, since the anonymous task can only capture an effectively final
        // local.
        boolean[] done = {false};
        new DeleteUnavailableBooksTask() {
            @Override
            protected void onPostExecute(Void result) {
                done[0] = true;
            }
        }.execute();
        // onPostExecute is posted to the main looper, which waitFor runs in 100 ms steps.
        waitFor(() -> done[0]);
        // The rule shown: a purchased or subscribed book keeps its full file and loses its sample,
        // any other book loses its full file and keeps its sample.
        assertTrue("purchased: full kept", file("full_1.epub").exists());
        assertFalse("purchased: sample goes", file("sample_1.epub").exists());
        assertTrue("subscribed: full kept", file("full_2.epub").exists());
        assertFalse("subscribed: sample goes", file("sample_2.epub").exists());
        assertFalse("neither: full goes", file("full_4.epub").exists());
        assertTrue("neither: sample kept", file("sample_4.epub").exists());
    }

    private static com.velrarel.cloud.model.Library libraryWithSubscription(String bookId) {
        // Rebuilds the stored library from its own genres, publishers, blocks and books, changing
        // only the subscriptions to one s1 covering the given book.
        LibraryStorage storage = AppContext.getLibraryStorage();
        return new com.velrarel.cloud.model.Library(
                new com.velrarel.cloud.model.Library.Filters(storage.getAllGenres(), storage.getAllPublishers()),
                storage.getSubscriptionBlocks(),
                Collections.singletonList(new com.velrarel.cloud.model.Subscription("s1", "Club", Collections.singletonList(bookId))),
                storage.getBooksList());
    }
}
