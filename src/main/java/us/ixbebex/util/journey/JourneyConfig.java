/*
 * Process-wide journey settings held in a lazily created singleton. It records which fragment
 * renders nodes and which JSON utility reads journeys, and it holds mutable lists of action and
 * condition handlers that callers register into directly. The defaults are DefaultNodeFragment and
 * JourneyJsonUtil's instance, and the setters replace them for every later reader.
 */
package us.ixbebex.util.journey;

import java.util.ArrayList;
import java.util.List;

import us.ixbebex.util._JsonUtil;
import us.ixbebex.util.journey.fragment.DefaultNodeFragment;
import us.ixbebex.util.journey.fragment._NodeFragment;
import us.ixbebex.util.journey.util.JourneyJsonUtil;

/**
 * This class is responsible for the following configurations:
 *
 * 1. creating the actual node fragment android fragment
 * 2. providing the json util used for journeys
 *
 */
public class JourneyConfig {

    static public final String LOCAL_JSON_FILE = "journey.json";
    private static JourneyConfig _journeyConfig;
    private NodeFragmentInstantiator mNodeFragmentInstantiator;
    private _JsonUtil journeyJsonUtil;
    private List<ActionHandler> mActionHandlers;
    private List<ConditionHandler> mConditionHandlers;

    /**
     * Created on the first call; every later call returns that same instance, so settings persist
     * for the life of the process.
     */
    public static JourneyConfig getInstance(){
        if(_journeyConfig == null){
            _journeyConfig = new JourneyConfig();
        }
        return _journeyConfig;
    }

    private JourneyConfig(){

        // The default produces a DefaultNodeFragment until setNodeFragmentInstantiator replaces
        // it.
        mNodeFragmentInstantiator = new NodeFragmentInstantiator(){
            @Override
            public _NodeFragment newNodeFragment() {
                return new DefaultNodeFragment();
            }
        };

        mActionHandlers = new ArrayList<>();
        mConditionHandlers = new ArrayList<>();

        journeyJsonUtil = JourneyJsonUtil.getInstance();
    }

    public void setNodeFragmentInstantiator(NodeFragmentInstantiator nodeFragmentInstantiator){
        mNodeFragmentInstantiator = nodeFragmentInstantiator;
    }

    public NodeFragmentInstantiator getNodeFragmentInstantiator(){
        return mNodeFragmentInstantiator;
    }

    public _JsonUtil getJourneyJsonUtil(){
        return journeyJsonUtil;
    }

    public void setJourneyJsonUtil(_JsonUtil journeyJsonUtil){
        this.journeyJsonUtil = journeyJsonUtil;
    }

    /**
     * Returns the live list, so callers register handlers by adding to it.
     */
    public List<ActionHandler> getActionHandlers(){
        return mActionHandlers;
    }

    public List<ConditionHandler> getConditionHandlers(){
        return mConditionHandlers;
    }

    public interface NodeFragmentInstantiator {
        _NodeFragment newNodeFragment();
    }

    public interface ActionHandler {
        boolean handle(String key, String value, _NodeFragment nodeFragment);
    }

    public interface ConditionHandler {
        boolean handle(String condition, String key, _NodeFragment nodeFragment);
    }

}
