/*
 * Shows the choices from ChoiceProperties as a vertical RecyclerView list and treats the selected
 * choice's value as the widget's String value. The inner adapter owns the selection. A tap while
 * enabled selects the tapped choice, redraws the rows and forwards the widget action, the chosen
 * value and the result action. Those go through a relay that calls whatever performer
 * setupActionPerformer has stored. The row layout id comes from the builder, and each row's view
 * holder finds its text view in that layout.
 */
package us.ixbebex.util.widget.widget;

import android.graphics.Typeface;
import android.support.annotation.LayoutRes;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import us.ixbebex.util.widget.R;
import us.ixbebex.util.widget.model.properties.ChoiceProperties;
import us.ixbebex.util.widget.model.properties._AppPropertiesModel;
import us.ixbebex.util.widget.widget.behavior._ActionWidget;
import us.ixbebex.util.widget.widget.behavior._ChoiceInputWidget;

/*
 * Widget that presents a list of choices
 */
public class ChoiceListWidget<T extends _AppPropertiesModel>
  extends _ChoiceInputWidget<T, View, String>{
  private final String TAG = ChoiceListWidget.class.getSimpleName();
  /**
   * Stays null until setupActionPerformer is called; the relay drops taps made before that.
   */
  private ActionPerformer mActionPerformer;
  private ChoiceAdapter mAdapter;

  public ChoiceListWidget(T appProperties, ChoiceProperties widgetProperties, View view,
          @LayoutRes int choiceItemLayoutResId){
    super(appProperties, widgetProperties, view);

    // The widget view must contain a RecyclerView with this id.
    RecyclerView vRecycler = (RecyclerView)getView().findViewById(R.id.widget_choice_list_recycler);
    vRecycler.setLayoutManager(new LinearLayoutManager(vRecycler.getContext(), LinearLayoutManager
            .VERTICAL, false));
    // The adapter gets a relay rather than the performer itself, so the performer can be set or
    // replaced after construction.
    mAdapter = new ChoiceAdapter(this, choiceItemLayoutResId, new ActionPerformer(){
      @Override
      public void doAction(String action, String value, String resultAction){
        if(mActionPerformer != null){
          mActionPerformer.doAction(action, value, resultAction);
        }
      }
    });
    vRecycler.setAdapter(mAdapter);
  }

  @Override protected void notifyChoicesChanged(){
    // Rebinds every row against the current choices list.
    mAdapter.notifyDataSetChanged();
  }

  @Override public void setupActionPerformer(ActionPerformer actionPerformer){
    mActionPerformer = actionPerformer;
  }

  @Override public String getValue(){
    // Null when nothing is selected.
    return mAdapter.getChoice() == null ? null : mAdapter.getChoice().getValue();
  }

  @Override public String getValueAsString(){
    return getValue();
  }

  @Override public void setValue(String value){
    // Selects the first choice whose value equals the argument; with no match the selection is
    // cleared.
    mAdapter.setChoice(value);
  }

  @Override
  public void setValueFromString(String value){
    setValue(value);
  }

  @Override public String getSelectedAction(){
    // Expects a current selection and returns that choice's action.
    return mAdapter.getChoice().getAction();
  }

  @Override public String getResultAction(){
    return getWidgetProperties().getResultAction();
  }

  @Override public void setEnabled(boolean enabled){
    // This only gates tap handling in the adapter; the rows keep their look.
    mAdapter.setEnabled(enabled);
  }

  private static class ChoiceViewHolder extends RecyclerView.ViewHolder{
    private View vItemView;
    private TextView vText;
    private View topSeparator;
    private View bottomSeparator;


    private ChoiceViewHolder(View itemView){
      super(itemView);

      vItemView = itemView;
      vText = (TextView)itemView.findViewById(R.id.widget_choice_list_item_text);
    }

    private View getItemView(){
      return vItemView;
    }

    private TextView getText(){
      return vText;
    }
  }

  /**
   * Holds the selection as one of the widget's Choice objects. Rows are built from the widget's
   * current choices list at bind time.
   */
  private static class ChoiceAdapter<T extends _AppPropertiesModel>
    extends RecyclerView.Adapter<ChoiceViewHolder>{

    private @LayoutRes int mChoiceItemLayoutResId;
    private ChoiceListWidget<T> mChoiceListWidget;
    private ChoiceProperties.Choice mChoice;
    private _ActionWidget.ActionPerformer mActionPerformer;
    private boolean mEnabled;

    ChoiceAdapter(ChoiceListWidget<T> choiceListWidget,
        @LayoutRes int choiceItemLayoutResId, _ActionWidget.ActionPerformer actionPerformer){
      mChoiceListWidget = choiceListWidget;
      mChoiceItemLayoutResId = choiceItemLayoutResId;
      mActionPerformer = actionPerformer;
      mEnabled = true;
    }

    @Override
    public ChoiceViewHolder onCreateViewHolder(ViewGroup parent, int viewType){
      View rootView = LayoutInflater.from(parent.getContext())
          .inflate(mChoiceItemLayoutResId, parent, false);
      // The listener is attached once per created row. It reads the Choice from the row's tag,
      // which onBindViewHolder resets on every bind, so a recycled row reports the choice it
      // currently shows.
      rootView.setOnClickListener(new View.OnClickListener(){
        @Override
        public void onClick(View view){
          if(mEnabled) {
            ChoiceProperties.Choice choice = (ChoiceProperties.Choice) view.getTag();
            // Selection is changed before the action runs, so the performer sees the new value.
            setChoice(choice.getValue());
            mActionPerformer.doAction(mChoiceListWidget.getAction(), mChoice.getValue(),
                    mChoiceListWidget.getResultAction());
          }
        }
      });
      return new ChoiceViewHolder(rootView);
    }

    @Override
    public void onBindViewHolder(ChoiceViewHolder holder, int position){
      ChoiceProperties.Choice choice = mChoiceListWidget.getChoices().get(position);
      holder.getItemView().setTag(choice);
      holder.getText().setText(choice.getText());
      // Compared by identity: a row shows as selected only if mChoice is the same object as in the
      // current choices list. After the list is replaced with new objects, no row is highlighted.
      boolean isSelected = (choice == mChoice);
      holder.getText().setPressed(isSelected);
      // The selected row is shown pressed and bold, and every other row is reset to normal, which
      // clears leftover styling on recycled rows.
      holder.getText().setTypeface(null, isSelected ? Typeface.BOLD : Typeface.NORMAL);
    }

    @Override
    public int getItemCount(){
      return mChoiceListWidget.getChoices().size();
    }

    private ChoiceProperties.Choice getChoice(){
      return mChoice;
    }

    /**
     * A null-safe string match on value. With values "a" and "b", setChoice("b") selects the
     * second choice and setChoice("z") leaves nothing selected; with duplicate values the first
     * one wins.
     */
    private void setChoice(String choice){
      mChoice = null;
      for(ChoiceProperties.Choice choiceObj : mChoiceListWidget.getChoices()){
        if(TextUtils.equals(choiceObj.getValue(), choice)){
          mChoice = choiceObj;
          break;
        }
      }
      // Redraws all rows so the old highlight is removed and the new one is applied.
      notifyDataSetChanged();
    }
    public void setEnabled(boolean enabled){
      mEnabled = enabled;
    }
  }
}
