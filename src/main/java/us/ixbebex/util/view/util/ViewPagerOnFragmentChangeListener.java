/*
 * Turns ViewPager page-change callbacks into lifecycle calls on the adapter's fragments, which
 * must implement the nested ViewPagerFragment interface. mCurrentPosition holds the selected page
 * and stays -1 until the first selection. mIsIdle records whether scrolling has settled. Because
 * of this state, selecting a new page first sends scroll-away (only if idle) and then deselect to
 * the old page, before selecting the new one. The first onPageScrolled supplies the pager's current
 * page as the initial selection that the pager does not report on its own. The fragments called are
 * the pager's own pages, which the adapter's instantiateItem gives back.
 */
package us.ixbebex.util.view.util;

import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

public class ViewPagerOnFragmentChangeListener implements ViewPager.OnPageChangeListener {
    private ViewPager            mPager;
    private FragmentPagerAdapter mAdapter;
    private int                  mCurrentPosition = -1;
    private boolean              mIsIdle          = false;

    public ViewPagerOnFragmentChangeListener(ViewPager pager, FragmentPagerAdapter adapter) {
        mPager = pager;
        mAdapter = adapter;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // If the current position value hasn't been initialized yet, then tell the pager's current tab we're on it
        if (mCurrentPosition == -1) {
            onPageSelected(mPager.getCurrentItem());
        }
    }

    @Override
    public void onPageSelected(int position) {
        // If the current position has already been initialized, then deselect it, and if it's already idle, then do a scroll away
        if (mCurrentPosition != -1) {
            if (mIsIdle) {
                // Scroll-away is sent here only when idle, because a drag has already sent it
                // through onPageScrollStateChanged, so each settled page gets it once.
                getItem(mCurrentPosition).onViewPagerFragmentScrollAway();
            }

            getItem(mCurrentPosition).onViewPagerFragmentDeselected();
        }

        // Select the new position
        getItem(position).onViewPagerFragmentSelected();
        mCurrentPosition = position;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (state == ViewPager.SCROLL_STATE_IDLE) {
            getItem(mCurrentPosition).onViewPagerFragmentIdle();
            mIsIdle = true;
        } else if (state == ViewPager.SCROLL_STATE_DRAGGING) {
            getItem(mCurrentPosition).onViewPagerFragmentScrollAway();
            mIsIdle = false;
        }
    }

    private ViewPagerFragment getItem(int index) {
        // The adapter's fragment is cast to the interface, so a fragment that does not implement
        // ViewPagerFragment makes every callback throw ClassCastException. instantiateItem gives the
        // page the pager already holds (getItem would build a new one), committed at once by finishUpdate.
        mAdapter.startUpdate(mPager);
        ViewPagerFragment fragment = (ViewPagerFragment) mAdapter.instantiateItem(mPager, index);
        mAdapter.finishUpdate(mPager);
        return fragment;
    }

    public interface ViewPagerFragment {
        void onViewPagerFragmentIdle();

        void onViewPagerFragmentScrollAway();

        void onViewPagerFragmentSelected();

        void onViewPagerFragmentDeselected();
    }
}
