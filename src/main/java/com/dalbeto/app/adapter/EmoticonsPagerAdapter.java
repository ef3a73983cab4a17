/*
 * Splits a flat list of emoticon strings into fixed-size pages, each shown as a GridView backed by
 * an EmoticonsGridAdapter over that page's slice. It also keeps a row of dot views in a
 * caller-supplied container in step with the pages. The constructor adds one dot per page and
 * activates the first, and callers then call setPage as the pager moves.
 */
package com.dalbeto.app.adapter;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.dalbeto.app.intereface.EmojiPack;
import com.mirefen.emoji.R;

import java.util.ArrayList;

public class EmoticonsPagerAdapter extends PagerAdapter {

	/**
	 * Emoticons per page; the page count and each page's start index are both derived from it.
	 */
	static final int PAGE_SIZE = EmojiPack.Rows * EmojiPack.PerRow;
	Activity mActivity;
	ArrayList<String> emoticons;
	EmoticonsGridAdapter.KeyClickListener mListener;
	LinearLayout indicatorContainer;

	public EmoticonsPagerAdapter(Activity activity, ArrayList<String> emoticons, EmoticonsGridAdapter.KeyClickListener listener,
			LinearLayout indicatorContainer, ViewPager pager) {
		this.mActivity = activity;
		this.emoticons = emoticons;
		this.mListener = listener;
		this.indicatorContainer = indicatorContainer;
		for (int i = 0; i < getCount(); i++) {
			View indicator = new View(activity);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(12, 12);
			params.setMargins(4, 4, 4, 4);
			indicator.setLayoutParams(params);
			indicator.setBackgroundResource(R.drawable.button_cover);
			indicatorContainer.addView(indicator);
		}
		setPage(0);
	}

	public void setPage(int page) {
		// Only the dot at index page is activated, so an index outside the range leaves every dot
		// inactive.
		for (int i = 0; i < indicatorContainer.getChildCount(); i++)
			indicatorContainer.getChildAt(i).setActivated(i == page);
	}

	@Override
	public int getCount() {
		// Ceiling division: with a page size of 20, 45 emoticons give (45 + 19) / 20 = 3 pages,
		// and an empty list gives 0 pages and no dots.
		return (emoticons.size() + PAGE_SIZE - 1) / PAGE_SIZE;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		int start = position * PAGE_SIZE;
		GridView grid = new GridView(mActivity);
		grid.setNumColumns(EmojiPack.PerRow);
		// The last page takes only what remains, e.g. items 40 to 45 for 45 items and a page size
		// of 20; start is also handed to the grid adapter.
		grid.setAdapter(new EmoticonsGridAdapter(mActivity, emoticons.subList(start, Math.min(start + PAGE_SIZE, emoticons.size())), start, mListener));
		container.addView(grid);
		return grid;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object view) {
		container.removeView((View) view);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
