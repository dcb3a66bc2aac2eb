/*
 * Tests two things UserPrefs stores. It resolves the stored subscription id against a list that is
 * passed in. It also matches saved genre ids to the library's genres, keeping the library's order.
 */
package com.velrarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.velrarel.cloud.model.Filter;
import com.velrarel.cloud.model.Subscription;
import com.velrarel.cloud.model.UserBooksDetails;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class UserPrefsTest {

    private final UserPrefs prefs = new UserPrefs(RuntimeEnvironment.getApplication());

    @Test
    public void theSubscriptionIsTheStoredOneWhenTheLibraryHasIt() {
        List<Subscription> subscriptions = Arrays.asList(new Subscription("s1", "Club", Arrays.asList("2")),
                new Subscription("s2", "Other", Arrays.asList("4")));
        // Before any details are stored, no subscription resolves, and the purchased list is empty
        // rather than null.
        assertNull(prefs.getSubscription(subscriptions));
        assertTrue(prefs.getPurchasedBooks().isEmpty());

        prefs.setUserBooksDetails(new UserBooksDetails("s2", Arrays.asList("3"), Arrays.asList("1")));
        // The stored id s2 is looked up in the list passed in, not kept as a stored subscription.
        assertEquals("Other", prefs.getSubscription(subscriptions).title);
        assertNull(prefs.getSubscription(Collections.<Subscription>emptyList()));
        // A list that lacks s2, here holding only s1, gives null rather than some other
        // subscription.
        assertNull(prefs.getSubscription(subscriptions.subList(0, 1)));
    }

    @Test
    public void savedGenresFollowTheLibraryOrderAndDropUnknownOnes() {
        Filter novels = new Filter("g1", "Novels");
        Filter poetry = new Filter("g2", "Poetry");
        prefs.saveGenreIds(Arrays.asList(poetry, new Filter("gone", "Gone"), novels));
        // The result follows the order of the list passed in, not the save order. "gone" is
        // dropped because that list lacks it, and g3 because it was never saved.
        assertEquals(Arrays.asList(novels, poetry), prefs.getSavedGenres(Arrays.asList(novels, poetry, new Filter("g3", "History"))));

        prefs.saveGenreIds(null);
        // Saving null leaves an empty id list, not null.
        assertTrue(prefs.getSavedGenreIds().isEmpty());
    }
}
