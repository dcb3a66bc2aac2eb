/*
 * Hosts a single login fragment in the shared container layout. It looks the fragment up by tag
 * before adding one, so a recreated activity does not get a second copy.
 */
package com.velrarel.ui.activity;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.velrarel.R;
import com.velrarel.ui.fragment.LoginFragment;

public class LoginActivity extends BaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_single_fragment);

        Fragment fragment = getSupportFragmentManager().findFragmentByTag(LoginFragment.TAG);
        if (fragment == null) {
            fragment = new LoginFragment();
            getSupportFragmentManager().beginTransaction().
                    add(R.id.container, fragment, LoginFragment.TAG).commit();
        }
    }
}
