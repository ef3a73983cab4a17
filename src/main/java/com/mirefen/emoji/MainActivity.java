/*
 * Hosts the main screen: an input-view fragment and an emoji-keyboard fragment wired to each
 * other, a menu layer and an ad container. On first creation it adds both fragments; after
 * recreation it looks up the ones the fragment manager restored and sets itself again as the input
 * view's callback. After the first layout it sizes the input area: to the visible window when
 * FragmentInputView.coverNum is at most EmojiPack.KEYBOARD_INDEX, otherwise to the space left
 * above the emoji keyboard.
 */
package com.mirefen.emoji;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.View.MeasureSpec;

import com.dalbeto.app.adapter.EmoticonsGridAdapter;
import com.dalbeto.app.intereface.EmojiPack;
import com.dalbeto.app.intereface.InterfaceInputViewAnimation;

public class MainActivity extends FragmentActivity implements InterfaceInputViewAnimation {

	/**
	 * It is static, so it outlives this instance; the test setUp resets it before each test.
	 */
	public static boolean isMenuView = false;
	FragmentInputView inputView;
	FragmentEmojiKeyboard emojiKeyboard;
	View layoutMain, layoutMenu, layoutAdContainer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// The screen width is split evenly into EmojiPack.PerRow columns to give the emoji cell
		// size used by every grid adapter.
		EmoticonsGridAdapter.emoticonWidth = getResources().getDisplayMetrics().widthPixels / EmojiPack.PerRow;

		if (savedInstanceState == null) {
			inputView = new FragmentInputView(this);
			emojiKeyboard = new FragmentEmojiKeyboard();
			getSupportFragmentManager().beginTransaction().add(R.id.layoutInputView, inputView)
					.add(R.id.layoutEmojiKeyboard, emojiKeyboard).commit();
		} else {
			inputView = (FragmentInputView) getSupportFragmentManager().findFragmentById(R.id.layoutInputView);
			emojiKeyboard = (FragmentEmojiKeyboard) getSupportFragmentManager().findFragmentById(R.id.layoutEmojiKeyboard);
			// The restored fragment is rebuilt by the framework, not through the constructor that
			// takes this activity, so the callback is set here by hand.
			inputView.interfaceInputView = this;
		}
		inputView.setEmojiKeyboard(emojiKeyboard);
		emojiKeyboard.setEmojiKeyboardInterface(inputView);

		layoutMain = findViewById(R.id.layoutMain);
		layoutMenu = findViewById(R.id.layoutMenu);
		layoutAdContainer = findViewById(R.id.layoutAdContainer);
		// This is posted so that it runs after the first layout pass, when getHeight and the
		// window frame hold real values.
		layoutMain.post(new Runnable() {
			@Override
			public void run() {
				setKeyboardHeight(FragmentInputView.coverNum <= EmojiPack.KEYBOARD_INDEX);
			}
		});

		findViewById(R.id.btnMenuSignIn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(MainActivity.this, ActivityLogin.class));
			}
		});
		findViewById(R.id.btnMenuGrafitiWall).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(MainActivity.this, ActivityGrafitiWall.class));
			}
		});
		findViewById(R.id.btnAdClose).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				layoutAdContainer.setVisibility(View.GONE);
				// Closing the ad is what carries on the share that showed it.
				inputView.onShare();
			}
		});
	}

	@Override
	public void onClickMenuButton() {
		isMenuView = true;
		layoutMenu.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClickInputView() {
		isMenuView = false;
		layoutMenu.setVisibility(View.GONE);
	}

	public void setKeyboardHeight(boolean isKeyboard) {
		if (isKeyboard) {
			Rect frame = new Rect();
			layoutMain.getWindowVisibleDisplayFrame(frame);
			inputView.setInputViewHeight(frame.height());
		} else {
			View keyboard = emojiKeyboard.getView();
			// The keyboard is measured at its current width with unbounded height, which gives its
			// full natural height.
			keyboard.measure(MeasureSpec.makeMeasureSpec(keyboard.getWidth(), MeasureSpec.EXACTLY), MeasureSpec.UNSPECIFIED);
			// For example, a 1600 px main layout, a 700 px keyboard and a CoverWidth of 80 give
			// 1600 - 700 + 80 = 980.
			inputView.setInputViewHeight(layoutMain.getHeight() - keyboard.getMeasuredHeight() + EmojiPack.CoverWidth);
		}
	}

	public void showAdLayoutContainer() {
		layoutAdContainer.setVisibility(View.VISIBLE);
	}
}
