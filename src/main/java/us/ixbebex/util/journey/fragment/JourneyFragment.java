package us.ixbebex.util.journey.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import us.ixbebex.util.ViewUtil;
import us.ixbebex.util._JsonUtil;
import us.ixbebex.util.journey.JourneyConfig;
import us.ixbebex.util.journey.R;
import us.ixbebex.util.journey.adapter.JourneyFragmentPagerAdapter;
import us.ixbebex.util.journey.adapter.JourneyProgressAdapter;
import us.ixbebex.util.journey.model.answer.PathItem;
import us.ixbebex.util.journey.model.answer.Session;
import us.ixbebex.util.journey.model.journey.Base;
import us.ixbebex.util.journey.model.journey.Container;
import us.ixbebex.util.journey.model.journey.Journey;
import us.ixbebex.util.journey.model.journey.Section;
import us.ixbebex.util.journey.model.journey.enums.JourneyUndoType;
import us.ixbebex.util.journey.store.ContainerStore;
import us.ixbebex.util.journey.util.JourneyGsonUtil;
import us.ixbebex.util.journey.util.SessionUtil;

/**
 * Runs one journey (a survey of journey.json, by id) page by page; each page is a container. It
 * starts on the first container; an action that names a container makes it the next page, and
 * "next" without an action goes on to the next container marked "include" (all but those set
 * false). The answers of each page left forward are kept as a {@link PathItem} of a
 * {@link Session}; the end of the path (or the "finish" action) returns them with RESULT_OK.
 */
public class JourneyFragment extends Fragment {
    private static final String TAG = JourneyFragment.class.getSimpleName();

    public enum Extras {
        journeyId,
        storeSession,
        passedInValue,
        resultAction,
        session,
        toolbarLayout,
        toolbarTitleId,
        titleFont,
        subtitleFont
    }

    /**
     * The result: pathItems is an ArrayList of Bundles, each with the page's date (millis) and its
     * answers (a Bundle of meta_key -> value).
     */
    public enum Result {
        pathItems;

        public enum PathItem {
            date,
            answers
        }
    }

    /**
     * Actions that are not container ids.
     */
    public enum Action {
        back,
        finish
    }

    private Journey mJourney;
    private ContainerStore mContainerStore;
    private JourneyFragmentPagerAdapter mPagerAdapter;
    private JourneyProgressAdapter mProgressAdapter;
    private Session mSession;
    private ViewGroup vToolbarContainer;
    private View vToolbar;
    private RecyclerView vProgress;
    private ViewPager vPager;
    private View vBack;
    private View vNext;

    /**
     * Resumes a session (or starts one when it is null); the session is kept.
     */
    public static Bundle newArguments(int journeyId, Session session) {
        return newArguments(journeyId, true, null, null, session);
    }

    public static Bundle newArguments(Integer journeyId, Session session, String passedInValue, String resultAction) {
        return newArguments(journeyId, true, passedInValue, resultAction, session);
    }

    public static Bundle newArguments(Integer journeyId, boolean storeSession, String passedInValue, String resultAction) {
        return newArguments(journeyId, storeSession, passedInValue, resultAction, null);
    }

    public static Bundle newArguments(Integer journeyId, boolean storeSession, String passedInValue, String resultAction, Session session) {
        Bundle bundle = new Bundle();
        bundle.putInt(Extras.journeyId.name(), journeyId);
        bundle.putBoolean(Extras.storeSession.name(), storeSession);
        bundle.putString(Extras.passedInValue.name(), passedInValue);
        bundle.putString(Extras.resultAction.name(), resultAction);
        if (session != null) {
            bundle.putString(Extras.session.name(), JourneyGsonUtil.getGson().toJson(session));
        }
        return bundle;
    }

