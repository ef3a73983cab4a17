/*
 * Hosts the editing surface: a text field where inline emoji spans and soft key events land, a
 * PhotoSortrView layer for movable images, a background photo and a hidden watermark, all in one
 * container that onShare renders to a PNG and offers through a share chooser. As the
 * InterfaceEmojiKeyboard it receives what FragmentEmojiKeyboard emits: cover numbers, spans,
 * bitmaps and key events. The static coverNum, shared with that keyboard, keeps the chosen pack
 * across fragment instances; onResume replays it, and -1 means none yet, so the system keyboard
 * opens. setInputViewHeight sizes the container and derives maxLines, the limit resetInputField
 * enforces by deleting characters.
 */
package com.mirefen.emoji;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalbeto.app.adapter.EmoticonsGridAdapter;
import com.dalbeto.app.intereface.EmojiPack;
import com.dalbeto.app.intereface.InterfaceEmojiKeyboard;
import com.dalbeto.app.intereface.InterfaceInputViewAnimation;
import com.dalbeto.app.photo.PhotoIntentFragment;
import com.dalbeto.app.sticker.PhotoSortrView;
import com.dalbeto.app.utils.DalbeToUtils;
import com.dalbeto.app.utils.ObservableScrollView;
import com.dalbeto.app.utils.ScrollViewListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FragmentInputView extends Fragment implements InterfaceEmojiKeyboard, ScrollViewListener {

	EditText etEmojiInputField;
	FragmentEmojiKeyboard emojiKeyboard = null;
	RelativeLayout layoutHeader;
	RelativeLayout layoutContainer;
	TextView tvWaterMark;
	ImageView ivBackground;
	/**
	 * Shared with FragmentEmojiKeyboard; set by emojiKeyboard(int) and the share button, read
	 * there to highlight a cover and choose a pack.
	 */
	public static int coverNum = -1;
	Button btnShare, btnMenu, btnOverlay;
	InterfaceInputViewAnimation interfaceInputView;
	PhotoSortrView layoutWordUp;

	/**
	 * Line limit for the field; 0 until setInputViewHeight computes it, and kept across instances
	 * because it is static.
	 */
	private static int maxLines = 0;

	/**
	 * Used when the framework recreates the fragment; interfaceInputView then stays null, which
	 * the menu button checks before opening the menu.
	 */
	public FragmentInputView() {
	}

	public FragmentInputView(InterfaceInputViewAnimation interfaceInputview) {
		this.interfaceInputView = interfaceInputview;
	}

	public void setEmojiKeyboard(FragmentEmojiKeyboard keyboard) {
		this.emojiKeyboard = keyboard;
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_inputview, container, false);
		layoutHeader = (RelativeLayout) view.findViewById(R.id.layoutHeader);
		layoutContainer = (RelativeLayout) view.findViewById(R.id.layoutInputContainer);
		layoutWordUp = (PhotoSortrView) view.findViewById(R.id.layoutWordUp);
		((ObservableScrollView) view.findViewById(R.id.scrollInput)).setScrollViewListener(this);
		tvWaterMark = (TextView) view.findViewById(R.id.tvWaterMark);
		// INVISIBLE keeps the watermark's space in the layout; onShare shows it only while
		// capturing.
		tvWaterMark.setVisibility(View.INVISIBLE);
		ivBackground = (ImageView) view.findViewById(R.id.ivBackground);
		ivBackground.setVisibility(View.GONE);
		btnOverlay = (Button) view.findViewById(R.id.btnOverlay);
		btnOverlay.setVisibility(View.GONE);
		btnOverlay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The overlay is visible only while the menu is open, and a tap on it closes the
				// menu.
				if (MainActivity.isMenuView) {
					btnOverlay.setVisibility(View.GONE);
					hideMenu();
				}
			}
		});
		btnMenu = (Button) view.findViewById(R.id.btnMenu);
		btnMenu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (interfaceInputView != null && !MainActivity.isMenuView)
					showMenu();
			}
		});
		btnShare = (Button) view.findViewById(R.id.btnShare);
		btnShare.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {

				// Nothing is shared unless the field has text or the overlay holds at least one
				// image.
				if (etEmojiInputField.getText().length() > 0 || layoutWordUp.getCount() != 0) {
					// Leaving the system keyboard pack closes that keyboard before the capture;
					// setEmojiKeyboard calls back into emojiKeyboard(int) with the new number.
					if (coverNum == EmojiPack.KEYBOARD_INDEX && emojiKeyboard != null) {
						coverNum = EmojiPack.FIRST_INDEX;
						emojiKeyboard.setEmojiKeyboard(coverNum);
					}
					if (!DalbeToUtils.isPaidVersion)
						((MainActivity) getActivity()).showAdLayoutContainer();
					else
						onShare();

				}
			}
		});

		etEmojiInputField = (EditText) view.findViewById(R.id.etEmojiInputField);
		// Returning true consumes every touch, so the field's own touch handling, such as placing
		// the cursor, never runs; a touch only closes an open menu.
		View.OnTouchListener touchListener = new View.OnTouchListener() {
			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				if (MainActivity.isMenuView)
					hideMenu();
				return true;
			}
		};
		etEmojiInputField.setOnTouchListener(touchListener);
		if (coverNum == -1) {
			enableInputField();
			showKeyboard();
		}

		// Text size in pixels equals the emoticon width, the same unit setInputViewHeight uses to
		// count lines; the 0.8 multiplier packs lines tighter.
		etEmojiInputField.setTextSize(TypedValue.COMPLEX_UNIT_PX, EmoticonsGridAdapter.emoticonWidth);
		etEmojiInputField.setLineSpacing(0, 0.8f);
		Log.i("jordan", etEmojiInputField.getLineHeight() + ":" + etEmojiInputField.getLineSpacingExtra() + ":" + etEmojiInputField.getLineSpacingMultiplier());
		System.out.println(EmoticonsGridAdapter.emoticonWidth + ":" + etEmojiInputField.getLineHeight() + ":" + etEmojiInputField.getLineSpacingExtra() + ":" + etEmojiInputField.getLineSpacingMultiplier());

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// -1 leaves the field as onCreateView set it; KEYBOARD_INDEX reopens the system keyboard
		// and any other number keeps it closed.
		if (coverNum != -1) {
			emojiKeyboard(coverNum);
			enableInputField();
			if (coverNum == EmojiPack.KEYBOARD_INDEX)
				showKeyboard();
			else
				hideKeyboard();
		}
	}

	@Override
	public void onPause() {
		disableInputField();
		super.onPause();
	}

	public void onShare() {

		final Intent s_i = new Intent(Intent.ACTION_SEND);
		s_i.setType("image/*");
		s_i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
		s_i.putExtra(Intent.EXTRA_SUBJECT, "DalbeTo");

		// Selection marks are cleared, the cursor is hidden and the watermark shown before the
		// capture, then the watermark is hidden again, so only the image carries it.
		layoutWordUp.unSelectAllObject();
		etEmojiInputField.setCursorVisible(false);
		tvWaterMark.setVisibility(View.VISIBLE);
		int w = layoutContainer.getWidth();
		// The capture is as tall as the taller of field and overlay, e.g. 900 and 1200 px give
		// 1200, and as wide as the container.
		int h = Math.max(etEmojiInputField.getHeight(), layoutWordUp.getHeight());
		Bitmap emoji = getBitmapFromView(layoutContainer, h, w);
		tvWaterMark.setVisibility(View.INVISIBLE);
		disableInputField();
		File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);

		if (!dir.exists()) {
			dir.mkdirs();
		}
		File file = null;
		try {
			// createTempFile picks a unique name in the public Pictures folder; that file is
			// deleted and then written again under the same name through the stream.
			file = File.createTempFile("temp", ".png", dir);
		} catch (IOException e) {
			e.printStackTrace();
		}

		if (file != null) {
			if (file.exists()) {
				file.delete();
			}

			try {

				FileOutputStream fOut = new FileOutputStream(file);
				emoji.compress(Bitmap.CompressFormat.PNG, 100, fOut);
				fOut.flush();
				fOut.close();
				final Uri uri = Uri.fromFile(file);
				s_i.putExtra(Intent.EXTRA_STREAM, uri);
				startActivity(Intent.createChooser(s_i, "Share DalbeTo!"));
				hideKeyboard();

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Draws onto a white bitmap of the given size (height before width in the arguments), then the
	 * view's background and the view; anything beyond that size is cut off and uncovered area
	 * stays white.
	 */
	public Bitmap getBitmapFromView(View view, int totalHeight, int totalWidth) {
		Bitmap returnedBitmap = Bitmap.createBitmap(totalWidth, totalHeight, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(returnedBitmap);
		Drawable bgDrawable = view.getBackground();
		canvas.drawColor(Color.WHITE);
		if (bgDrawable != null) {
			bgDrawable.draw(canvas);
		}

		view.draw(canvas);
		return returnedBitmap;
	}

	public EditText getEmojiInputField() {
		return this.etEmojiInputField;
	}

	@SuppressLint("NewApi")
	public void setInputViewHeight(int height) {
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) layoutContainer.getLayoutParams();
		// Room left after the header and one cover row, e.g. 1800 - 150 - 120 = 1530 when the
		// cover width is 120.
		int contentHeight = (height - layoutHeader.getHeight()) - EmojiPack.CoverWidth;
		// Limits change only when this room grows past the current container height; a smaller
		// height still resizes the container but keeps maxLines and the stored image size.
		if (contentHeight > params.height) {
			etEmojiInputField.setMaxHeight(contentHeight);
			float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 32, getResources().getDisplayMetrics());
			// E.g. 1000 px with 32 dp as 64 px and emoticon width 96: (1000 - 64) / 96 = 9.75, cut
			// to 9 lines.
			maxLines = (int) ((contentHeight - px) / EmoticonsGridAdapter.emoticonWidth);
			maxHeight = contentHeight;
			PhotoIntentFragment.imageWidth = layoutContainer.getWidth();
			PhotoIntentFragment.imageHeight = contentHeight;
		}
		params.height = contentHeight;
		layoutContainer.setLayoutParams(params);
	}

	/**
	 * The system keyboard is hidden only in its own pack; the field is disabled and the overlay
	 * shown so the next tap closes the menu.
	 */
	private void showMenu() {

		if (coverNum == EmojiPack.KEYBOARD_INDEX) {
			hideKeyboard();
		}
		interfaceInputView.onClickMenuButton();
		disableInputField();
		btnOverlay.setVisibility(View.VISIBLE);
	}

	public void hideMenu() {
		interfaceInputView.onClickInputView();
		enableInputField();

		if (coverNum == EmojiPack.KEYBOARD_INDEX)
			showKeyboard();
		btnOverlay.setVisibility(View.GONE);
	}

	private void enableInputField() {
		etEmojiInputField.setFocusable(true);
		etEmojiInputField.setFocusableInTouchMode(true);
		etEmojiInputField.setClickable(true);
		etEmojiInputField.setCursorVisible(true);
		// Focus is requested only after the field has been made focusable.
		etEmojiInputField.requestFocus();
	}

	private void disableInputField() {
		etEmojiInputField.setFocusable(false);
		etEmojiInputField.setFocusableInTouchMode(false);
		etEmojiInputField.setClickable(false);
	}

	public void showKeyboard() {
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(etEmojiInputField, 0);
	}

	public void hideKeyboard() {
		Activity activity = getActivity();
		// Copes with a detached fragment, where getActivity() returns null.
		if (activity != null) {
			InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(etEmojiInputField.getWindowToken(), 0);
		}
	}

	public void resetInputField() {
		// Trims overflow one character at a time: the DEL event goes through
		// emojiKeyboard(KeyEvent), which calls this method again, so with maxLines 5 and 7 lines
		// deletion repeats until the count is no longer above 5.
		if (etEmojiInputField.getLineCount() > maxLines) {
			KeyEvent event = new KeyEvent(0, 0, 0, KeyEvent.KEYCODE_DEL, 0, 0, 0, 0, KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE);
			emojiKeyboard(event);
		}
	}

	@Override
	public void emojiKeyboard(int num) {
		coverNum = num;
		if (coverNum == EmojiPack.KEYBOARD_INDEX) {
			enableInputField();
			showKeyboard();
		} else {
			hideKeyboard();
		}
	}

	@Override
	public void emojiKeyboardBackspacePressed(Object emojiKeyboard) {
	}

	@Override
	public void emojiKeyboardSpacePressed(Object emojiKeyboard) {
	}

	@Override
	public void emojiKeyboard(Spanned emoji) {
		Log.i("spanned", "comming here");
		// min and max allow for a selection whose start lies after its end.
		int start = etEmojiInputField.getSelectionStart();
		int end = etEmojiInputField.getSelectionEnd();
		// Only the first character of the given text is inserted, with its span clipped to it, so
		// each emoji is one character and one DEL removes it.
		etEmojiInputField.getText().replace(Math.min(start, end), Math.max(start, end), emoji, 0, 1);
		enableInputField();
		resetInputField();
	}

	@Override
	public void emojiKeyboard(Bitmap bm) {
		int start = etEmojiInputField.getSelectionStart();
		int end = etEmojiInputField.getSelectionEnd();

		Drawable d = new BitmapDrawable(bm);
		// The image is one pixel shorter than the line height; the five placeholder characters
		// carry the span.
		int size = etEmojiInputField.getLineHeight() - 1;
		d.setBounds(0, 0, size, size);
		ImageSpan span = new ImageSpan(d, ImageSpan.ALIGN_BASELINE);
		SpannableString ss = new SpannableString("emoji");
		ss.setSpan(span, 0, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		etEmojiInputField.getText().replace(Math.min(start, end), Math.max(start, end), ss);
	}

	@Override
	public void emojiKeyboard(KeyEvent event) {
		etEmojiInputField.dispatchKeyEvent(event);
		enableInputField();
		resetInputField();
	}

	@Override
	public void emojiKeyboard(int index, Bitmap bm) {
		// The index is not used; the overlay gets the current scroll offset and the container
		// height.
		layoutWordUp.addImage(bm, currentScrollY, layoutContainer.getHeight());
		enableInputField();
	}

	private int currentScrollY = 0, maxHeight = 0;

	@Override
	public void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx, int oldy) {
		scrollView.scrollTo(x, y);
		// Keeps the latest vertical offset for placing overlay images.
		currentScrollY = y;
	}

	@SuppressLint("NewApi")
	@Override
	public void setInputBackground(Bitmap bm) {
		if (bm != null && layoutContainer.getWidth() == 0) {
			// not laid out yet, as when the screen is made anew for this photo: wait for its width
			layoutContainer.post(new Runnable() {
				@Override
				public void run() {
					setInputBackground(bm);
				}
			});
			return;
		}
		if (bm != null) {
			int width = bm.getWidth();
			int height = bm.getHeight();
			// Scales the photo to the container width, keeping its aspect ratio: 2000 x 1500 on a
			// 1080 px container requests 1080 x 810.
			ivBackground.setImageBitmap(getResizedBitmap(bm, layoutContainer.getWidth(), (height * layoutContainer.getWidth()) / width));
			ivBackground.setVisibility(View.VISIBLE);
			// The watermark is white over a photo and black without one.
			tvWaterMark.setTextColor(Color.parseColor("#ffffff"));
		} else {
			tvWaterMark.setTextColor(Color.parseColor("#000000"));
		}
	}

	public Bitmap getResizedBitmap(Bitmap bm, int newWidth, int newHeight) {
		int width = bm.getWidth();
		int height = bm.getHeight();
		float scaleWidth = ((float) newWidth) / width;
		// The source area leaves out the bottom 10 rows, so the result is a little shorter than
		// newHeight, e.g. 1490 rows at 0.54 give about 805 instead of 810.
		float scaleHeight = ((float) newHeight) / height;
		// CREATE A MATRIX FOR THE MANIPULATION
		Matrix matrix = new Matrix();
		// RESIZE THE BITMAP
		matrix.postScale(scaleWidth, scaleHeight);
		// "RECREATE" THE NEW BITMAP
		return Bitmap.createBitmap(bm, 0, 0, width, height - 10, matrix, false);
	}
}
