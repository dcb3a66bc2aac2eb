/*
 * Builds a screen whose content lives in a DrawerLayout made in code: the single-fragment layout
 * is inflated as the main content, and a ListView filled from the drawer_items array is added as
 * the start-edge drawer. The subclass's getDrawerItem() index picks the checked row, the action
 * bar title, the fragment placed in the container and the row that does nothing when tapped. The
 * ActionBarDrawerToggle links the home button to the drawer and is synced in onPostCreate. Tapping
 * another row closes the drawer and starts that row's activity; the search menu item opens
 * SearchActivity.
 */
package com.velrarel.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.velrarel.AppContext;
import com.velrarel.R;
import com.velrarel.ui.fragment.AboutFragment;
import com.velrarel.ui.fragment.AccountFragment;
import com.velrarel.ui.fragment.LibraryFragment;
import com.velrarel.ui.fragment.SettingsFragment;

/**
 * A screen inside the navigation drawer. getDrawerItem() says which one: 0 Library, 1 Account,
 * 2 Settings, 3 About; the drawer opens the others.
 */
public abstract class NavigationDrawerActivity extends BaseActivity {

    /**
     * Indexed by drawer position, so its order has to match the drawer_items array and the cases
     * in newScreenFragment.
     */
    private static final Class<?>[] SCREENS = {MainActivity.class, AccountActivity.class,
            SettingsActivity.class, AboutActivity.class};

    private DrawerLayout drawerLayout;
    private ActionBarDrawerToggle drawerToggle;

    /**
     * Used as an index into both the drawer_items array and SCREENS, so it must be valid for each.
     */
    abstract int getDrawerItem();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        drawerLayout = new DrawerLayout(this);
        // Inflating with attachToRoot true makes this layout the DrawerLayout's first child;
        // DrawerLayout treats its first child as the main content, so this has to come before the
        // drawer list is added.
        getLayoutInflater().inflate(R.layout.activity_single_fragment, drawerLayout, true);
        final String[] items = getResources().getStringArray(R.array.drawer_items);
        ListView drawerList = new ListView(this);
        drawerList.setBackgroundResource(R.color.drawer_background);
        drawerList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_activated_1, items));
        // Single choice together with the activated list item layout keeps the current screen's
        // row highlighted.
        drawerList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        drawerList.setItemChecked(getDrawerItem(), true);
        drawerList.setOnItemClickListener((parent, view, position, id) -> openDrawerItem(position));
        // Gravity.START in the layout params is what marks the list as the drawer sliding in from
        // the start edge.
        drawerLayout.addView(drawerList, new DrawerLayout.LayoutParams(
                getResources().getDimensionPixelSize(R.dimen.drawer_width), ViewGroup.LayoutParams.MATCH_PARENT, Gravity.START));
        setContentView(drawerLayout);

        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.open_drawer, R.string.close_drawer);
        drawerLayout.addDrawerListener(drawerToggle);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setActionBarTitle(items[getDrawerItem()]);

        // On recreation the fragment manager restores the existing fragment, so adding one here as
        // well would stack a second copy in the container.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.container, newScreenFragment(),
                    getDrawerItem() == 0 ? LibraryFragment.TAG : null).commit();
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Runs after the saved state is restored, so the home indicator matches whether the drawer
        // is open or closed.
        drawerToggle.syncState();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle consumes the home button and opens or closes the drawer; other items fall
        // through to the checks below.
        if (drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        if (item.getItemId() == R.id.action_search) {
            startActivity(new Intent(this, SearchActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private Fragment newScreenFragment() {
        switch (getDrawerItem()) {
            case 0:
                return new LibraryFragment();
            case 1:
                return new AccountFragment();
            case 2:
                return new SettingsFragment();
            default:
                return new AboutFragment();
        }
    }

    private void openDrawerItem(int position) {
        drawerLayout.closeDrawer(Gravity.START);
        // Tapping the row of the screen already shown just closes the drawer.
        if (position == getDrawerItem()) {
            return;
        }
        // Account belongs to a signed-in user; without a session the login screen opens instead.
        Class<?> screen = position == 1 && !AppContext.getSessionManager().isActive()
                ? LoginActivity.class : SCREENS[position];
        Intent intent = new Intent(this, screen);
        // With CLEAR_TOP and SINGLE_TOP, an instance of the target already in the task is brought
        // forward, with the activities above it finished, instead of a new copy being stacked.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }
}
