/*
 * Tests the widget-form machinery inside a live Robolectric activity. Before each test, a JSON
 * list of 21 widgets is parsed with Gson and built into a vertical layout by the app's widget
 * utility. Its processor callback records every widget by name and routes each action widget's
 * actions into a log, where each entry is action, value and result action joined by '|'. Tests
 * then drive the built views, read and write answers through the input-widget interface, and
 * compare the log. Most steps call idle() between a view event and reading its effect, because
 * several widgets update from the main looper.
 */
package us.ixbebex.util.widget;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.webkit.WebView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import us.ixbebex.selmenex.rule.common.CurrentIncident;
import us.ixbebex.util.journey.model.journey.JourneyAppProperties;
import us.ixbebex.util.journey.util.WidgetUtil;
import us.ixbebex.util.widget.model.WidgetModel;
import us.ixbebex.util.widget.model.properties.TextProperties;
import us.ixbebex.util.widget.model.properties._WidgetPropertiesModel;
import us.ixbebex.util.widget.widget.TextWidget;
import us.ixbebex.util.widget.widget.TextWidgetBuilder;
import us.ixbebex.util.widget.widget.VideoPlayerTileWidgetView;
import us.ixbebex.util.widget.widget._Widget;
import us.ixbebex.util.widget.widget.behavior._ActionWidget;
import us.ixbebex.util.widget.widget.behavior._GroupWidget;
import us.ixbebex.util.widget.widget.behavior._InputWidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A form built from JSON by the app's own widget builders (the app's start registers its
 * own) shows each widget type, takes input, gives and takes its answer, fires its action.
 */
@RunWith(RobolectricTestRunner.class)
public class WidgetFormTest {
    /**
     * Three choices shared by the choice list and the dropdown. Picking one logs that choice's own
     * action, e.g. position 1 logs a_force|force|null, even though the dropdown also names a
     * defaultAction, picked, which never reaches the log in these tests.
     */
    private static final String CHOICES = "'choices':[{'value':'stop','text':'Stopped','action':'a_stop'},"
            + "{'value':'force','text':'Force used','action':'a_force'},{'value':'other','text':'Other','action':'a_other'}]";
    /**
     * Single quotes keep the JSON readable inside Java, and the replace turns every one into a
     * double quote, so no text in the form can hold an apostrophe. There are 21 top-level widgets;
     * children of group, scroller and align_last_to_bottom sit inside their parent's view.
     */
    private static final String FORM = ("["
            + "{'type':'text','widgetProperties':{'name':'text','text':'<b>Hello</b>'}},"
            + "{'type':'button','widgetProperties':{'name':'button','text':'Send','defaultAction':'finish','resultAction':'done'}},"
            + "{'type':'checkbox','appProperties':{'meta_key':'searched'},'widgetProperties':{'name':'checkbox','defaultAction':'checked'}},"
            + "{'type':'choice_list','widgetProperties':{'name':'choice_list'," + CHOICES + "}},"
            + "{'type':'dropdown','widgetProperties':{'name':'dropdown','defaultAction':'picked'," + CHOICES + "}},"
            + "{'type':'yesno','widgetProperties':{'name':'yesno','choices':[{'value':'y','text':'Yes','action':'a_yes'},{'value':'n','text':'No','action':'a_no'}]}},"
            + "{'type':'yesno_radio','widgetProperties':{'name':'yesno_radio','resultAction':'r_radio','choices':[{'value':'y','text':'Yes','action':'a_ryes'},{'value':'n','text':'Never','action':'a_rno'}]}},"
            + "{'type':'edit_text','appProperties':{'meta_key':'remark'},'widgetProperties':{'name':'edit_text','inputType':'number','defaultAction':'entered'}},"
            + "{'type':'labeled_textbox','widgetProperties':{'name':'labeled_textbox','numLines':4}},"
            + "{'type':'multiline_textbox','widgetProperties':{'name':'multiline_textbox'}},"
            + "{'type':'date_picker','widgetProperties':{'name':'date_picker'}},"
            + "{'type':'time_picker','widgetProperties':{'name':'time_picker'}},"
            + "{'type':'date_time_picker','widgetProperties':{'name':'date_time_picker','showSetAction':true,'resultAction':'r'}},"
            + "{'type':'date_time_picker_popup','widgetProperties':{'name':'date_time_picker_popup','showSetAction':true}},"
            + "{'type':'signature','widgetProperties':{'name':'signature','defaultAction':'signed'}},"
            + "{'type':'browser','widgetProperties':{'name':'browser','url':'http://localhost/page','enableJavaScript':true}},"
            + "{'type':'video','widgetProperties':{'name':'video','url':'http://localhost/v.mp4','caption':'A clip'}},"
            + "{'type':'set_location_map','widgetProperties':{'name':'set_location_map'}},"
            + "{'type':'group','widgetProperties':{'name':'group','widgets':[{'type':'edit_text','appProperties':{'meta_key':'note'},'widgetProperties':{'name':'in_group'}}]}},"
            + "{'type':'scroller','widgetProperties':{'name':'scroller','widgets':[{'type':'text','widgetProperties':{'text':'x'}}]}},"
            + "{'type':'align_last_to_bottom','widgetProperties':{'name':'align_last_to_bottom','widgets':["
            + "{'type':'text','widgetProperties':{'text':'top'}},{'type':'button','widgetProperties':{'name':'bottom','text':'Go'}}]}}"
            + "]").replace('\'', '"');

