/*
 * An EditText whose isValidInput marks an empty field with an error and returns false; whitespace
 * alone counts as input.
 */
package com.dalbeto.app.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class CustomEditText extends EditText {

	public CustomEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public boolean isValidInput() {
		if (getText().length() == 0) {
			setError("This field is required");
			return false;
		}
		return true;
	}
}
