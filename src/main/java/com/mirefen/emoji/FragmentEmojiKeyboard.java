/*
 * Builds the emoji keyboard panel: a row of cover images, one per EmojiPack, above a pager of
 * emoticons, plus enter, space and backspace keys that are sent as soft-keyboard KeyEvents. Every
 * output goes through the InterfaceEmojiKeyboard given to setEmojiKeyboardInterface, such as
 * FragmentInputView. Tapping a cover highlights it, clears the previous one and calls
 * setEmojiKeyboard, which reports the number, fills the pager from that pack and resizes the
 * keyboard area through MainActivity. The static FragmentInputView.coverNum is shared state: it
 * picks the cover highlighted at creation and the pack keyClickedIndex reads from.
 */
package com.mirefen.emoji;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalbeto.app.adapter.EmoticonsGridAdapter;
import com.dalbeto.app.adapter.EmoticonsPagerAdapter;
import com.dalbeto.app.intereface.EmojiPack;
import com.dalbeto.app.intereface.InterfaceEmojiKeyboard;
import com.dalbeto.app.photo.PhotoIntentFragment;

import java.io.InputStream;
import java.util.ArrayList;

public class FragmentEmojiKeyboard extends PhotoIntentFragment implements EmoticonsGridAdapter.KeyClickListener {

	ViewPager emojiViewPager;
	EditText emojiInputField;
	LinearLayout layoutCovers, layoutIndicatorContainer;
	InterfaceEmojiKeyboard emojiKeyboardInterface;
	int emojiWidth;
	/**
	 * Packs in cover order: entry i belongs to the cover tagged i, so a pack can be looked up by
	 * cover number.
	 */
	ArrayList<EmojiPack> emojiPacks;
	/**
	 * The cover shown as activated; each switch deactivates it before activating the next, so the
	 * highlight moves from cover to cover.
	 */
	ImageView currentCover;
	/**
	 * Kept so setEmojiKeyboard can move the highlight to the first pack when it is selected
	 * without a tap, as the share button does.
	 */
	ImageView firstCover;
	/**
	 * Request code for the camera choice; the library choice uses the inherited ACTION_PICK_PHOTO.
	 */
	static final int REQUEST_CAMERA_PHOTO = 1;
	static final int SELECT_FILE_PHOTO = 2;

	/**
	 * Must be called before any enter, space or backspace tap, because those listeners call the
	 * interface without a null check.
	 */
	public void setEmojiKeyboardInterface(InterfaceEmojiKeyboard keyboard) {
		this.emojiKeyboardInterface = keyboard;
	}

