/*
 * An ImageSpan built from a drawable, with the vertical alignment passed through unchanged.
 */
package com.mirefen.emoji;

import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

public class DrawableSpan extends ImageSpan {

	public DrawableSpan(Drawable drawable, int verticalAlignment) {
		super(drawable, verticalAlignment);
	}
}
