/*
 * Lazily created singleton that configures _JsonUtil for journeys. It supplies the local path
 * journey.json by default, no web source or form type, a refresh flag that is always true, and
 * Gson parsing into Base.
 */
package us.ixbebex.util.journey.util;

import android.content.Context;

import us.ixbebex.util._JsonUtil;
import us.ixbebex.util.journey.model.journey.Base;

public class JourneyJsonUtil extends _JsonUtil<Base> {
    private static JourneyJsonUtil _journeyJsonUtil;
    private String mLocalJsonPath;

    private JourneyJsonUtil() {
        mLocalJsonPath = "journey.json";
    }

    public static JourneyJsonUtil getInstance() {
        if (_journeyJsonUtil == null) {
            _journeyJsonUtil = new JourneyJsonUtil();
        }
        return _journeyJsonUtil;
    }

    @Override
    protected String getLocalJsonPath() {
        return mLocalJsonPath;
    }

    /**
     * The singleton is shared, so a new path applies to every caller's later loads.
     */
    public void setLocalJsonPath(String localJsonPath) {
        mLocalJsonPath = localJsonPath;
    }

    @Override
    protected String loadJsonFromWeb(Context context) {
        return null;
    }

    @Override
    protected String getFormType() {
        return null;
    }

    @Override
    protected boolean needsRefresh() {
        return true;
    }

    @Override
    protected Base parseJson(String json) {
        // Gson returns null for null input, so callers of this method must allow a null Base.
        return JourneyGsonUtil.getGson().fromJson(json, Base.class);
    }

    @Override
    protected void onJsonLoaded(Base resultObject) {
        // nothing happens
    }
}
