/*
 * Lazily created singleton that gives _WidgetUtil a button builder using layout widget_button and
 * a checkbox builder with no layout set, both typed to JourneyAppProperties.
 */
package us.ixbebex.util.journey.util;

import java.util.Arrays;
import java.util.List;

import us.ixbebex.util.journey.R;
import us.ixbebex.util.journey.model.journey.JourneyAppProperties;
import us.ixbebex.util.widget._WidgetUtil;
import us.ixbebex.util.widget.widget.ButtonWidgetBuilder;
import us.ixbebex.util.widget.widget.CheckBoxWidgetBuilder;
import us.ixbebex.util.widget.widget._WidgetBuilder;

public class WidgetUtil extends _WidgetUtil<JourneyAppProperties> {
  private static WidgetUtil _widgetUtil;

  private WidgetUtil() {
    // The raw List cast lets the _WidgetBuilder array pass as the superclass's generic list
    // parameter, at the cost of an unchecked conversion.
    super((List) Arrays.asList(new _WidgetBuilder[]{
      new ButtonWidgetBuilder<JourneyAppProperties>().with(R.layout.widget_button),
      new CheckBoxWidgetBuilder<JourneyAppProperties>()
    }));
  }

  public static WidgetUtil getInstance() {
    if (_widgetUtil == null) {
      _widgetUtil = new WidgetUtil();
    }
    return _widgetUtil;
  }
}
