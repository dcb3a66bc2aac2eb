/*
 * Builds the about text once, when the fragment is created, from a formatted version line followed
 * by the lines of a raw UTF-8 resource, and shows it in one TextView. After setting the text, it
 * removes any link spans whose URL contains the book club domain and turns off auto-linking so
 * they do not come back.
 */
package com.velrarel.ui.fragment;

import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.velrarel.AppContext;
import com.velrarel.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class AboutFragment extends Fragment {

    /**
     * Accumulates text with +=, starting empty for each new fragment instance.
     */
    private String aboutText = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        aboutText += String.format(getString(R.string.version),
                39, "2.5",
                "release".equals("release") ? "" : "release production");
        aboutText += "\n";
        // A read failure is only logged, so the screen then shows just the version line.
        try {
            readAboutText();
        } catch (IOException e) {
            e.printStackTrace();
        }
        AppContext.getGATracker().trackScreen(getActivity(), "/about");
    }

    private void readAboutText() throws IOException {
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(getResources().openRawResource(R.raw.about), "UTF-8"))) {
            String line = "";
            while ((line = reader.readLine()) != null) {
                // Each line is prefixed with a newline, so with the newline already appended after
                // the version, the first resource line sits after one blank line.
                aboutText += "\n" + line;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_about, container, false);
        TextView textView = (TextView)view.findViewById(R.id.text);
        textView.setText(aboutText);

        // Strip the auto-generated links that point to the book club site
        SpannableString spannableString = (SpannableString) textView.getText();
        URLSpan[] urlSpans = spannableString.getSpans(0, spannableString.length(), URLSpan.class);
        for(int i = 0; i < urlSpans.length; i++) {
           if (urlSpans[i].getURL().toLowerCase().contains("bookclub.example")) {
               spannableString.removeSpan(urlSpans[i]);
           }
        }
        // Clearing the mask before setting the text again stops the TextView from relinking the
        // text and restoring the removed spans.
        textView.setAutoLinkMask(0);
        textView.setText(spannableString);
        return view;
    }
}
