/*
 * Holds containers both in list order and in an id index. updateContainers rebuilds both views
 * together so they always describe the same set.
 */
package us.ixbebex.util.journey.store;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import us.ixbebex.util.journey.model.journey.Container;

public class ContainerStore {
    private List<Container> mContainers;
    private Map<String, Container> mContainersById;

    public ContainerStore(List<Container> containers) {
        updateContainers(containers);
    }

    public void updateContainers(List<Container> containers) {
        // Copies the list so later changes to the caller's list do not affect the store. With
        // duplicate ids the list keeps both containers but the map keeps only the last one.
        mContainers = new ArrayList<>(containers);
        mContainersById = new HashMap<>();
        for (Container container : containers) {
            mContainersById.put(container.getId(), container);
        }
    }

    public List<Container> getAllContainers() {
        // Returns a copy, so callers cannot reorder or edit the store's list.
        return new ArrayList<>(mContainers);
    }

    public Container getContainer(String id) {
        // Returns null for an unknown or null id.
        return mContainersById.get(id);
    }
}
