/*
 * Keeps an ordered list of container ids as the pages of a view pager and gives each page a
 * _NodeFragment built from the container held in the ContainerStore. Callers reshape the list with
 * initialize, addContainer, updateContainer and removeContainersAfter, and getItemPosition then
 * tells the pager which live fragments still match it. instantiateItem and destroyItem keep
 * mFragments in step with the fragments the pager currently holds, so getItemIfAlreadyExists and
 * getNodePosition only see attached pages. A fragment whose page falls at or beyond the current
 * count is removed from its FragmentManager rather than only detached.
 */
package us.ixbebex.util.journey.adapter;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.util.SparseArray;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import us.ixbebex.util.journey.fragment._NodeFragment;
import us.ixbebex.util.journey.model.journey.Container;
import us.ixbebex.util.journey.store.ContainerStore;

public class JourneyFragmentPagerAdapter extends FragmentPagerAdapter
{
    private ContainerStore mContainerStore;
    /**
     * List of ids of containers to render, in page order.
     */
    private ArrayList<String> mContainers;
    /**
     * Maps page position to live fragment. It is filled in instantiateItem and cleared in
     * destroyItem, so it is empty until the pager has built pages.
     */
    private SparseArray<_NodeFragment> mFragments;

    public JourneyFragmentPagerAdapter(FragmentManager fm, ContainerStore containerStore)
    {
        super(fm);
        mContainerStore = containerStore;
        mContainers = new ArrayList<>();
        mFragments = new SparseArray<>();
    }

    @Override
    public int getCount()
    {
        return mContainers.size();
    }

    public void initialize(List<String> containers)
    {
        mContainers.clear();
        mContainers.addAll(containers);
    }

    public int indexOf(String containerId)
    {
        return mContainers.indexOf(containerId);
    }

    public void removeContainersAfter(int index)
    {
        // Keeps entries 0 to index. With five ids and index 1, the ids at 2, 3 and 4 are removed
        // one at a time from position 2, leaving two. An index of -1 empties the list.
        while (mContainers.size() > index + 1)
            mContainers.remove(index + 1);
    }

    public void addContainer(String containerId)
    {
        mContainers.add(containerId);
    }

    public String getContainerIdAt(int index)
    {
        return mContainers.get(index);
    }

    public void updateContainer(int index, String newContainerId)
    {
        // Inserting and then removing the entry that follows replaces the id at index in place.
        // Index must name an existing entry, because the remove at index + 1 depends on it.
        mContainers.add(index, newContainerId);
        mContainers.remove(index + 1);
    }

    @Override
    public _NodeFragment getItem(int position)
    {
        // The cache is checked first, but a fragment built here is not stored. It enters
        // mFragments only when the superclass calls instantiateItem.
        _NodeFragment fragment = mFragments.get(position);
        if (fragment == null)
            fragment = _NodeFragment
                    .newInstance(mContainerStore.getContainer(mContainers.get(position)), position);
        return fragment;
    }

    public _NodeFragment getItemIfAlreadyExists(int position)
    {
        return mFragments.get(position);
    }

    public int getNodePosition(_NodeFragment nodeFragment)
    {
        // SparseArray compares values by reference. The matching slot is turned back into its page
        // position, or -1 when the fragment is not attached.
        int index = mFragments.indexOfValue(nodeFragment);
        return index != -1 ? mFragments.keyAt(index) : -1;
    }

    /**
     * Get the index of the container, in the collection of all containers in the journey.
     *
     * @param position index, in the live list of this adapter, for the item to be rendered/cached
     */
    @Override
    public long getItemId(int position)
    {
        Container container = mContainerStore.getContainer(mContainers.get(position));
        // FragmentPagerAdapter names its fragments from this id, so a container keeps the same id,
        // and gets its fragment back, wherever it sits in the live list. A container missing from
        // the store's full list gives -1.
        return mContainerStore.getAllContainers().indexOf(container);
    }

    @Override
    public int getItemPosition(Object object)
    {
        if (object instanceof _NodeFragment)
        {
            _NodeFragment nodeFragment = (_NodeFragment) object;
            // A fragment is kept only when its container id is still listed and either that id is
            // non-null or the fragment's index is the last one. Anything else returns
            // POSITION_NONE, so the pager destroys and recreates that page.
            return mContainers.indexOf(nodeFragment.getContainerId()) != -1 &&
                   (nodeFragment.getContainerId() != null
                    || nodeFragment.getIndex() == mContainers.size() - 1)
                   ? POSITION_UNCHANGED : POSITION_NONE;
        }
        else return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position)
    {
        Object object = super.instantiateItem(container, position);
        // The cast relies on every page being a _NodeFragment, as getItem returns.
        mFragments.put(position, (_NodeFragment) object);
        return object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object)
    {
        super.destroyItem(container, position, object);
        mFragments.remove(position);
        // After the list has been shortened, a page at or past the new count will not come back.
        // Removing it from the FragmentManager discards it instead of leaving the detached
        // fragment the superclass keeps.
        if (position >= getCount())
        {
            FragmentManager manager = ((_NodeFragment) object).getFragmentManager();
            FragmentTransaction trans = manager.beginTransaction();
            trans.remove((_NodeFragment) object);
            trans.commit();
        }
    }
}
