/*
 * Shows the books of one block whose id arrives as the intent extra that buildArgs builds. Until
 * the block loads, the container holds a progress fragment. fetchData starts a library sync, and
 * the receiver continues the chain from the library-updated broadcast: with an active session it
 * first syncs user details, and fetchBlockInfo then loads the block from the cloud and swaps in a
 * BooksFragment. Any error opens AlertDialogActivity for a result, where retry restarts the chain
 * and any other answer finishes the activity. The loaded block, stored as Gson JSON, and the
 * dialog flag both survive recreation through saved state.
 */
package com.velrarel.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.velrarel.ActionsStream;
import com.velrarel.AppContext;
import com.velrarel.R;
import com.velrarel.UserDetailsSyncManager;
import com.velrarel.Utils;
import com.velrarel.cloud.ApiCallback;
import com.velrarel.cloud.model.Block;
import com.velrarel.cloud.model.CloudApiError;
import com.velrarel.ui.fragment.BooksFragment;
import com.velrarel.utils.Preconditions;
import com.google.gson.Gson;

public class SingleBlockBooksActivity extends BooksActivity {

    private static final String EXTRA_BLOCK_ID = "EXTRA_BLOCK_ID";
    private static final String EXTRA_BLOCK = "EXTRA_BLOCK";
    private static final String EXTRA_IS_ERROR_DIALOG_SHOWING = "EXTRA_IS_ERROR_DIALOG_SHOWING";

    private static final int REQ_ERROR_DIALOG = 1;

    private boolean isErrorDialogShowing;
    /**
     * Starts true and is cleared only after super.onCreate; cloud callbacks that arrive while it
     * is true are ignored.
     */
    private boolean isActivityDestroyed = true;

    /**
     * Null until fetchBlockInfo succeeds or saved state restores it. It chooses between the
     * progress and books fragments, and once it is set the receiver stops acting.
     */
    private Block block;

    public static Bundle buildArgs(String blockId) {
        Bundle b = new Bundle();
        b.putString(EXTRA_BLOCK_ID, blockId);
        return b;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Fails fast when the activity was started without the block id from buildArgs.
        Preconditions.checkState(getIntent().hasExtra(EXTRA_BLOCK_ID));

        // Restored before super.onCreate, so any overrides the base class calls during its
        // onCreate already see the saved block.
        if (savedInstanceState != null) {
            isErrorDialogShowing = savedInstanceState.getBoolean(EXTRA_IS_ERROR_DIALOG_SHOWING);

            if (savedInstanceState.containsKey(EXTRA_BLOCK)) {
                String blockJSON = savedInstanceState.getString(EXTRA_BLOCK);
                block = new Gson().fromJson(blockJSON, Block.class);
            }
        }

        super.onCreate(savedInstanceState);

        isActivityDestroyed = false;

        ActionsStream.register(this, receiver, ActionsStream.ACTION_LIBRARY_UPDATED,
                ActionsStream.ACTION_USER_DETAILS_UPDATED);

        // A restored block needs no fetch, and an open dialog restarts the fetch itself through
        // onActivityResult on retry.
        if ((block == null) && !isErrorDialogShowing) {
            fetchData();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        isActivityDestroyed = true;

        // Pairs with the register call in onCreate.
        ActionsStream.unregister(this, receiver);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Saving the flag keeps a recreated activity from fetching again while the dialog is still
        // open.
        outState.putBoolean(EXTRA_IS_ERROR_DIALOG_SHOWING, isErrorDialogShowing);

        if (block != null) {
            String blockJSON = new Gson().toJson(block);
            outState.putString(EXTRA_BLOCK, blockJSON);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQ_ERROR_DIALOG: {
                // The dialog has closed whatever the result, so the flag is cleared before
                // retrying or leaving.
                isErrorDialogShowing = false;
                // The positive button is the retry button
                if (resultCode == AlertDialogActivity.RESULT_POSITIVE_BUTTON_CLICKED) {
                    fetchData();
                } else {
                    finish();
                }
                break;
            }
        }
    }

    @Override
    protected Fragment getNewBooksFragmentInstance() {
        // Shows a spinner until the block exists; after that the BooksFragment is built from the
        // block itself.
        return (block == null) ? new ProgressFragment() :
                BooksFragment.newInstance(getString(R.string.empty), isSortingEnabled(),
                        BooksFragment.LAYOUT_TYPE_SWITCHABLE, block);
    }

    @Override
    protected String getActionBarTitle() {
        return (block != null) ? block.title : getString(R.string.app_name);
    }

    @Override
    protected String[] getGroupIds() {
        // No named groups are used; the fragment gets the block instead.
        return new String[0];
    }

    private void fetchData() {
        // Only starts the library sync; the receiver continues once ACTION_LIBRARY_UPDATED
        // arrives.
        AppContext.getLibrarySyncManager().triggerSync(true);
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            // Ignores broadcasts once the block is loaded or while an error dialog is open, so
            // later syncs neither refetch nor stack up dialogs.
            if ((block != null) || isErrorDialogShowing) {
                return;
            }

            if (TextUtils.equals(intent.getAction(), ActionsStream.ACTION_LIBRARY_UPDATED)) {
                // Both actions carry their error under the same UserDetailsSyncManager key.
                if (intent.hasExtra(UserDetailsSyncManager.EXTRA_ERROR)) {
                    CloudApiError error = (CloudApiError) intent.getSerializableExtra(UserDetailsSyncManager.EXTRA_ERROR);
                    showErrorDialog(error);

                } else {
                    // With an active session, user details sync first, and the resulting
                    // ACTION_USER_DETAILS_UPDATED leads to fetchBlockInfo. Without a session, the
                    // block is fetched at once.
                    if (AppContext.getSessionManager().isActive()) {
                        AppContext.getUserDetailsSyncManager().triggerSync(true);
                    } else {
                        fetchBlockInfo();
                    }
                }

            } else if (TextUtils.equals(intent.getAction(), ActionsStream.ACTION_USER_DETAILS_UPDATED)) {
                if (intent.hasExtra(UserDetailsSyncManager.EXTRA_ERROR)) {
                    CloudApiError error = (CloudApiError) intent.getSerializableExtra(UserDetailsSyncManager.EXTRA_ERROR);
                    showErrorDialog(error);

                } else {
                    fetchBlockInfo();
                }
            }
        }
    };

