/*
 * TextView that always reports itself focused, so marquee text keeps scrolling even when the view
 * does not hold focus.
 */
package su.dorrilia.media.myView;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 始终视为获得焦点，使跑马灯一直滚动
 */
public class AlwaysMarqueeTextView extends TextView {

	public AlwaysMarqueeTextView(Context context) {
		super(context);
	}

	public AlwaysMarqueeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AlwaysMarqueeTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean isFocused() {
		// Only the focus query is overridden; focus changes and key handling are left to TextView.
		return true;
	}
}
