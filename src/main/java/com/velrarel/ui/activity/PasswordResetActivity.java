/*
 * Hosts the password reset screen by placing a PasswordResetFragment in the container of the
 * single-fragment layout.
 */
package com.velrarel.ui.activity;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.velrarel.R;
import com.velrarel.ui.fragment.PasswordResetFragment;

public class PasswordResetActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_single_fragment);

        FragmentManager fm = getSupportFragmentManager();
        // The tag lookup finds the fragment that the FragmentManager restores after recreation, so
        // a second copy is not added over it.
        Fragment fragment = fm.findFragmentByTag(PasswordResetFragment.TAG);
        if (fragment == null) {
            fragment = new PasswordResetFragment();
            fm.beginTransaction().add(R.id.container, fragment,
                    PasswordResetFragment.TAG).commit();
        }
    }
}
