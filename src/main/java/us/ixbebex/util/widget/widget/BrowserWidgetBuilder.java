/*
 * Turns the inflated browser layout into a BrowserWidget. buildWidget treats the inflated view as
 * a BrowserWidgetView, sets JavaScript on or off from the properties, starts loading the
 * configured URL, and wraps the view.
 */
package us.ixbebex.util.widget.widget;

import android.view.View;

import us.ixbebex.util.widget.BuildWidgetInfo;
import us.ixbebex.util.widget.R;
import us.ixbebex.util.widget.enums.WidgetType;
import us.ixbebex.util.widget.model.properties.BrowserProperties;
import us.ixbebex.util.widget.model.properties._AppPropertiesModel;

/*
 * browser: Presents a Web page
 */
public class BrowserWidgetBuilder<T extends _AppPropertiesModel>
    extends _ViewWidgetBuilder<T, BrowserProperties, BrowserWidget<T>>{

  public BrowserWidgetBuilder(){
    super(R.layout.widget_browser);
  }

  @Override public String getType(){
    return WidgetType.browser.name();
  }

  @Override public Class<BrowserProperties> getWidgetPropertiesClass(){
    return BrowserProperties.class;
  }

  @Override
  public _Widget<T, BrowserProperties, ? extends View>
  buildWidget(T appProperties, BrowserProperties widgetProperties,
      View view,
      BuildWidgetInfo<T> buildWidgetInfo){
    // The root of the browser layout must be a BrowserWidgetView, or this cast throws.
    BrowserWidgetView webView = (BrowserWidgetView)view;

    // The JavaScript setting is applied before the load starts, so the first page load uses it.
    webView.setJavaScriptEnabled(widgetProperties.getEnableJavaScript());
    webView.loadUrl(widgetProperties.getUrl());
    return new BrowserWidget<T>(appProperties, widgetProperties, webView);
  }

}
