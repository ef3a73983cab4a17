/*
 * Describes the app's emoji packs: a static JSON catalogue of ten entries, each holding a base
 * name and an image count, is built on the first lookup and also written to default shared
 * preferences. getEmojiPack turns one catalogue entry into a new instance. That instance's
 * coverImage and getEmoticons derive asset paths from the base name, then load or build them
 * lazily and cache them. getImage does the actual asset decoding.
 */
package com.dalbeto.app.intereface;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.preference.PreferenceManager;

import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EmojiPack
{
	/**
	 * Key under which the serialized catalogue is written to shared preferences; the other two
	 * keys name the fields inside each catalogue entry.
	 */
	static final String PACK_STRING = "com.dalbeto.app.PACK_STRING";
	static final String BASENAME_STRING = "com.dalbeto.app.BASENAME";
	static final String COUNT_STRING = "com.dalbeto.app.COUNT";
	
	public static int CoverWidth = 180;
	public static int CoverCount = 10;

	public static final float InnerMargin = 0;
	/**
	 * These indexes match catalogue positions: 0 is the "Picture" entry, 1 the "AaBb" entry and 2
	 * the first image pack.
	 */
	public static final int KEYBOARD_INDEX = 1;
	public static final int PICTURE_INDEX = 0;
	public static final int FIRST_INDEX = 2;
	/**
	 * Rows times PerRow gives 16 emoticons per page, the divisor used in getPageCount.
	 */
	public static final int Rows = 2;
	public static final int PerRow = 8;
	
	static JSONArray emojiPack;
	
	public int number, count, set;
	public String basename;
	public Bitmap coverImage;
	
	ArrayList<String> emoticons;
	Context mContext;

	/**
	 * Returns null when index is at or past the catalogue length or the entry can't be read; each
	 * call builds a new instance, so the cover and emoticon caches are per instance.
	 */
	public static EmojiPack getEmojiPack(Context context, int index)
	{
		if (emojiPack == null){

			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
				
			emojiPack = new JSONArray();
			try {
				JSONObject pack = new JSONObject();
				pack.put(BASENAME_STRING, "Picture");
				pack.put(COUNT_STRING, 0);
				emojiPack.put(pack);

				pack = new JSONObject();
				pack.put(BASENAME_STRING, "AaBb");
				pack.put(COUNT_STRING, 0);
				emojiPack.put(pack);

				pack = new JSONObject();
				pack.put(BASENAME_STRING, "UFeelMe");
				pack.put(COUNT_STRING, 53);
				emojiPack.put(pack);
				
				pack = new JSONObject();
				pack.put(BASENAME_STRING, "BassDrop");
				pack.put(COUNT_STRING, 28);
				emojiPack.put(pack);
				
				pack = new JSONObject();
				pack.put(BASENAME_STRING, "ThatBishBad");
				pack.put(COUNT_STRING, 43);
				emojiPack.put(pack);

				pack = new JSONObject();
				pack.put(BASENAME_STRING, "TurnDownForWhat");
				pack.put(COUNT_STRING, 41);
				emojiPack.put(pack);

				pack = new JSONObject();
				pack.put(BASENAME_STRING, "LetsEat");
				pack.put(COUNT_STRING, 78);
				emojiPack.put(pack);
				
				pack = new JSONObject();
				pack.put(BASENAME_STRING, "Greek");
				pack.put(COUNT_STRING, 48);
				emojiPack.put(pack);
				
				pack = new JSONObject();
				pack.put(BASENAME_STRING, "Fonts");
				pack.put(COUNT_STRING, 572);
				emojiPack.put(pack);
				
				pack = new JSONObject();
				pack.put(BASENAME_STRING, "WordUp");
				pack.put(COUNT_STRING, 50);
				emojiPack.put(pack);
				
				
				SharedPreferences.Editor edit = prefs.edit();
				edit.putString(PACK_STRING, emojiPack.toString());
				edit.commit();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
			CoverCount = emojiPack.length();
			if (CoverCount > 0 && CoverCount > index){
				try {
					JSONObject packObject = emojiPack.getJSONObject(index);
					
					if (packObject == null)
						return null;
					
					EmojiPack pack = new EmojiPack();
					pack.mContext = context;
					pack.number = index;
					pack.basename = packObject.getString(BASENAME_STRING);
					pack.count = packObject.getInt(COUNT_STRING);
					return pack;
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
		return null;
			
	}
	
	
	public Bitmap coverImage()
	{
		// A null decode result is not cached, so the load is tried again on the next call; it
		// needs mContext, which only getEmojiPack sets.
		if (coverImage == null)
		{
			    coverImage = getImage(mContext, "covers/"+basename+"Cover.png");
		}	
		return coverImage;
	}
	
	public ArrayList<String> getEmoticons()
	{
		if (emoticons == null)
		{
			emoticons = new ArrayList<String>();
			
			// For UFeelMe with count 53 this yields UFeelMe/UFeelMe0.png through
			// UFeelMe/UFeelMe52.png; a count of 0 gives an empty list.
			for (int i=0; i < count; i++)
			{
				emoticons.add(basename+"/" + basename + i + ".png");
			}
		}
		
		return emoticons;
	}

	public int getPageCount() {
		// Rounds to the nearest whole page: 53 / 16 = 3.31 gives 3, 28 / 16 = 1.75 gives 2, and a
		// count of 0 gives 0.
		return Math.round(count / (float) (Rows * PerRow));
	}
	
	public static Bitmap getImage(Context context, String path)
	{
    	AssetManager assetManager = context.getAssets();
    
    	InputStream istr = null;
    	// If the asset can't be opened, the exception is only printed and istr is still null when
    	// passed to decodeStream.
    	try {
    	    istr = assetManager.open(path);
    	} catch (Exception e) {
    	    e.printStackTrace();
    	}
	    
		return BitmapFactory.decodeStream(istr, null, null);
	}
}
