/*
 * Lists books from the stored subscription blocks, with the user's own subscription group first
 * when a session is active. It builds on FilterBooksFragment's list and overrides its content
 * hooks. A header view shows the current subscription title, refreshed on view creation and on
 * user-details broadcasts. The header is shown only while the list's first item is visible, and
 * again shortly after the view mode changes.
 */
package com.velrarel.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velrarel.ActionsStream;
import com.velrarel.AppContext;
import com.velrarel.ILibrary;
import com.velrarel.R;
import com.velrarel.cloud.model.Block;
import com.velrarel.cloud.model.Subscription;
import com.velrarel.ui.view.BooksAdapter;
import com.velrarel.ui.view.SubscriptionHeaderView;

import java.util.ArrayList;
import java.util.List;

public class SubscriptionBooksFragment extends FilterBooksFragment {
    private SubscriptionHeaderView tvSubscriptionHeader;
    /**
     * Runs the delayed header show that onOptionsItemSelected schedules.
     */
    private Handler handler = new Handler();
    private Runnable showHeaderRunnable = new Runnable() {
        @Override
        public void run() {
            tvSubscriptionHeader.show(true);
        }
    };

    public static SubscriptionBooksFragment newInstance() {
        Bundle args = getDefaultArguments(null, false, true, true, 9, LAYOUT_TYPE_SWITCHABLE);
        SubscriptionBooksFragment fragment = new SubscriptionBooksFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void onEventReceived(Context context, Intent intent) {
        super.onEventReceived(context, intent);

        String action = intent.getAction();

        // Only the user-details action matters here; every other action is handled by the base
        // class call above.
        switch (action) {
            case ActionsStream.ACTION_USER_DETAILS_UPDATED:
                setHeaderTitle();
                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        tvSubscriptionHeader = (SubscriptionHeaderView) view.findViewById(R.id.subscription_header);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // The scroll listener and header title are set up before the base onViewCreated runs. The
        // cast requires the list's layout manager to be a LinearLayoutManager or a subclass such
        // as GridLayoutManager. Example: once scrolling stops with item 3 first on screen, the
        // header hides; back at item 0, it shows.
        rvBooks.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                LinearLayoutManager llManager =
                        (LinearLayoutManager) recyclerView.getLayoutManager();
                int firstItemPosition = llManager.findFirstVisibleItemPosition();
                tvSubscriptionHeader.show(firstItemPosition == 0);
            }
        });
        setHeaderTitle();

        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    protected BooksAdapter getBooksAdapter() {
        BooksAdapter adapter = super.getBooksAdapter();
        // The base adapter is kept as is, except that subscription badges are turned off for this
        // list.
        adapter.setShowSubscriptionBadge(false);
        return adapter;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_change_view_mode) {
            // After a view-mode change the header is shown again 100 ms later, and the item is
            // still passed to the base class below.
            handler.postDelayed(showHeaderRunnable, 100);
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected String getEmptyText() {
        return getString(R.string.no_subscribed_books);
    }

    @Override
    protected List<String> getBookGroupIds() {
        List<Block> subscriptionBlocks = AppContext.getLibraryStorage().getSubscriptionBlocks();

        List<String> list = new ArrayList<>();

        for (Block block : subscriptionBlocks) {
            list.add(block.id);
        }

        // Inserted at index 0 so the user's own subscription comes first. Example: blocks [a, b]
        // with an active session give [GROUP_MY_SUBSCRIPTION, a, b]; without a session the result
        // is [a, b].
        if (AppContext.getSessionManager().isActive()) {
            list.add(0, ILibrary.GROUP_MY_SUBSCRIPTION);
        }

        return list;
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_subscription_books;
    }

    /**
     * Picks the user's subscription from the stored list through user prefs. When none matches, a
     * "no subscription" text is shown.
     */
    private void setHeaderTitle() {
        Subscription subscription = AppContext.getUserPrefs()
                .getSubscription(AppContext.getLibraryStorage().getSubscriptions());

        if (subscription == null) {
            tvSubscriptionHeader.setText(getString(R.string.no_subscription));
        } else {
            tvSubscriptionHeader.setText(subscription.title);
        }
    }
}
