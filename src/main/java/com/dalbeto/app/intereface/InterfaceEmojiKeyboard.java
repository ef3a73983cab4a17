/*
 * Declares the callbacks an implementer receives for emoji keyboard input: spanned text, space and
 * backspace presses, an id, key events, bitmaps (optionally with a page index) and an input
 * background image.
 */
package com.dalbeto.app.intereface;

import android.graphics.Bitmap;
import android.text.Spanned;
import android.view.KeyEvent;

public interface InterfaceEmojiKeyboard
{
	public abstract void emojiKeyboard(Spanned input);
	
	public abstract void emojiKeyboardSpacePressed(Object input);
	
	public abstract void emojiKeyboardBackspacePressed(Object input);
	
	public abstract void emojiKeyboard(int id);
	
	public abstract void emojiKeyboard(KeyEvent e);

	public abstract void emojiKeyboard(Bitmap smiley);
	
	public abstract void emojiKeyboard(int pageIndex, Bitmap smiley);

	public abstract void setInputBackground(Bitmap image);
}
