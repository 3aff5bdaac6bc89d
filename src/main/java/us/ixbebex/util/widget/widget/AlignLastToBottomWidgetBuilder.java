/*
 * Builds a group widget whose layout has a top and a bottom container, and places the last child
 * models in the bottom container. buildWidgets finds both containers and asks the widget util to
 * build and attach each list of models to its own container. It joins the built widgets in model
 * order and wraps them in a GroupWidget through buildWidget. The type name is the
 * align_last_to_bottom enum constant, and the properties are read as GroupProperties.
 */
package us.ixbebex.util.widget.widget;

import android.support.annotation.IdRes;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import us.ixbebex.util.widget.BuildWidgetInfo;
import us.ixbebex.util.widget.R;
import us.ixbebex.util.widget.enums.WidgetType;
import us.ixbebex.util.widget.model.WidgetModel;
import us.ixbebex.util.widget.model.properties.GroupProperties;
import us.ixbebex.util.widget.model.properties._AppPropertiesModel;
import us.ixbebex.util.widget.model.properties._WidgetPropertiesModel;

/*
 * align_last_to_bottom: Align the last widget in a collection of widgets
 * to the bottom of the view
 */
public class AlignLastToBottomWidgetBuilder<T extends _AppPropertiesModel>
    extends _GroupWidgetBuilder<T, GroupProperties, GroupWidget<T>>{

  public AlignLastToBottomWidgetBuilder(){
    super(R.layout.widget_align_last_to_bottom);
  }

  @Override public String getType(){
    return WidgetType.align_last_to_bottom.name();
  }

  @Override public Class<GroupProperties> getWidgetPropertiesClass(){
    return GroupProperties.class;
  }

  /**
   * Names the top container; buildWidgets looks it up inside root with this id.
   */
  @Override @IdRes protected int getGroupLayoutId(){
    return R.id.widget_align_last_to_bottom_top;
  }

  @Override protected _Widget<T, ? extends _WidgetPropertiesModel, ? extends View> buildWidget(T appProperties, GroupProperties widgetProperties, ViewGroup root, List<_Widget<T, ? extends _WidgetPropertiesModel, ? extends View>> widgets){
    return new GroupWidget<T>(appProperties, widgetProperties, root, widgets);
  }

  @Override
  public _Widget<T, ? extends _WidgetPropertiesModel, ? extends View>
  buildWidgets(T appProperties, GroupProperties widgetProperties,
      ViewGroup root,
      BuildWidgetInfo<T> buildWidgetInfo){

    ViewGroup topLayout = (ViewGroup)root.findViewById(getGroupLayoutId());
    ViewGroup bottomLayout = (ViewGroup)root.findViewById(R.id.widget_align_last_to_bottom_bottom);

    // By default every model goes to the top container and the bottom list stays empty.
    List<WidgetModel> topModels = widgetProperties.getWidgets();
    List<WidgetModel> bottomModels = new ArrayList<>();

    int offset = widgetProperties.getOffset();
    // The split happens only with two or more models: the last offset models go to the bottom. For
    // example, 5 models with offset 1 give indices 0 to 3 on top and index 4 at the bottom. With 0
    // or 1 models the offset is ignored and everything stays on top.
    if(widgetProperties.getWidgets().size() > 1) {
      topModels = widgetProperties.getWidgets().subList(0,widgetProperties.getWidgets().size() - offset);
      bottomModels = widgetProperties.getWidgets().subList(widgetProperties.getWidgets().size() - offset, widgetProperties.getWidgets().size());
    }
    // The raw cast retypes the built list so that bottom widgets can be appended to it. Top
    // widgets come first, so the combined order matches the order of the models.
    List<_Widget<T,? extends _WidgetPropertiesModel,? extends View>> widgets
        = (List<_Widget<T,? extends _WidgetPropertiesModel,? extends View>>)(List)buildWidgetInfo.getWidgetUtil().buildAndAddWidgets
            (topModels, topLayout, buildWidgetInfo);
    widgets.addAll(buildWidgetInfo.getWidgetUtil().buildAndAddWidgets
        (bottomModels, bottomLayout, buildWidgetInfo));

    // Logs at debug level the measured heights of the first two widgets in the combined list, when
    // both exist.
    if(widgets.size() > 1 && widgets.get(0) != null && widgets.get(1) != null) {
      Log.d("test-00", "top height : " + widgets.get(0).getView().getMeasuredHeight());
      Log.d("test-00", "bottom height : " + widgets.get(1).getView().getMeasuredHeight());
    }

    return buildWidget(appProperties, widgetProperties, root, widgets);
  }
}