    /**
     * Each entry is action|value|resultAction; string concatenation turns a missing part into the
     * text null, so an absent result action reads as ...|null.
     */
    private final List<String> mActions = new ArrayList<>();
    /**
     * Keyed by widget name, nested children included; unnamed children all map to the null key, so
     * only the last of them stays reachable.
     */
    private final Map<String, _Widget> mWidgets = new HashMap<>();
    /**
     * Kept so that a test can pause and resume the activity.
     */
    private ActivityController<FragmentActivity> mController;
    private FragmentActivity mActivity;
    private LinearLayout mRoot;
    /**
     * Kept so that a test can build more widgets into the same root through the same processor,
     * which records them here as well.
     */
    private BuildWidgetInfo<JourneyAppProperties> mInfo;

    @Before
    public void buildForm() {
        // setup() takes the activity through create, start and resume, so the root is attached to
        // a window once it is set as content.
        mActivity = (mController = Robolectric.buildActivity(FragmentActivity.class).setup()).get();
        mRoot = new LinearLayout(mActivity);
        mRoot.setOrientation(LinearLayout.VERTICAL);
        mActivity.setContentView(mRoot);

        // The anonymous TypeToken subclass keeps the element type, so Gson builds WidgetModel
        // objects rather than plain maps.
        List<WidgetModel> models = new Gson().fromJson(FORM, new TypeToken<List<WidgetModel>>() { }.getType());
        // Building passes each widget, nested ones included, to the processor below, so mWidgets
        // is complete before any test starts.
        WidgetUtil.getInstance().buildAndAddWidgets(models, mRoot, mInfo = new BuildWidgetInfo<>(JourneyAppProperties.class, 8, mActivity,
                mActivity.getSupportFragmentManager(), new _WidgetUtil.WidgetProcessor<JourneyAppProperties>() {
            @Override
            public void processWidget(_Widget<JourneyAppProperties, ? extends _WidgetPropertiesModel, ? extends View> widget,
                                      ViewGroup parentView, JourneyAppProperties appProperties, _WidgetPropertiesModel widgetProperties) {
                mWidgets.put(widgetProperties.getName(), widget);
                // Only action widgets get a performer; the others, such as text, are recorded but
                // never log anything.
                if (widget instanceof _ActionWidget) {
                    ((_ActionWidget) widget).setupActionPerformer(new _ActionWidget.ActionPerformer() {
                        @Override public void doAction(String action, String value, String resultAction) {
                            mActions.add(action + "|" + value + "|" + resultAction);
                        }
                    });
                }
            }
        }));
    }

