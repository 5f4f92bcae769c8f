/*
 * Groups the abstract RelativeLayout base that debug overlay views, such as RectangleDrawView,
 * extend.
 */
package com.galvidex.textfree.call.util;

import android.content.Context;
import android.widget.RelativeLayout;

public abstract class AbstractDebugComponent {

	public static abstract class OverlayView extends RelativeLayout {

		public OverlayView(Context context) {
			super(context);
		}
	}
}