	@SuppressLint("NewApi")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_emoji, container, false);
		this.init();
		layoutCovers = (LinearLayout) view.findViewById(R.id.layoutCovers);
		layoutIndicatorContainer = (LinearLayout) view.findViewById(R.id.layoutIndicatorContainer);
		emojiViewPager = (ViewPager) view.findViewById(R.id.emoticons_pager);
		TextView backSpace = (TextView) view.findViewById(R.id.back);
		TextView enter = (TextView) view.findViewById(R.id.enter);
		RelativeLayout space = (RelativeLayout) view.findViewById(R.id.space);
		enter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Action 0 is ACTION_DOWN and no up event follows; the receiver dispatches this
				// single down event to its text field.
				KeyEvent event = new KeyEvent(0, 0, 0, KeyEvent.KEYCODE_ENTER, 0, 0, 0, 0, KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE);
				emojiKeyboardInterface.emojiKeyboard(event);
			}
		});

		space.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				KeyEvent event = new KeyEvent(0, 0, 0, KeyEvent.KEYCODE_SPACE, 0, 0, 0, 0, KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE);
				emojiKeyboardInterface.emojiKeyboard(event);
			}
		});

		backSpace.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				KeyEvent event = new KeyEvent(0, 0, 0, KeyEvent.KEYCODE_DEL, 0, 0, 0, 0, KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE);
				emojiKeyboardInterface.emojiKeyboard(event);
			}

		});

		emojiPacks = new ArrayList<EmojiPack>();
		// One cover per index from 0 to CoverCount - 1; the index is stored as the view tag and
		// parsed back in the click listener to choose the pack.
		for (int i = 0; i < EmojiPack.CoverCount; i++) {
			final EmojiPack pack = EmojiPack.getEmojiPack(getActivity(), i);

			final ImageView emojiCover = new ImageView(getActivity());
			emojiCover.setImageBitmap(pack.coverImage());
			emojiCover.setContentDescription(pack.basename);

			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(EmojiPack.CoverWidth, EmojiPack.CoverWidth);

			emojiCover.setPadding(10, 10, 10, 10);
			emojiCover.setLayoutParams(params);
			// setBackground exists only from API 16, so older releases use setBackgroundDrawable
			// for the same drawable.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				emojiCover.setBackground(getActivity().getResources().getDrawable(R.drawable.button_cover));
			} else {
				emojiCover.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.button_cover));
			}

			emojiCover.setClickable(true);
			emojiCover.setFocusable(true);
			emojiCover.setTag(i);

			if (i == EmojiPack.FIRST_INDEX) {
				firstCover = emojiCover;
			}

			// The picture cover never becomes activated or switches packs; it only opens the photo
			// dialog.
			if (i != EmojiPack.PICTURE_INDEX) {

				emojiCover.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (currentCover != null)
							currentCover.setActivated(false);
						emojiCover.setActivated(true);
						currentCover = emojiCover;
						setEmojiKeyboard(Integer.parseInt(emojiCover.getTag().toString()));
					}
				});
			} else {
				emojiCover.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						showDialogSelectPhoto();
					}
				});
			}

			// Restores the highlight from the shared cover number; with coverNum -1, meaning
			// nothing chosen yet, only the cover at FIRST_INDEX is activated.
			if (i == FragmentInputView.coverNum || (i == EmojiPack.FIRST_INDEX && FragmentInputView.coverNum == -1)) {
				currentCover = emojiCover;
				emojiCover.setActivated(true);

			} else {
				emojiCover.setActivated(false);
			}

			layoutCovers.addView(emojiCover);
			emojiPacks.add(pack);
		}
		return view;
	}

	public void showDialogSelectPhoto() {
		// The tapped row is matched by its label, so these texts and the comparisons below must
		// change together.
		final CharSequence[] items = { "Take Photo", "Choose from Library", "Cancel" };

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("Select Photo!");
		builder.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int item) {
				if (items[item].equals("Take Photo")) {
					dispatchTakePictureIntent(REQUEST_CAMERA_PHOTO);
				} else if (items[item].equals("Choose from Library")) {
					dispatchTakePictureIntent(ACTION_PICK_PHOTO);

				} else if (items[item].equals("Cancel")) {
					dialog.dismiss();
				}
			}
		});
		builder.show();
	}

	/**
	 * The interface is told first, which for FragmentInputView stores num in coverNum and shows or
	 * hides the system keyboard; only numbers at or above FIRST_INDEX load a pack into the pager.
	 */
	public void setEmojiKeyboard(int num) {
		if (emojiKeyboardInterface != null)
			emojiKeyboardInterface.emojiKeyboard(num);
		if (num >= EmojiPack.FIRST_INDEX) {

			// A programmatic switch to the first pack gets no cover tap, so the highlight is moved
			// here.
			if (num == EmojiPack.FIRST_INDEX) {
				currentCover.setActivated(false);
				currentCover = firstCover;
				currentCover.setActivated(true);
			}

			EmojiPack pack = emojiPacks.get(num);
			ArrayList<String> emojiPaths = pack.getEmoticons();
			// Old page indicators are removed because the new adapter is handed this container to
			// fill.
			layoutIndicatorContainer.removeAllViews();
			final EmoticonsPagerAdapter adapter = new EmoticonsPagerAdapter(getActivity(), emojiPaths, this, layoutIndicatorContainer, emojiViewPager);
			emojiViewPager.setAdapter(adapter);
			emojiViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				@Override
				public void onPageSelected(int position) {
					adapter.setPage(position);
				}

				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

				}

				@Override
				public void onPageScrollStateChanged(int state) {

				}
			});
		}
		((MainActivity) getActivity()).setKeyboardHeight(num == EmojiPack.KEYBOARD_INDEX);
	}

	@Override
	public void keyClickedIndex(int index, String path) {
		EmojiPack pack = emojiPacks.get(FragmentInputView.coverNum);
		// Images of the pack named WordUp are sent as a bitmap with their index, which
		// FragmentInputView places as a movable overlay; all others become inline images in the
		// text.
		if (pack.basename.equals("WordUp")) {
			emojiKeyboardInterface.emojiKeyboard(index, getImage(path));
		} else {
			Drawable d = new BitmapDrawable(getResources(), getImage(path));
			d.setBounds(0, 0, EmoticonsGridAdapter.emoticonWidth, EmoticonsGridAdapter.emoticonWidth);

			Html.ImageGetter imgGetterH = new Html.ImageGetter() {
				@Override
				public Drawable getDrawable(String source) {
					return null;
				}
			};
			Html.fromHtml("<img src ='" + path + "' />", imgGetterH, null);
			DrawableSpan span = new DrawableSpan(d, ImageSpan.ALIGN_BASELINE);
			// The span covers the whole tag text, so the field shows the picture while the text
			// beneath it holds the asset path; EXCLUSIVE_EXCLUSIVE keeps text typed at either edge
			// out of the span.
			SpannableString ss = new SpannableString("<img src ='" + path + "' />");
			ss.setSpan(span, 0, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			emojiKeyboardInterface.emojiKeyboard(ss);
		}
	}

	/**
	 * Opens path inside the app's assets and decodes it; any failure is printed and yields null,
	 * which callers pass on as is.
	 */
	private Bitmap getImage(String path) {
		AssetManager mngr = getActivity().getAssets();
		InputStream in = null;
		Bitmap temp = null;
		try {

			in = mngr.open(path);
			temp = BitmapFactory.decodeStream(in);
			in.close();

		} catch (final Exception e) {
			e.printStackTrace();
		}
		return temp;
	}

	@Override
	public void setImage(Bitmap bm) {
		if (this.emojiKeyboardInterface != null)
			this.emojiKeyboardInterface.setInputBackground(bm);
	}
}
