/*
 * Navigation-drawer screen whose getDrawerItem reports item 2.
 */
package com.velrarel.ui.activity;

public class SettingsActivity extends NavigationDrawerActivity {
    @Override
    int getDrawerItem() {
        return 2;
    }
}