    /**
     * Sets the toolbar layout (and the id of its title view) and the title / subtitle fonts (asset
     * paths, or null) of the journey screen. The bundle is either the fragment's arguments or the
     * extras of an intent made by JourneyActivity.newIntent: those hold the arguments as their
     * "args" bundle, which a copy of the extras shares.
     */
    public static void setCustomAppearance(@LayoutRes int toolbarLayout, @IdRes int toolbarTitleId, String titleFont,
                                           String subtitleFont, Bundle bundle) {
        Bundle args = bundle.getBundle("args") != null ? bundle.getBundle("args") : bundle;
        args.putInt(Extras.toolbarLayout.name(), toolbarLayout);
        args.putInt(Extras.toolbarTitleId.name(), toolbarTitleId);
        args.putString(Extras.titleFont.name(), titleFont);
        args.putString(Extras.subtitleFont.name(), subtitleFont);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String session = getArguments().getString(Extras.session.name());
        mSession = session != null ? JourneyGsonUtil.getGson().fromJson(session, Session.class) : new Session();
        if (mSession.getDate() == null) {
            mSession.setDate(new Date());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_journey, container, false);
        vToolbarContainer = (ViewGroup) view.findViewById(R.id.journey_toolbar_container);
        vProgress = (RecyclerView) view.findViewById(R.id.journey_progress);
        vPager = (ViewPager) view.findViewById(R.id.journey_pager);
        vBack = view.findViewById(R.id.journey_back);
        vNext = view.findViewById(R.id.journey_next);
        return view;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        JourneyConfig.getInstance().getJourneyJsonUtil().getJsonUi(view, null, true, new _JsonUtil.JsonUiCallback<Base>() {
            @Override
            public void onSuccess(Base base) {
                Journey journey = base.getJourneysMap().get(getArguments().getInt(Extras.journeyId.name()));
                if (journey == null || !isAdded()) {
                    Log.w(TAG, "no journey " + getArguments().getInt(Extras.journeyId.name()));
                    return;
                }
                setupJourney(journey);
            }
        });
    }

