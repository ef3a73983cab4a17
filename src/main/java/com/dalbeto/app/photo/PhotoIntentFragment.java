/*
 * Starts either a camera capture into a new JPEG file under the public Pictures directory or a
 * gallery pick. When the result comes back OK, it decodes the image, scaled down toward imageWidth
 * by imageHeight, and hands the bitmap to setImage. init must run before a capture is dispatched,
 * because it creates the directory factory. The capture's file path is kept in the saved instance
 * state, so a result that arrives after recreation still finds the file.
 */
package com.dalbeto.app.photo;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class PhotoIntentFragment extends Fragment {

	static final int ACTION_TAKE_PHOTO = 1;
	protected static final int ACTION_PICK_PHOTO = 4;
	/**
	 * These are the target decode size; if either one is 0 or less, decodePhoto keeps full
	 * resolution.
	 */
	public static int imageWidth, imageHeight;
	AlbumStorageDirFactory mAlbumStorageDirFactory;
	String mCurrentPhotoPath;

	public void init() {
		mAlbumStorageDirFactory = new AlbumStorageDirFactory() {
			@Override
			public File getAlbumStorageDir(String albumName) {
				return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), albumName);
			}
		};
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null)
			mCurrentPhotoPath = savedInstanceState.getString("photoPath");
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("photoPath", mCurrentPhotoPath);
	}

	public void dispatchTakePictureIntent(int actionCode) {
		Intent intent;
		if (actionCode == ACTION_TAKE_PHOTO) {
			File dir = mAlbumStorageDirFactory.getAlbumStorageDir("DalbeTo");
			dir.mkdirs();
			// The millisecond timestamp in the name gives each capture its own file.
			File photo = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
			mCurrentPhotoPath = photo.getAbsolutePath();
			intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photo));
		} else {
			intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		}
		startActivityForResult(intent, actionCode);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled camera or picker result leaves the current image as it is.
		if (resultCode != Activity.RESULT_OK)
			return;
		// For a capture, the image is read back from the file chosen in dispatchTakePictureIntent;
		// for a pick, the Uri comes from the returned intent.
		Uri uri = requestCode == ACTION_TAKE_PHOTO ? Uri.fromFile(new File(mCurrentPhotoPath)) : data.getData();
		try {
			setImage(decodePhoto(uri));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private Bitmap decodePhoto(Uri uri) throws IOException {
		ContentResolver resolver = getActivity().getContentResolver();
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass reads only the dimensions and allocates no pixels. The stream is reopened
		// afterwards because that pass has consumed it.
		options.inJustDecodeBounds = true;
		InputStream in = resolver.openInputStream(uri);
		BitmapFactory.decodeStream(in, null, options);
		in.close();
		if (imageWidth > 0 && imageHeight > 0)
			options.inSampleSize = Math.max(1, Math.min(options.outWidth / imageWidth, options.outHeight / imageHeight));
		options.inJustDecodeBounds = false;
		in = resolver.openInputStream(uri);
		Bitmap bm = BitmapFactory.decodeStream(in, null, options);
		in.close();
		return bm;
	}

	/**
	 * This is empty in this class, so the decoded bitmap is dropped unless a subclass overrides
	 * the method.
	 */
	public void setImage(Bitmap bm) {
	}
}
