/*
 * Builds a plain alert with the reader intro title and message and one OK button, whose null
 * listener only dismisses it.
 */
package com.velrarel.ui.fragment;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.velrarel.R;

/**
 * Introduces the reader, once after an update.
 */
public class GalleLioIntroDialog extends DialogFragment {

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // requireContext() throws if the fragment is not attached.
        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.reader_intro_title)
                .setMessage(R.string.reader_intro_message)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
