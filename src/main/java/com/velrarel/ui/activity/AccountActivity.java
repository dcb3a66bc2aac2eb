/*
 * Drawer screen that reports drawer item 1 to its base class.
 */
package com.velrarel.ui.activity;

public class AccountActivity extends NavigationDrawerActivity {
    @Override
    int getDrawerItem() {
        return 1;
    }
}
