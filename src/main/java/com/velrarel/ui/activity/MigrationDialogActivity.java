/*
 * Shows an indeterminate, cancelable progress dialog on top of MigrationActivity as soon as it is
 * created. Cancelling the dialog finishes the activity. The dialog is dismissed in onDestroy, and
 * the transition animation is turned off in onPause.
 */
package com.velrarel.ui.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.velrarel.R;
import com.gallelio.ui.activity.MigrationActivity;

public class MigrationDialogActivity extends MigrationActivity{

    private ProgressDialog alertDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showAlertDialog();
    }


    @Override
    protected void onPause() {
        super.onPause();
        overridePendingTransition(0,0);
    }

    @Override
    protected void onDestroy() {
        dismissAlertDialog();
        super.onDestroy();
    }

    private void showAlertDialog() {
        dismissAlertDialog();

        alertDialog = new ProgressDialog(this);
        alertDialog.setIndeterminate(true);
        // Cancelable, so a back press fires the cancel listener, which finishes the activity.
        alertDialog.setCancelable(true);
        alertDialog.setMessage(getString(R.string.migration_dialog_msg));
        alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                finish();
            }
        });

        alertDialog.show();
    }

    private void dismissAlertDialog() {
        if (alertDialog != null)
            alertDialog.dismiss();
    }
}
