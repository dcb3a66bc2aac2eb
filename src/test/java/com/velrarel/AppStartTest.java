/*
 * Checks that the manifest's Application class is in use, that the main screen opens on the
 * Library fragment inside the drawer, and that the first library sync stores the server's ten
 * books.
 */
package com.velrarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.velrarel.ui.activity.MainActivity;
import com.velrarel.ui.fragment.LibraryFragment;

import org.junit.Test;
import org.robolectric.Robolectric;

public class AppStartTest extends AppTest {

    @Test
    public void startsOnTheLibraryInsideTheDrawerAndSyncsIt() throws Exception {
        assertTrue(app instanceof MainApplication);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The tag is set only for the Library fragment when the drawer screen first adds its
        // fragment.
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag(LibraryFragment.TAG) instanceof LibraryFragment);
        waitFor(() -> !AppContext.getLibraryStorage().getBooksList().isEmpty());
        // The wait only proves the list is no longer empty; the count then checks the whole sync
        // landed.
        assertEquals(10, AppContext.getLibraryStorage().getBooksList().size());
    }
}
