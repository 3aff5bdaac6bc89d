/*
 * Base activity for a navigation-drawer screen. Subclasses supply the menu, an optional header and
 * the default item, and they handle item selection through the listener interface. onCreate wires
 * up the layout, the toggle and the drawer listener, and it selects the default item before the
 * fragment stacker is created. Top-level screens go through navigateTo, which empties both the
 * fragment back stack and the stacker's items, replaces the content view and closes the drawer.
 * Deeper screens go through stackFragment onto the same content view with slide animations. Back
 * first closes an open drawer.
 */
package us.ixbebex.util.activity;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.MenuRes;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;

import us.ixbebex.util.FragmentUtil;
import us.ixbebex.util.ViewUtil;
import us.ixbebex.utils.R;

public abstract class DrawerActivity extends AppCompatActivity implements SnackBarActivity, NavigationView.OnNavigationItemSelectedListener {

    @Override
    public View getSnackBarParent() {
        // Snackbars are anchored to the whole drawer layout rather than to the content frame.
        return vDrawerLayout;
    }

    protected NavigationView vNavigation;

    /**
     * Single container view that both navigateTo and stackFragment put fragments into.
     */
    private int mDrawerContentId = R.id.drawer_content_view;
    private ActionBarDrawerToggle vDrawerToggle;
    private DrawerLayout vDrawerLayout;
    private ActionBar actionBar;
    /**
     * Created only after the default menu item has been selected in onCreate, so it is still null
     * during that first navigation; navigateTo checks for this.
     */
    private FragmentUtil.FragmentStacker mStacker;
    /**
     * Adds slide animations to stacked fragment transactions only; navigateTo commits without it.
     */
    private FragmentUtil.TransactionExtras mFragmentTransactionExtras;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_drawer);
        actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        vDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        vNavigation = (NavigationView) findViewById(R.id.drawer_navigation);
        // A null tint list keeps the menu icons in their own colours instead of applying the
        // default tint.
        vNavigation.setItemIconTintList(null);
        // The header is optional; when the subclass returns null, nothing is added.
        if (getHeaderView() != null) vNavigation.addHeaderView(getHeaderView());

        // Setup click listener on the navigation view items
        vNavigation.setNavigationItemSelectedListener(this);

        // initialize DrawerToggle
        vDrawerToggle = new ActionBarDrawerToggle(this, vDrawerLayout, R.string.activity_drawer_hint_open_drawer, R.string.activity_drawer_hint_close_drawer);
        // The toggle is built without a toolbar, so it drives the action bar's home icon;
        // onOptionsItemSelected forwards clicks to it.
        vDrawerToggle.setDrawerIndicatorEnabled(true);
        vDrawerToggle.syncState();

        // inflate menu into navigation view
        vNavigation.inflateMenu(getMenuResId());
        // reflect default menu choice on load
        onNavigationItemSelected(vNavigation.getMenu().findItem(getDefaultNavigationItemId()));

        // create stacker
        mStacker = new FragmentUtil.FragmentStacker(getSupportFragmentManager(), getSupportActionBar());

        // create transaction extras
        mFragmentTransactionExtras = new FragmentUtil.TransactionExtras() {
            @Override
            public void doTransactionExtras(FragmentTransaction transaction) {
                // Arguments are enter, exit, pop-enter and pop-exit, so popping a stacked fragment
                // plays the second pair.
                transaction.setCustomAnimations(R.anim.anim_slide_right_in, R.anim.anim_slide_left_out, R.anim.anim_slide_left_in, R.anim.anim_slide_right_out);
            }
        };

        vDrawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                // The keyboard is hidden each time the drawer fully opens, before the subclass
                // hook runs.
                ViewUtil.hideKeyboard(DrawerActivity.this);
                doOnDrawerOpened();
            }

            @Override
            public void onDrawerClosed(View drawerView) {

            }

            @Override
            public void onDrawerStateChanged(int newState) {

            }
        });
    }

    /**
     * Called after every full opening of the drawer, once the keyboard is hidden.
     */
    public abstract void doOnDrawerOpened();

    @MenuRes
    protected abstract int getMenuResId();

    /**
     * May return null when no header is wanted.
     */
    protected abstract View getHeaderView();

    /**
     * This item is looked up in the inflated menu and handed to onNavigationItemSelected during
     * onCreate; an id missing from the menu passes null.
     */
    @IdRes
    protected abstract int getDefaultNavigationItemId();

    protected void navigateTo(Fragment fragment, String title) {
        navigateTo(fragment, title, FragmentUtil.getTagName(fragment));
    }

    protected void navigateTo(Fragment fragment, String title, String tag) {
        navigateTo(fragment, title, tag, true);
    }

    /**
     * Reuses an already-added fragment with the same tag when its argument bundle matches, so the
     * screen keeps its instance. For example, navigating to tag "x" twice with equal arguments
     * commits the first instance again, while different arguments make the new fragment replace
     * it.
     */
    protected void navigateTo(Fragment fragment, String title, String tag, boolean lookForExisting) {
        FragmentManager fm = getSupportFragmentManager();

        if (lookForExisting) {
            // check if tag already exists, if yes, don't create new instance unless arguments have changed
            Fragment existingFragment = fm.findFragmentByTag(tag);
            // When the arguments differ, the new instance is kept and replaces the old one under
            // the same tag.
            if (existingFragment != null && FragmentUtil.bundleEquals(fragment.getArguments(), existingFragment.getArguments())) {
                fragment = existingFragment;
            }
        }

        // clear stack to remove all other Fragments
        clearBackStack(fm);

        // also reset stacker if needed
        if (mStacker != null && mStacker.getItems().size() > 0) {
            // The stacker's items are emptied along with the back stack, so entries stacked on the
            // previous screen are dropped too.
            mStacker.getItems().clear();
        }

        // replace frame layout
        fm.beginTransaction()
                .replace(mDrawerContentId, fragment, tag)
                .commitAllowingStateLoss();

        // set actionbar title
        if (actionBar != null) actionBar.setTitle(title);

        // hide drawer panel and bring up fragment
        closeDrawer();
    }

    public void stackFragment(Fragment fragment, String title, Runnable onUnstacked) {
        stackFragment(fragment, title, FragmentUtil.getTagName(fragment), onUnstacked);
    }

    public void stackFragment(Fragment fragment, String title, String tag, Runnable onUnstacked) {
        mStacker.stackFragment(fragment, title, tag, mDrawerContentId, mFragmentTransactionExtras, onUnstacked);
    }

    private void clearBackStack(FragmentManager fragmentManager) {
        if (fragmentManager.getBackStackEntryCount() > 0) {
            FragmentManager.BackStackEntry first = fragmentManager.getBackStackEntryAt(0);
            // Popping inclusively from the first entry removes every entry in one call; with an
            // empty stack nothing happens.
            fragmentManager.popBackStack(first.getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    protected void closeDrawer() {
        // Only the start-side drawer is managed by this class.
        vDrawerLayout.closeDrawer(Gravity.START);
    }

    @Override
    public void onBackPressed() {
        // first, we will handle by closing/hiding the drawer if it is open
        if (vDrawerLayout.isDrawerOpen(Gravity.START)) {
            vDrawerLayout.closeDrawer(Gravity.START);
        } else {
            // With the drawer closed, the default handling pops a stacked fragment or finishes the
            // activity.
            super.onBackPressed();
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        // Synced again once state is restored, so the indicator matches a drawer that was left
        // open.
        super.onPostCreate(savedInstanceState);

        // sync drawer toggle with activity
        vDrawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // pass any configuration changes to drawer toggle
        vDrawerToggle.onConfigurationChanged(newConfig);
    }

    /**
     * The toggle returns false for anything but its home item, so other options report as
     * unhandled unless a subclass overrides this.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // pass selection to drawer toggle so that clicking drawer toggle will open/close it
        return vDrawerToggle.onOptionsItemSelected(item);
    }

    public FragmentUtil.FragmentStacker getStacker() {
        return mStacker;
    }

    public NavigationView getNavigationView() {
        return vNavigation;
    }
}
