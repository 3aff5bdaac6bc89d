package us.ixbebex.util.widget.enums;

/**
 * The widget types of the JSON form. A WidgetModel's "type" must equal one of these names.
 */
public enum WidgetType {
    align_last_to_bottom,
    browser,
    button,
    checkbox,
    choice_list,
    date_picker,
    date_time_picker,
    date_time_picker_popup,
    dropdown,
    edit_text,
    group,
    labeled_textbox,
    multiline_textbox,
    scroller,
    set_location_map,
    signature,
    text,
    time_picker,
    video,
    yesno,
    yesno_radio
}
