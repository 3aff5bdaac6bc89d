/*
 * Helps with support-library fragments: a tag from a fragment's class name, a deep equality test
 * for Bundles, and FragmentStacker, which puts fragments on the back stack and keeps the action
 * bar title in step. Each stackFragment call records a StackItem holding the title that was
 * showing. As the back stack shrinks, onBackStackChanged removes items from the end, restoring
 * each title and running its callback. The list matches the back stack only while entries are
 * added through stackFragment.
 */
package us.ixbebex.util;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;

import java.util.ArrayList;
import java.util.List;

public class FragmentUtil {

    public static String getTagName(Fragment fragment) {
        // The full class name is the tag, so every instance of one fragment class shares it.
        return fragment.getClass().getName();
    }

    /**
     * Two bundles are equal when both are null, or they hold the same keys with equal values
     * (nested bundles compared the same way).
     */
    public static boolean bundleEquals(Bundle one, Bundle two) {
        if (one == null || two == null) {
            // When either bundle is null, the result is true only when both are.
            return one == two;
        }
        // Different key sets end the test early; after this check, each key of one bundle is also
        // in the other.
        if (!one.keySet().equals(two.keySet())) {
            return false;
        }
        for (String key : one.keySet()) {
            Object a = one.get(key);
            Object b = two.get(key);
            // Bundle does not override equals, so nested bundles are compared by this method.
            // Other values use equals, with null equal only to null.
            if (a instanceof Bundle && b instanceof Bundle) {
                if (!bundleEquals((Bundle) a, (Bundle) b)) {
                    return false;
                }
            } else if (a == null ? b != null : !a.equals(b)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Runs on the transaction before stackFragment adds its replace, so whatever it sets applies
     * to that replace.
     */
    public interface TransactionExtras {
        void doTransactionExtras(FragmentTransaction transaction);
    }

    /**
     * Stacks fragments on the back stack with their titles; when one is popped, the previous
     * title comes back to the action bar and its onUnstacked runs.
     */
    public static class FragmentStacker implements FragmentManager.OnBackStackChangedListener {
        private final FragmentManager mFragmentManager;
        private final ActionBar mActionBar;
        private final List<StackItem> mItems = new ArrayList<>();

        public FragmentStacker(FragmentManager fragmentManager, ActionBar actionBar) {
            mFragmentManager = fragmentManager;
            mActionBar = actionBar;
            fragmentManager.addOnBackStackChangedListener(this);
        }

        public List<StackItem> getItems() {
            return mItems;
        }

        public void stackFragment(Fragment fragment, String title, String tag, int containerId,
                                  TransactionExtras transactionExtras, Runnable onUnstacked) {
            FragmentTransaction transaction = mFragmentManager.beginTransaction();
            if (transactionExtras != null) {
                transactionExtras.doTransactionExtras(transaction);
            }
            // replace swaps the container's fragment, and addToBackStack records the step under
            // the tag so Back undoes it. commit runs later, so the back stack count rises after
            // this call returns.
            transaction.replace(containerId, fragment, tag).addToBackStack(tag).commit();
            // The current title is saved before the new one is set, so popping this entry can
            // restore it.
            CharSequence previousTitle = mActionBar != null ? mActionBar.getTitle() : null;
            mItems.add(new StackItem(previousTitle, onUnstacked));
            if (mActionBar != null) {
                mActionBar.setTitle(title);
            }
        }

        @Override
        public void onBackStackChanged() {
            // Several entries can be popped at once, so items are removed from the end until their
            // count matches the back stack. For example, with 3 items and 1 entry left, two titles
            // are restored in turn, ending with the title shown before the second fragment was
            // stacked, and both callbacks run, newest first.
            while (mItems.size() > mFragmentManager.getBackStackEntryCount()) {
                StackItem item = mItems.remove(mItems.size() - 1);
                if (mActionBar != null) {
                    mActionBar.setTitle(item.previousTitle);
                }
                if (item.onUnstacked != null) {
                    item.onUnstacked.run();
                }
            }
        }
    }

    /**
     * The record of one stacked fragment: the title to restore and the callback to run when its
     * entry is popped.
     */
    public static class StackItem {
        final CharSequence previousTitle;
        final Runnable onUnstacked;

        StackItem(CharSequence previousTitle, Runnable onUnstacked) {
            this.previousTitle = previousTitle;
            this.onUnstacked = onUnstacked;
        }
    }
}