    private void setupJourney(Journey journey) {
        mJourney = journey;
        mContainerStore = new ContainerStore(journey.getContainers());
        setupToolbar();

        // a resumed session opens on the last of its pages
        List<String> containerIds = new ArrayList<>();
        for (PathItem pathItem : mSession.getPathItems()) {
            containerIds.add(pathItem.getContainerId());
        }
        if (containerIds.isEmpty()) {
            containerIds.add(journey.getContainers().get(0).getId());
        }

        mPagerAdapter = new JourneyFragmentPagerAdapter(getChildFragmentManager(), mContainerStore);
        mPagerAdapter.initialize(containerIds);
        vPager.setAdapter(mPagerAdapter);
        vPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                onPageShown();
            }
        });

        mProgressAdapter = new JourneyProgressAdapter(Color.DKGRAY);
        vProgress.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        vProgress.setAdapter(mProgressAdapter);
        vProgress.setVisibility(journey.getShowNavigation() ? View.VISIBLE : View.GONE);

        vBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                back();
            }
        });
        vNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                _NodeFragment node = getCurrentNode();
                String action = getCurrentContainer().getAction();
                if (action == null) {
                    goForward(node);
                } else {
                    performAction(action, null, null, node);
                }
            }
        });

        vPager.setCurrentItem(Math.max(0, mSession.getPathItems().size() - 1), false);
        onPageShown();
        saveSession();
    }

    private void setupToolbar() {
        int toolbarLayout = getArguments().getInt(Extras.toolbarLayout.name());
        vToolbar = toolbarLayout != 0
                ? LayoutInflater.from(getContext()).inflate(toolbarLayout, vToolbarContainer, false)
                : new Toolbar(getContext());
        vToolbarContainer.addView(vToolbar);
        View title = toolbarLayout != 0 ? vToolbar.findViewById(getArguments().getInt(Extras.toolbarTitleId.name())) : null;
        if (title instanceof TextView) {
            ((TextView) title).setText(mJourney.getCaption());
            String titleFont = getArguments().getString(Extras.titleFont.name());
            if (titleFont != null) {
                ViewUtil.setFontForView(title, titleFont);
            }
        } else if (vToolbar instanceof Toolbar) {
            ((Toolbar) vToolbar).setTitle(mJourney.getCaption());
        }
    }

    /**
     * Shows the page's section (when the section is shown) as the toolbar's subtitle, in the
     * subtitle font.
     */
    private void showSection(Container container) {
        if (!(vToolbar instanceof Toolbar) || mJourney.getSections() == null) {
            return;
        }
        String caption = null;
        for (Section section : mJourney.getSections()) {
            if (container.getSectionId() != null && section.getId() == container.getSectionId() && section.getShow()) {
                caption = section.getCaption();
            }
        }
        Toolbar toolbar = (Toolbar) vToolbar;
        toolbar.setSubtitle(caption);
        String subtitleFont = getArguments().getString(Extras.subtitleFont.name());
        for (int i = 0; caption != null && subtitleFont != null && i < toolbar.getChildCount(); i++) {
            View child = toolbar.getChildAt(i);
            if (child instanceof TextView && caption.contentEquals(((TextView) child).getText())) {
                ViewUtil.setFontForView(child, subtitleFont);
            }
        }
    }

    private List<String> getIncludedAfter(String containerId) {
        List<String> result = new ArrayList<>();
        boolean after = false;
        for (Container container : mJourney.getContainers()) {
            if (after && (container.getInclude() == null || container.getInclude())) {
                result.add(container.getId());
            }
            after |= container.getId().equals(containerId);
        }
        return result;
    }

    private void onPageShown() {
        int index = vPager.getCurrentItem();
        Container container = getCurrentContainer();
        boolean showBack = container.getShowBack() != null ? container.getShowBack() : mJourney.getUseNavigation();
        boolean showNext = container.getShowNext() != null ? container.getShowNext() : mJourney.getUseNavigation();
        vBack.setVisibility(showBack && index > 0 ? View.VISIBLE : View.GONE);
        vNext.setVisibility(showNext ? View.VISIBLE : View.GONE);
        // a dot for each page of the path, and for each included container still ahead of it
        String lastId = mPagerAdapter.getContainerIdAt(mPagerAdapter.getCount() - 1);
        mProgressAdapter.setItemCount(mPagerAdapter.getCount() + getIncludedAfter(lastId).size());
        mProgressAdapter.setCurrentItem(index);
        mProgressAdapter.notifyDataSetChanged();
        showSection(container);
    }

    private Container getCurrentContainer() {
        return mContainerStore.getContainer(mPagerAdapter.getContainerIdAt(vPager.getCurrentItem()));
    }

    public ContainerStore getContainerStore() {
        return mContainerStore;
    }

    public _NodeFragment getCurrentNode() {
        return mPagerAdapter == null ? null : mPagerAdapter.getItemIfAlreadyExists(vPager.getCurrentItem());
    }

    public String getBackPressLocation() {
        return mJourney == null ? null : mJourney.getBackPressLocation();
    }

    /**
     * The answers kept for the page at index, if that page shows the same container.
     */
    public Map<String, String> getAnswers(int index, String containerId) {
        List<PathItem> pathItems = mSession.getPathItems();
        if (index < pathItems.size() && pathItems.get(index).getContainerId().equals(containerId)) {
            return pathItems.get(index).getAnswers();
        }
        return null;
    }

    /**
     * Performs a widget's (or the next button's) action: the JourneyConfig handlers may take it
     * first; "back" goes back, "finish" ends the journey, a container id moves to that page.
     */
    public void performAction(String action, String value, String resultAction, _NodeFragment nodeFragment) {
        for (JourneyConfig.ActionHandler handler : JourneyConfig.getInstance().getActionHandlers()) {
            if (handler.handle(action, value, nodeFragment)) {
                return;
            }
        }
        if (action == null || mJourney == null) {
            return;
        }
        if (action.equals(Action.back.name())) {
            back();
        } else if (action.equals(Action.finish.name())) {
            record(nodeFragment);
            finish();
        } else if (mContainerStore.getContainer(action) != null) {
            record(nodeFragment);
            goTo(nodeFragment, action);
        } else {
            Log.w(TAG, "unknown action " + action);
        }
    }

    /**
     * Moves to the next page of the path, else to the next included container, else finishes.
     */
    private void goForward(_NodeFragment nodeFragment) {
        record(nodeFragment);
        int index = nodeFragment.getIndex();
        List<String> included = getIncludedAfter(nodeFragment.getContainerId());
        if (index + 1 < mPagerAdapter.getCount()) {
            goTo(nodeFragment, mPagerAdapter.getContainerIdAt(index + 1));
        } else if (!included.isEmpty()) {
            goTo(nodeFragment, included.get(0));
        } else {
            finish();
        }
    }

    /**
     * Makes the container the page after the node's; when another page stood there, the path
     * after the node is dropped first.
     */
    private void goTo(_NodeFragment nodeFragment, String containerId) {
        int index = nodeFragment.getIndex();
        if (index + 1 >= mPagerAdapter.getCount() || !containerId.equals(mPagerAdapter.getContainerIdAt(index + 1))) {
            mPagerAdapter.removeContainersAfter(index);
            mPagerAdapter.addContainer(containerId);
            mPagerAdapter.notifyDataSetChanged();
        }
        vPager.setCurrentItem(index + 1);
        onPageShown();
    }

    /**
     * Goes back a page, undoing the answers of the page gone back to; with undoType "all" the
     * journey starts again and every answer is undone. On the first page the journey is left.
     */
    public void back() {
        int index = vPager.getCurrentItem();
        if (index == 0) {
            getActivity().finish();
            return;
        }
        List<PathItem> pathItems = mSession.getPathItems();
        boolean undoAll = JourneyUndoType.all.name().equals(mJourney.getUndoType());
        int keep = undoAll ? 0 : index - 1;
        while (pathItems.size() > keep) {
            pathItems.remove(pathItems.size() - 1);
        }
        saveSession();
        vPager.setCurrentItem(keep);
        if (undoAll) {
            for (int i = 0; i < mPagerAdapter.getCount(); i++) {
                _NodeFragment node = mPagerAdapter.getItemIfAlreadyExists(i);
                if (node != null && node.getView() != null) {
                    node.rebuild();
                }
            }
        }
        onPageShown();
    }

    /**
     * Keeps the answers of a page as the path item at its index; later ones are dropped.
     */
    private void record(_NodeFragment nodeFragment) {
        List<PathItem> pathItems = mSession.getPathItems();
        while (pathItems.size() > nodeFragment.getIndex()) {
            pathItems.remove(pathItems.size() - 1);
        }
        PathItem pathItem = new PathItem();
        pathItem.setContainerId(nodeFragment.getContainerId());
        pathItem.setDate(new Date());
        pathItem.setAnswers(nodeFragment.getAnswers());
        pathItems.add(pathItem);
        saveSession();
    }

    private void saveSession() {
        if (getArguments().getBoolean(Extras.storeSession.name())) {
            SessionUtil.save(mSession, getContext());
        }
    }

    private void finish() {
        ArrayList<Bundle> pathItems = new ArrayList<>();
        for (PathItem pathItem : mSession.getPathItems()) {
            Bundle answers = new Bundle();
            for (Map.Entry<String, String> answer : pathItem.getAnswers().entrySet()) {
                answers.putString(answer.getKey(), answer.getValue());
            }
            Bundle bundle = new Bundle();
            bundle.putLong(Result.PathItem.date.name(), pathItem.getDate().getTime());
            bundle.putBundle(Result.PathItem.answers.name(), answers);
            pathItems.add(bundle);
        }
        Intent data = new Intent();
        data.putParcelableArrayListExtra(Result.pathItems.name(), pathItems);
        getActivity().setResult(Activity.RESULT_OK, data);
        getActivity().finish();
    }
}
