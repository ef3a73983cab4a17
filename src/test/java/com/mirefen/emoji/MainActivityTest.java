/*
 * Robolectric tests that drive the main screen through its views: covers, emoji pages, keys,
 * stickers, photo background, sharing and the menu. setUp resets static state that earlier tests
 * can leave behind and registers a content provider under the MediaStore authority. It then builds
 * a fully started MainActivity and idles its main looper so that posted layout work has run. The
 * helpers tap covers and emoji cells, build touch events and encode a small PNG to use as an image
 * result.
 */
package com.mirefen.emoji;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalbeto.app.intereface.EmojiPack;
import com.dalbeto.app.sticker.PhotoSortrView;
import com.dalbeto.app.utils.DalbeToUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * The controller is kept so a test can drive the lifecycle itself, as the camera test does
	 * when it recreates the activity.
	 */
	ActivityController<MainActivity> controller;
	MainActivity activity;
	EditText field;

	/** The device's media scanner, which Android asks for a content Uri of the camera's output file. */
	public static class MediaScanner extends ContentProvider {
		public boolean onCreate() { return true; }
		/**
		 * Any call is answered by returning the given path as a file Uri under EXTRA_STREAM; every
		 * other operation returns null or 0.
		 */
		public Bundle call(String method, String path, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
			return out;
		}
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) { return null; }
		public String getType(Uri uri) { return null; }
		public Uri insert(Uri uri, ContentValues values) { return null; }
		public int delete(Uri uri, String selection, String[] args) { return 0; }
		public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	@Before
	public void setUp() {
		// These statics outlive an activity, so a value left over from an earlier test would
		// change which sizing branch MainActivity takes and whether the menu counts as open.
		FragmentInputView.coverNum = -1;
		MainActivity.isMenuView = false;
		Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		// Idling runs the Runnable that MainActivity posts in onCreate, which sets the input
		// area's height.
		shadowOf(Looper.getMainLooper()).idle();
		field = (EditText) find(R.id.etEmojiInputField);
	}

	View find(int id) {
		return activity.findViewById(id);
	}

	void tapCover(int index) {
		((LinearLayout) find(R.id.layoutCovers)).getChildAt(index).performClick();
		// The looper is idled so anything the click posted has run before the test checks the
		// result.
		shadowOf(Looper.getMainLooper()).idle();
	}

	void tapEmoji(int index) {
		((GridView) ((ViewPager) find(R.id.emoticons_pager)).getChildAt(0)).getChildAt(index).performClick();
	}

	boolean keyboardShown() {
		return shadowOf((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)).isSoftInputVisible();
	}

	boolean touch(View view, int action, float x, float y) {
		// The event uses down time 0 and meta state 0 and is dispatched straight to the view. The
		// return value tells whether the view consumed it.
		return view.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0));
	}

	byte[] png() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// A blank 40×40 bitmap is encoded losslessly; it only has to decode to a non-empty image.
		Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	@Test
	public void startShowsFieldCoversAndMenu() {
		assertTrue(field.isShown());
		assertTrue(keyboardShown());
		assertTrue(find(R.id.layoutInputContainer).getLayoutParams().height > 0);
		assertEquals(10, ((LinearLayout) find(R.id.layoutCovers)).getChildCount());

		find(R.id.btnMenu).performClick();
		assertTrue(MainActivity.isMenuView);
		assertTrue(find(R.id.layoutMenu).isShown());
		// The overlay, not the menu button, closes the menu again.
		find(R.id.btnOverlay).performClick();
		assertFalse(MainActivity.isMenuView);
		assertFalse(find(R.id.layoutMenu).isShown());

		find(R.id.btnMenuSignIn).performClick();
		assertEquals(ActivityLogin.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		find(R.id.btnMenuGrafitiWall).performClick();
		assertEquals(ActivityGrafitiWall.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void packFillsPagesOfSixteenWithIndicators() {
		ViewPager pager = (ViewPager) find(R.id.emoticons_pager);
		LinearLayout indicators = (LinearLayout) find(R.id.layoutIndicatorContainer);
		tapCover(3);
		// Cover 3's pack is expected to hold 28 emoji: a full page of 16 plus 12, which gives two
		// pages and two indicators.
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals(16, ((GridView) pager.getChildAt(0)).getAdapter().getCount());
		assertEquals(12, ((GridView) pager.getChildAt(1)).getAdapter().getCount());
		assertEquals(2, indicators.getChildCount());
		assertTrue(indicators.getChildAt(0).isActivated());

		// Changing the page moves the single active indicator.
		pager.setCurrentItem(1);
		assertFalse(indicators.getChildAt(0).isActivated());
		assertTrue(indicators.getChildAt(1).isActivated());

		tapCover(2);
		// Switching covers rebuilds the pages and indicators for the new pack; four pages of 16
		// means 49 to 64 emoji.
		assertEquals(4, pager.getAdapter().getCount());
		assertEquals(4, indicators.getChildCount());
	}

	@Test
	public void emojiGoesInAtTheCursorAsImage() {
		// The cursor sits between a and b. Each emoji goes in at the cursor as one character
		// carrying a DrawableSpan, and the cursor moves past it. The text ends up as a, two emoji,
		// then b: length 4, with b at index 3.
		field.setText("ab");
		field.setSelection(1);
		tapCover(3);
		tapEmoji(1);
		tapCover(2);
		tapEmoji(5);
		assertEquals(4, field.length());
		assertEquals('a', field.getText().charAt(0));
		assertEquals('b', field.getText().charAt(3));
		assertEquals(2, field.getText().getSpans(0, 4, DrawableSpan.class).length);

		field.setSelection(1);
		// The text under the inserted image is expected to contain "emoji", starting at cursor
		// position 1.
		activity.inputView.emojiKeyboard(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
		assertEquals(1, field.getText().toString().indexOf("emoji"));
	}

	@Test
	public void wordUpEmojiBecomesStickerThatDrags() {
		PhotoSortrView stickers = (PhotoSortrView) find(R.id.layoutWordUp);
		// Cover 9's emoji become movable stickers instead of text, so the field stays empty.
		tapCover(9);
		tapEmoji(0);
		assertEquals(1, stickers.getCount());
		assertEquals(0, field.length());

		// The sticker is expected to appear at the middle of the sticker area's width and of the
		// input container's height.
		float x = stickers.getWidth() / 2f, y = find(R.id.layoutInputContainer).getHeight() / 2f;
		// A touch at (5, 5) hits no sticker, so the view does not consume it.
		assertFalse(touch(stickers, MotionEvent.ACTION_DOWN, 5, 5));
		assertTrue(touch(stickers, MotionEvent.ACTION_DOWN, x, y));
		touch(stickers, MotionEvent.ACTION_MOVE, x + 100, y);
		touch(stickers, MotionEvent.ACTION_UP, x + 100, y);
		// After a 100 px drag to the right, the old centre is empty and the sticker answers at its
		// new position.
		assertFalse(touch(stickers, MotionEvent.ACTION_DOWN, x, y));
		assertTrue(touch(stickers, MotionEvent.ACTION_DOWN, x + 100, y));
	}

	@Test
	public void keysEditFieldAndExtraLinesAreRemoved() {
		find(R.id.space).performClick();
		find(R.id.enter).performClick();
		assertEquals(" \n", field.getText().toString());
		find(R.id.back).performClick();
		assertEquals(" ", field.getText().toString());

		// Twenty enters are trimmed back: some line breaks remain, but the field has fewer than 20
		// lines.
		for (int i = 0; i < 20; i++)
			find(R.id.enter).performClick();
		assertTrue(field.getLineCount() > 1);
		assertTrue(field.getLineCount() < 20);
	}

	@Test
	public void keyboardCoverShowsKeyboardAndSizesInputArea() {
		tapCover(3);
		// An emoji cover hides the soft keyboard, and cover 1 shows it again.
		assertFalse(keyboardShown());
		tapCover(1);
		assertTrue(keyboardShown());
		Rect frame = new Rect();
		field.getWindowVisibleDisplayFrame(frame);
		// For example, a 1200 px frame, a 100 px header and a CoverWidth of 80 give an expected
		// height of 1020.
		int expected = frame.height() - find(R.id.layoutHeader).getHeight() - EmojiPack.CoverWidth;
		assertEquals(expected, find(R.id.layoutInputContainer).getLayoutParams().height);
	}

	@Test
	public void pickedPhotoBecomesBackground() {
		tapCover(0);
		// Item 0 of the dialog that cover 0 opens starts the camera with an output file; item 1
		// starts the gallery picker.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		assertNotNull(camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));

		tapCover(0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		final Uri photo = Uri.parse("content://media/external/images/media/1");
		final byte[] png = png();
		// The resolver serves the PNG bytes for the picked Uri, so decodePhoto succeeds without a
		// media store.
		shadowOf(activity.getContentResolver()).registerInputStreamSupplier(photo, () -> new ByteArrayInputStream(png));
		shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(photo));
		assertEquals(View.VISIBLE, find(R.id.ivBackground).getVisibility());
		// A photo background is expected to turn the watermark white.
		assertEquals(Color.WHITE, ((TextView) find(R.id.tvWaterMark)).getCurrentTextColor());
	}

	@Test
	public void cameraPhotoBecomesBackgroundOnlyWhenTaken() throws Exception {
		tapCover(0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
		// A cancelled capture must leave no background.
		shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_CANCELED, null);
		assertEquals(View.GONE, find(R.id.ivBackground).getVisibility());

		// The photo is written where the camera would have put it. The activity is then rebuilt
		// from saved state, to check that the restored path still leads to the file.
		FileOutputStream out = new FileOutputStream(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		out.write(png());
		out.close();
		Bundle state = new Bundle();
		controller.pause().saveInstanceState(state).stop().destroy();
		controller = Robolectric.buildActivity(MainActivity.class).create(state).start().restoreInstanceState(state).postCreate(state);
		activity = controller.get();
		// The result is delivered before resume, the order in which it arrives when the activity
		// was recreated while the camera was in front.
		shadowOf(activity).callOnActivityResult(camera.requestCode, Activity.RESULT_OK, null);
		controller.resume().visible();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, find(R.id.ivBackground).getVisibility());
		assertTrue(((BitmapDrawable) ((ImageView) find(R.id.ivBackground)).getDrawable()).getBitmap().getWidth() > 0);
		// Restoring must not add a second input fragment on top of the one the fragment manager
		// brought back.
		assertEquals(1, ((ViewGroup) find(R.id.layoutInputView)).getChildCount());
	}

	@Test
	public void freeVersionSharesAfterAdAndEmptyMessageSharesNothing() {
		find(R.id.btnShare).performClick();
		// An empty message shares nothing and shows no ad.
		assertFalse(find(R.id.layoutAdContainer).isShown());
		assertNull(shadowOf(activity).getNextStartedActivity());

		field.setText("hi");
		find(R.id.btnShare).performClick();
		// In the free version, a non-empty message shows the ad first and starts nothing until the
		// ad is closed.
		assertTrue(find(R.id.layoutAdContainer).isShown());
		assertNull(shadowOf(activity).getNextStartedActivity());
		find(R.id.btnAdClose).performClick();
		assertFalse(find(R.id.layoutAdContainer).isShown());
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps a send intent whose stream is a non-empty PNG file.
		Uri picture = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
		assertTrue(new File(picture.getPath()).length() > 0);
		assertTrue(picture.getPath().endsWith(".png"));
	}

	@Test
	public void paidVersionSharesStickerAtOnce() {
		// This is a static flag; the finally block clears it so later tests run as the free
		// version.
		DalbeToUtils.isPaidVersion = true;
		try {
			tapCover(9);
			tapEmoji(0);
			find(R.id.btnShare).performClick();
			// A sticker alone counts as content to share, and the paid version skips the ad.
			assertFalse(find(R.id.layoutAdContainer).isShown());
			assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).getNextStartedActivity().getAction());
		} finally {
			DalbeToUtils.isPaidVersion = false;
		}
	}
}
