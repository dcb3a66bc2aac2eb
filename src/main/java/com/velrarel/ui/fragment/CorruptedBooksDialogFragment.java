package com.velrarel.ui.fragment;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.velrarel.R;

/**
 * Tells the user, once after an update, that books downloaded before it may need downloading again.
 */
public class CorruptedBooksDialogFragment extends DialogFragment {

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.corrupted_books_title)
                .setMessage(R.string.corrupted_books_message)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