    @Test
    public void everyTypeShows() {
        idle();
        // 21 widget views plus 20 spaces between them gives 21 * 2 - 1 = 41 children of the root;
        // nested children are not counted, since they sit inside their group's view.
        assertEquals("21 widgets and the spaces between them", 21 * 2 - 1, mRoot.getChildCount());
        for (Map.Entry<String, _Widget> entry : mWidgets.entrySet()) {
            View view = entry.getValue().getView();
            // The key is the assertion message, so a failure names the widget that is hidden or
            // detached.
            assertTrue(entry.getKey(), view.isAttachedToWindow() && view.isShown());
        }
        // The <b> markup is rendered rather than shown, so the text reads Hello.
        assertEquals("Hello", ((TextView) view("text")).getText().toString());
        // numLines sets the edit text's minimum line count.
        assertEquals(4, ((EditText) view("labeled_textbox")).getMinLines());
        // With no numLines given, the multiline box has 3 minimum lines.
        assertEquals(3, ((EditText) view("multiline_textbox")).getMinLines());
        // The radio's no button takes its label from the second choice, Never, rather than a fixed
        // No.
        assertEquals("Never", ((TextView) view("yesno_radio").findViewById(R.id.widget_yes_no_radio_no)).getText().toString());
        assertEquals("searched", mWidgets.get("checkbox").getAppProperties().getMetaKey());
        assertEquals("http://localhost/page", shadowOf((WebView) view("browser")).getLastLoadedUrl());
        assertTrue(((WebView) view("browser")).getSettings().getJavaScriptEnabled());
        assertEquals("A clip", ((TextView) view("video").findViewById(R.id.widget_videoplayer_caption)).getText().toString());
        // The grouped edit text's view is a direct child of the group's view.
        assertEquals(mWidgets.get("in_group").getView().getParent(), view("group"));
        assertEquals(1, ((_GroupWidget) mWidgets.get("scroller")).getWidgets().size());
        // The last child of align_last_to_bottom, the button named bottom, is placed inside that
        // widget's bottom container.
        assertEquals(view("bottom").getParent(), view("align_last_to_bottom").findViewById(R.id.widget_align_last_to_bottom_bottom));
    }

