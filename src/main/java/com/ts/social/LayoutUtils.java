/*
 * Builds layout parameters from a fixed width and height pair and sets them on a view. Each enum
 * constant holds one pair of MATCH_PARENT or WRAP_CONTENT values. The caller picks the apply
 * method whose LayoutParams class matches the view's parent, because a parent container expects
 * params of its own type.
 */
package com.ts.social;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;

/**
 * Sets a view's width and height as LayoutParams of the type its parent takes.
 */
public class LayoutUtils {

	/**
	 * Each name gives width first, then height: WidthFill_HeightWrap is MATCH_PARENT wide and
	 * WRAP_CONTENT tall.
	 */
	public enum Layout {
		WidthFill_HeightWrap(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT),
		WidthWrap_HeightWrap(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT),
		WidthFill_HeightFill(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

		private final int width;
		private final int height;

		Layout(int width, int height) {
			this.width = width;
			this.height = height;
		}

		public void applyLinearLayoutParams(View view) {
			view.setLayoutParams(new LinearLayout.LayoutParams(width, height));
		}

		public void applyViewGroupParams(View view) {
			view.setLayoutParams(new ViewGroup.LayoutParams(width, height));
		}

		public void applyTableRowParams(View view) {
			view.setLayoutParams(new TableRow.LayoutParams(width, height));
		}

		public void applyTableLayoutParams(View view) {
			view.setLayoutParams(new TableLayout.LayoutParams(width, height));
		}
	}
}
