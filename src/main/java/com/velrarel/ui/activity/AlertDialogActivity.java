/*
 * Shows an AlertDialog that is built entirely from intent extras, then finishes with a result code
 * that says what the user chose. The caller can send a title, an optional message, an optional
 * list of items, optional positive and negative labels, and an optional theme. Links in the
 * message are made clickable. Each handler hands the launching intent itself back as result data.
 * The caller therefore gets back every extra it sent, plus the clicked item position when an item
 * was picked. The dialog is dismissed when the activity is destroyed.
 */
package com.velrarel.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/*
 * An Activity to show AlertDialog as an overlay
 */
public class AlertDialogActivity extends AppCompatActivity {

    public static final String EXTRA_DIALOG_TITLE = "com.velrarel.ui.activity.AlertDialogActivity.extra.DIALOG_TITLE";
    public static final String EXTRA_DIALOG_MESSAGE = "com.velrarel.ui.activity.AlertDialogActivity.extra.DIALOG_MESSAGE";
    public static final String EXTRA_DIALOG_ITEMS = "com.velrarel.ui.activity.AlertDialogActivity.extra.DIALOG_ITEMS";
    public static final String EXTRA_THEME = "com.velrarel.ui.activity.AlertDialogActivity.extra.THEME";

    public static final String EXTRA_POSITIVE_BUTTON_TEXT = "com.velrarel.ui.activity.AlertDialogActivity.extra.POSITIVE_BUTTON_TEXT";
    public static final String EXTRA_NEGATIVE_BUTTON_TEXT = "com.velrarel.ui.activity.AlertDialogActivity.extra.NEGATIVE_BUTTON_TEXT";

    /**
     * Key under which the zero-based index of the clicked item is written into the returned
     * intent.
     */
    public static final String EXTRA_CLICKED_ITEM_POSITION = "com.velrarel.ui.activity.AlertDialogActivity.extra.CLICKED_ITEM_POSITION";

    //Result code of the AlertDialogActivity
    public static final int RESULT_POSITIVE_BUTTON_CLICKED = 1;
    /**
     * The custom codes 1 to 4 do not overlap Activity.RESULT_CANCELED (0) or RESULT_OK (-1).
     */
    public static final int RESULT_NEGATIVE_BUTTON_CLICKED = 2;
    public static final int RESULT_DIALOG_CANCELLED = 3;
    public static final int RESULT_ITEM_CLICKED = 4;

    private AlertDialog alertDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A value of 0 means no theme extra was sent. setTheme has to run before super.onCreate
        // for the theme to apply to the window.
        int themeResId = getIntent().getIntExtra(EXTRA_THEME, 0);
        if (themeResId != 0)
            setTheme(themeResId);
        
        super.onCreate(savedInstanceState);
        showAlertDialog();
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Passing 0,0 turns off the transition animation, so leaving the overlay does not animate.
        overridePendingTransition(0,0);
    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed before the activity goes away, so its window is not left
        // attached to a destroyed activity.
        dismissAlertDialog();
        super.onDestroy();
    }

    private void showAlertDialog() {
        //Read parameter from the intent
        String dialogTitle = getIntent().getStringExtra(EXTRA_DIALOG_TITLE);
        String positiveButtonText = getIntent().getStringExtra(EXTRA_POSITIVE_BUTTON_TEXT);
        String negativeButtonText = getIntent().getStringExtra(EXTRA_NEGATIVE_BUTTON_TEXT);

        // Any dialog already shown is dismissed before a new one is built, so two dialogs never
        // stack.
        dismissAlertDialog();

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(dialogTitle);

        String dialogMessage = getIntent().getStringExtra(EXTRA_DIALOG_MESSAGE);
        if (dialogMessage != null) {
            SpannableString spannableMessage = new SpannableString(dialogMessage);
            // Linkify.ALL turns web addresses, email addresses and phone numbers in the message
            // into link spans.
            Linkify.addLinks(spannableMessage, Linkify.ALL);

            builder.setMessage(spannableMessage);
        }

        if (getIntent().hasExtra(EXTRA_DIALOG_ITEMS)) {
            String[] dialogItems = getIntent().getStringArrayExtra(EXTRA_DIALOG_ITEMS);
            builder.setItems(dialogItems, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The index is stored on the activity's own intent, which then becomes the
                    // result data. For example, tapping the second item returns
                    // RESULT_ITEM_CLICKED with position 1.
                    getIntent().putExtra(EXTRA_CLICKED_ITEM_POSITION, which);
                    setResult(RESULT_ITEM_CLICKED, getIntent());
                    finish();
                }
            });
        }


        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // A back press or a tap outside the dialog returns Activity.RESULT_CANCELED with
                // the original intent.
                setResult(Activity.RESULT_CANCELED, getIntent());
                finish();
            }
        });

        // Each button is added only when its label extra is present, so the caller decides which
        // buttons exist.
        if (positiveButtonText != null) {
            builder.setPositiveButton(positiveButtonText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    setResult(RESULT_POSITIVE_BUTTON_CLICKED, getIntent());
                    finish();
                }
            });
        }

        if (negativeButtonText != null) {
            builder.setNegativeButton(negativeButtonText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    setResult(RESULT_NEGATIVE_BUTTON_CLICKED, getIntent());
                    finish();
                }
            });
        }

        // show() must run first, because the message TextView exists only after the dialog has
        // been shown.
        alertDialog = builder.show();
        if (dialogMessage != null) {
            TextView textViewMessage = ((TextView) alertDialog.findViewById(android.R.id.message));
            // Without a LinkMovementMethod, the links added by Linkify would display but could not
            // be tapped.
            textViewMessage.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    private void dismissAlertDialog() {
        if (alertDialog != null)
            alertDialog.dismiss();
    }
}
