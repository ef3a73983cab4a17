/*
 * Signs a user in on a background thread. It posts the email and password as a form to a URL from
 * the app's string resources and parses the JSON reply. It then downloads the user's image into
 * the app's files directory and stores the username, user id and image path in the default shared
 * preferences. onRun starts this work and delivers the outcome to the callback on the main thread.
 */
package com.dalbeto.app.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.mirefen.emoji.R;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class SignIn {

	Context mContext;
	String email, password;
	InterfaceHttpRequest mCallback;
	Handler mHandler = new Handler(Looper.getMainLooper());

	public SignIn(Context context, String email, String password, InterfaceHttpRequest callback) {
		this.mContext = context;
		this.email = email;
		this.password = password;
		this.mCallback = callback;
	}

	public void onRun() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					final String imagePath = signIn();
					// Callbacks run on the main looper, and setImage always comes before
					// requestSuccess.
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							mCallback.setImage(imagePath);
							mCallback.requestSuccess();
						}
					});
				} catch (final Exception e) {
					// A failure from the network, a missing JSON key or the file write ends up
					// here and is reported only by its message, which may be null.
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							mCallback.requestFailure(e.getMessage());
						}
					});
				}
			}
		}).start();
	}

	private String signIn() throws Exception {
		URL url = new URL(mContext.getString(R.string.signin_url));
		HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		connection.setDoOutput(true);
		OutputStream out = connection.getOutputStream();
		out.write(("email=" + URLEncoder.encode(email, "UTF-8") + "&password=" + URLEncoder.encode(password, "UTF-8")).getBytes("UTF-8"));
		out.close();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		copy(connection.getInputStream(), body);
		JSONObject user = new JSONObject(body.toString("UTF-8"));

		File image = new File(mContext.getFilesDir(), "profileImage.png");
		// The image value is resolved against the sign-in URL, so a relative path stays on the
		// same host while an absolute URL replaces it.
		copy(new URL(url, user.getString("image")).openStream(), new FileOutputStream(image));
		PreferenceManager.getDefaultSharedPreferences(mContext).edit()
				.putString("username", user.getString("username"))
				.putString("userid", user.getString("userid"))
				.putString("profileImage", image.getPath()).commit();
		return image.getPath();
	}

	private static void copy(InputStream in, OutputStream out) throws Exception {
		byte[] buffer = new byte[8192];
		// Copies until the end of the stream, then closes both streams.
		for (int n; (n = in.read(buffer)) > 0;)
			out.write(buffer, 0, n);
		in.close();
		out.close();
	}
}
