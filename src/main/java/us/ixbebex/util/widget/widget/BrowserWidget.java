/*
 * Wraps a WebView with its browser properties and reports it as not scrollable;
 * BrowserWidgetBuilder creates it after loading the page.
 */
package us.ixbebex.util.widget.widget;

import android.webkit.WebView;

import us.ixbebex.util.widget.model.properties.BrowserProperties;
import us.ixbebex.util.widget.model.properties._AppPropertiesModel;

public class BrowserWidget<T extends _AppPropertiesModel>
    extends _Widget<T, BrowserProperties, WebView>{

  public BrowserWidget(T appProperties, BrowserProperties widgetProperties, WebView view){
    super(appProperties, widgetProperties, view);
  }

  @Override public boolean isScrollable(){
    return false;
  }
}
