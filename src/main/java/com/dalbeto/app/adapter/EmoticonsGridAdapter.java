/*
 * Supplies a grid view with one square image per emoji path, drawn through EmojiPack.getImage and
 * sized from the shared static emoticonWidth. A click on a cell reports the emoji's index within
 * the whole pack (firstIndex plus the cell's position) and its path to the KeyClickListener given
 * at construction.
 */
package com.dalbeto.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.dalbeto.app.intereface.EmojiPack;

import java.util.List;

public class EmoticonsGridAdapter extends BaseAdapter {

	/**
	 * Side length in pixels of every cell, shared by all instances. It must be set before getView
	 * runs, as MainActivity does, because its default of 0 gives zero-sized cells.
	 */
	public static int emoticonWidth;
	Context mContext;
	List<String> paths;
	int firstIndex;
	KeyClickListener mListener;

	public interface KeyClickListener {
		public void keyClickedIndex(int index, String path);
	}

	public EmoticonsGridAdapter(Context context, List<String> paths, int firstIndex, KeyClickListener listener) {
		this.mContext = context;
		this.paths = paths;
		this.firstIndex = firstIndex;
		this.mListener = listener;
	}

	@Override
	public int getCount() {
		return paths.size();
	}

	@Override
	public Object getItem(int position) {
		return paths.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ImageView image = new ImageView(mContext);
		image.setLayoutParams(new AbsListView.LayoutParams(emoticonWidth, emoticonWidth));
		image.setImageBitmap(EmojiPack.getImage(mContext, paths.get(position)));
		image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With firstIndex 16, tapping position 3 reports index 19.
				mListener.keyClickedIndex(firstIndex + position, paths.get(position));
			}
		});
		return image;
	}
}
