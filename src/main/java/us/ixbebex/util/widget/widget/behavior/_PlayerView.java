/*
 * Widget view for media playback that passes every constructor through to _WidgetView. Subclasses
 * report and control the playing state.
 */
package us.ixbebex.util.widget.widget.behavior;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import us.ixbebex.util.widget.widget._WidgetView;

public abstract class _PlayerView extends _WidgetView {
	public _PlayerView(View inflatedView) {
		super(inflatedView);
	}

	public _PlayerView(Context context) {
		super(context);
	}

	public _PlayerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public _PlayerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * This variant uses the framework constructor with defStyleRes, so it is only usable on API 21
	 * and above.
	 */
	@TargetApi(21)
	public _PlayerView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	public abstract boolean isPlaying();
	public abstract void setPlaying(boolean isPlaying);
}
