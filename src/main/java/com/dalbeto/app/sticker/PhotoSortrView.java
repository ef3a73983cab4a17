/*
 * Lays bitmaps over one another and lets the user drag them by touch. images and bounds are
 * parallel lists, so index i in one matches index i in the other. selected points at one RectF in
 * bounds, and offsetting it moves that image.
 */
package com.dalbeto.app.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

public class PhotoSortrView extends View {

	ArrayList<Bitmap> images = new ArrayList<Bitmap>();
	ArrayList<RectF> bounds = new ArrayList<RectF>();
	RectF selected;
	float lastX, lastY;
	Paint framePaint = new Paint();

	public PhotoSortrView(Context context, AttributeSet attrs) {
		super(context, attrs);
		framePaint.setStyle(Paint.Style.STROKE);
		framePaint.setColor(Color.BLUE);
	}

	public void addImage(Bitmap bm, int scrollY, int height) {
		float left = (getWidth() - bm.getWidth()) / 2f;
		// Centers the bitmap across the view and within the visible window: width 600 and bitmap
		// 200 give left 200; scrollY 1000, height 800 and bitmap height 300 give top 1250.
		float top = scrollY + (height - bm.getHeight()) / 2f;
		images.add(bm);
		bounds.add(new RectF(left, top, left + bm.getWidth(), top + bm.getHeight()));
		invalidate();
	}

	public int getCount() {
		return images.size();
	}

	public void unSelectAllObject() {
		selected = null;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		for (int i = 0; i < images.size(); i++) {
			RectF rect = bounds.get(i);
			canvas.drawBitmap(images.get(i), rect.left, rect.top, null);
			if (rect == selected)
				canvas.drawRect(rect, framePaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX(), y = event.getY();
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			selected = null;
			// Searches from the end because later images are drawn on top, so the topmost hit
			// wins.
			for (int i = bounds.size() - 1; i >= 0 && selected == null; i--) {
				if (bounds.get(i).contains(x, y))
					selected = bounds.get(i);
			}
		} else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && selected != null) {
			selected.offset(x - lastX, y - lastY);
		}
		lastX = x;
		lastY = y;
		invalidate();
		// Returning false for a down event that misses every image means the view gets none of the
		// rest of that gesture.
		return selected != null;
	}
}