    private void fetchBlockInfo() {
        String blockId = getIntent().getStringExtra(EXTRA_BLOCK_ID);
        // Every call sends a new request; its result is dropped if the activity has been destroyed
        // by then.
        AppContext.getCloudManager().getBlock(blockId, new ApiCallback<Block>() {

            @Override
            public void success(Block block) {
                if (isActivityDestroyed) {
                    return;
                }

                // The parameter shadows the field, so the outer instance is named explicitly.
                SingleBlockBooksActivity.this.block = block;
                setActionBarTitle(getActionBarTitle());

                // The callback can arrive after state has been saved, when a plain commit would
                // throw. Replacing the fragment under BooksFragment.TAG swaps out the progress
                // fragment.
                getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.container, getNewBooksFragmentInstance(), BooksFragment.TAG)
                        .commitAllowingStateLoss();
            }

            @Override
            public void failure(CloudApiError error) {
                if (isActivityDestroyed) {
                    return;
                }

                showErrorDialog(error);
            }
        });
    }

    private void showErrorDialog(CloudApiError error) {
        // Set first so that the receiver ignores further broadcasts until the dialog answers.
        isErrorDialogShowing = true;

        String title = getString(R.string.error);
        // Utils maps the cloud error to a string resource id.
        String message = getString(Utils.getCloudErrorMessage(error));

        Intent intent = new Intent(this, AlertDialogActivity.class);
        intent.putExtra(AlertDialogActivity.EXTRA_DIALOG_TITLE, title);
        intent.putExtra(AlertDialogActivity.EXTRA_DIALOG_MESSAGE, message);
        intent.putExtra(AlertDialogActivity.EXTRA_POSITIVE_BUTTON_TEXT,
                getString(R.string.btn_retry));
        intent.putExtra(AlertDialogActivity.EXTRA_NEGATIVE_BUTTON_TEXT,
                getString(R.string.btn_cancel));
        // The answer comes back to onActivityResult under REQ_ERROR_DIALOG.
        startActivityForResult(intent, REQ_ERROR_DIALOG);
    }

    /**
     * Placeholder shown while block is null; it is a public static class so the framework can
     * recreate it.
     */
    public static class ProgressFragment extends Fragment {

        @Override
        @Nullable
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                                 @Nullable Bundle savedInstanceState) {
            return inflater.inflate(R.layout.fragment_progress, container, false);
        }
    }
}
