/*
 * Drawer screen that reports drawer item 3 to its base class.
 */
package com.velrarel.ui.activity;

public class AboutActivity extends NavigationDrawerActivity {
    @Override
    int getDrawerItem() {
        return 3;
    }
}
