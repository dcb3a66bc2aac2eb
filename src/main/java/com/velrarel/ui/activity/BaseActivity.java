package com.velrarel.ui.activity;

import androidx.appcompat.app.AppCompatActivity;

import com.velrarel.ui.ActionBarSpanString;

/**
 * Every screen of the app: an AppCompat activity whose action bar title is drawn in the app font.
 */
public class BaseActivity extends AppCompatActivity {

    public void setActionBarTitle(String title) {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(new ActionBarSpanString(this, title));
        }
    }
}