    @Test
    public void inputGivesAnswerAndFiresAction() {
        idle();
        ((Button) view("button")).performClick();
        ((CheckBox) view("checkbox")).performClick();
        // By now the button has logged finish|null|done and the checkbox checked|true|null, the
        // first two log entries.
        assertEquals("true", input("checkbox").getValueAsString());

        ViewGroup recycler = (ViewGroup) view("choice_list");
        // One row per entry in CHOICES.
        assertEquals(3, recycler.getChildCount());
        recycler.getChildAt(1).performClick();
        assertEquals("force", input("choice_list").getValueAsString());

        // With nothing picked, the dropdown's answer is Java null, unlike the yes/no radio below,
        // whose unanswered value is the string null.
        assertNull(input("dropdown").getValueAsString());
        ((Spinner) view("dropdown")).setSelection(2);
        // The spinner's selection reaches the widget through the main looper, so idle() runs
        // before the read; the log gains a_other|other|null.
        idle();
        assertEquals("other", input("dropdown").getValueAsString());

        view("yesno").findViewById(R.id.widget_yesno_no).performClick();
        idle();
        // The no button gives the string false.
        assertEquals("false", input("yesno").getValueAsString());

        assertEquals("null", input("yesno_radio").getValueAsString());
        view("yesno_radio").findViewById(R.id.widget_yes_no_radio_no).performClick();
        // The radio logs its choice's action together with the widget's result action:
        // a_rno|false|r_radio.
        assertEquals("false", input("yesno_radio").getValueAsString());

        EditText editText = (EditText) view("edit_text");
        editText.setText("1234");
        // Pressing Done through onEditorAction is what logs entered|1234|null.
        editText.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals("1234", input("edit_text").getValueAsString());

        view("date_time_picker").findViewById(R.id.widget_date_time_set).performClick();
        // The set button stores a time in milliseconds as the answer and logs setDateTime with
        // result action r.
        String dateTime = input("date_time_picker").getValueAsString();

        View ink = view("signature").findViewById(R.id.signature_inkview);
        // Feeds a down, move and up stroke to the ink view; obtain takes down time, event time,
        // action, x, y and meta state.
        ink.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        ink.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 60, 40, 0));
        ink.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 90, 80, 0));
        // The answer is the path of a written file, so a non-empty file there shows the stroke was
        // saved.
        assertTrue(new File(input("signature").getValueAsString()).length() > 0);
        assertTrue(view("signature").findViewById(R.id.signature_imageView).isShown());
        // Removing the newest entry takes the signature's line out of the log, so the final order
        // check sees only the other widgets.
        assertEquals("signed|" + input("signature").getValueAsString() + "|null", mActions.remove(mActions.size() - 1));

        view("set_location_map").findViewById(R.id.button_set_location).performClick();
        // the map picker starts where the incident is, else at the app's own place
        assertEquals(CurrentIncident.getInstance().getLatitudeWithFallback() + "," + CurrentIncident.getInstance().getLongitudeWithFallback(),
                input("set_location_map").getValueAsString());

        // Index 4 is the entry after the button, checkbox, choice list and dropdown.
        assertEquals("a_no|false|null", mActions.remove(4)); // yesno shows its answer after the click, its action at once
        // the date-time value carries the milliseconds of the moment it is read: compare whole seconds
        String[] set = mActions.remove(mActions.size() - 1).split("\\|");
        assertEquals(java.util.Arrays.asList("setDateTime", "r"), java.util.Arrays.asList(set[0], set[2]));
        // For example, 1500000000123 and 1500000000456 both divide down to 1500000000.
        assertEquals(Long.parseLong(dateTime) / 1000, Long.parseLong(set[1]) / 1000);
        // What remains is in click order; the location picker adds nothing to the log.
        assertEquals(java.util.Arrays.asList("finish|null|done", "checked|true|null", "a_force|force|null",
                "a_other|other|null", "a_rno|false|r_radio", "entered|1234|null"), mActions);
    }

    @Test
    public void valueFromStringComesBack() {
        // the map picker takes a value before its map exists, as a resumed journey gives it
        input("set_location_map").setValueFromString("40.5,-73.25");
        // Idling only after the value is set lets the map come up afterwards; the loop below
        // checks that the value survived.
        idle();

        Map<String, String> values = new HashMap<>();
        values.put("checkbox", "true");
        values.put("choice_list", "stop");
        values.put("dropdown", "force");
        values.put("yesno", "true");
        values.put("yesno_radio", "true");
        values.put("edit_text", "42");
        values.put("time_picker", "09:45");
        values.put("date_time_picker_popup", "1500000000000");
        values.put("set_location_map", "40.5,-73.25");
        // The entries are independent, so HashMap's arbitrary order does not matter. Each value
        // must come back exactly as given, e.g. 09:45 from the time picker and 1500000000000 from
        // the popup picker.
        for (Map.Entry<String, String> entry : values.entrySet()) {
            // The location was given before idling, so here it is only read back.
            if (!entry.getKey().equals("set_location_map")) {
                input(entry.getKey()).setValueFromString(entry.getValue());
            }
            assertEquals(entry.getKey(), entry.getValue(), input(entry.getKey()).getValueAsString());
        }
        // pickers keep the day and the minute
        Calendar given = Calendar.getInstance();
        // set() leaves the milliseconds taken from getInstance() in place, so given carries the
        // current milliseconds; this is why the date-time check compares whole seconds.
        given.set(2017, Calendar.JULY, 14, 2, 40, 0);
        input("date_picker").setValueFromString(String.valueOf(given.getTimeInMillis()));
        input("date_time_picker").setValueFromString(String.valueOf(given.getTimeInMillis()));
        // The date picker is checked only for the same day of the year and the same year, not the
        // time of day.
        Calendar date = calendar(input("date_picker").getValueAsString());
        assertEquals(given.get(Calendar.DAY_OF_YEAR), date.get(Calendar.DAY_OF_YEAR));
        assertEquals(given.get(Calendar.YEAR), date.get(Calendar.YEAR));
        assertEquals(given.getTimeInMillis() / 1000, Long.parseLong(input("date_time_picker").getValueAsString()) / 1000);
    }

    @Test
    public void unansweredAndUnloadedHoldUp() {
        // Runs the pending fragment transactions without idling the main looper, so the press
        // below comes before the map has loaded.
        mActivity.getSupportFragmentManager().executePendingTransactions();
        view("set_location_map").findViewById(R.id.button_set_location).performClick(); // the map has not loaded yet
        // With no pick and no stroke, both answers are Java null.
        assertNull(input("dropdown").getValueAsString());
        assertNull(input("signature").getValueAsString());
        for (String yesNo : new String[]{"yesno", "yesno_radio"}) {
            input(yesNo).setValueFromString("null"); // an unanswered page comes back
            assertEquals("null", input(yesNo).getValueAsString());
        }
        // Disabling the widget must disable both its set button and its date field.
        input("date_time_picker").setEnabled(false);
        assertTrue(!view("date_time_picker").findViewById(R.id.widget_date_time_set).isEnabled()
                && !view("date_time_picker").findViewById(R.id.widget_date_time_date).isEnabled());

        // a yes/no with no choices, and a bottom group whose first child's builder gives nothing
        TextWidgetBuilder<JourneyAppProperties> none = new TextWidgetBuilder<JourneyAppProperties>() {
            // This builder claims the type none, and its buildWidget always returns null.
            @Override public String getType() { return "none"; }
            @Override public TextWidget<JourneyAppProperties> buildWidget(JourneyAppProperties a, TextProperties p, View v,
                                                                        BuildWidgetInfo<JourneyAppProperties> i) { return null; }
        };
        // A new utility made with only that builder builds into the same root through mInfo, so
        // its widgets reach mWidgets and mActions; the empty braces make an anonymous subclass.
        new _WidgetUtil<JourneyAppProperties>(Collections.singletonList(none)) { }.buildAndAddWidgets(new Gson().<List<WidgetModel>>fromJson(
                ("[{'type':'yesno','widgetProperties':{'name':'bare'}},{'type':'align_last_to_bottom','widgetProperties':{'widgets':["
                + "{'type':'none','widgetProperties':{}},{'type':'text','widgetProperties':{'text':'x'}}]}}]").replace('\'', '"'),
                new TypeToken<List<WidgetModel>>() { }.getType()), mRoot, mInfo);
        // The yes/no named bare has been built and recorded, which view() asserts before the
        // click.
        view("bare").findViewById(R.id.widget_yesno_yes).performClick();
        // With no choices, the yes click logs no action and no result action, only the value true;
        // it is the first entry because nothing else in this test logs.
        assertEquals("null|true|null", mActions.get(0));
    }

    @Test
    public void mapPickerGoesToTheDevice() {
        // Grants fine location to the app before any location is read.
        shadowOf(mActivity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(41.5);
        here.setLongitude(-71.25);
        // 41.5 and -71.25 are exact in binary, so the lat,lng answer prints them as written.
        shadowOf((LocationManager) mActivity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        idle();
        view("set_location_map").findViewById(R.id.button_set_location).performClick();
        assertEquals("41.5,-71.25", input("set_location_map").getValueAsString());
        // paused and resumed, it reads the device's place again
        here.setLatitude(42.5);
        // The same Location object, now at 42.5, is simulated again as the newest fix.
        shadowOf((LocationManager) mActivity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        // After pause, resume and idle, pressing the button must give the new place, 42.5,-71.25.
        mController.pause().resume();
        idle();
        view("set_location_map").findViewById(R.id.button_set_location).performClick();
        assertEquals("42.5,-71.25", input("set_location_map").getValueAsString());
    }

    @Test
    public void audioPlaysWhenItsViewComesBack() {
        // Every MediaPlayer created from here on emulates how a device reacts to calls made in the
        // wrong state.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE));
        // Registers the URL with a 1000 ms duration and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://localhost/a.mp3"), new ShadowMediaPlayer.MediaInfo(1000, 0));
        VideoPlayerTileWidgetView audio = new VideoPlayerTileWidgetView(View.inflate(mActivity, R.layout.widget_videoplayer, null));
        audio.initialize("http://localhost/a.mp3", null, null, false, false, null);
        mRoot.addView(audio);
        idle();
        mRoot.removeView(audio); // as a scrolling list does
        mRoot.addView(audio);
        idle();
        // The player must still start after its view was detached and attached again.
        audio.setPlaying(true);
        assertTrue(audio.isPlaying());
    }

    /**
     * Turns a millisecond string into a Calendar in the default zone, for the day and year checks.
     */
    private static Calendar calendar(String millis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(Long.parseLong(millis));
        return calendar;
    }

    /**
     * Fails, with the name as the message, when no widget was recorded under that name, before
     * reading its view.
     */
    private View view(String name) {
        assertNotNull(name, mWidgets.get(name));
        return mWidgets.get(name).getView();
    }

    /**
     * A plain cast: a widget that takes no input throws ClassCastException, and a name never
     * recorded gives null.
     */
    private _InputWidget input(String name) {
        return (_InputWidget) mWidgets.get(name);
    }

    /**
     * Advances the main looper by three seconds, running every task posted or falling due within
     * that span.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
    }
}
