/*
 * Sign-in screen that shows either a sign-in form or a profile view, depending on whether a
 * non-empty "username" is stored in default shared preferences. Signing in validates both fields,
 * shows a shared progress dialog and starts a SignIn request with this activity as its callback;
 * requestSuccess, requestFailure and setImage report the outcome. Signing out deletes the stored
 * user keys. Both paths return to MainActivity through onBack.
 */
package com.mirefen.emoji;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalbeto.app.http.InterfaceHttpRequest;
import com.dalbeto.app.http.SignIn;
import com.dalbeto.app.utils.CustomEditText;

@SuppressWarnings("deprecation")
public class ActivityLogin extends Activity implements InterfaceHttpRequest
{
	CustomEditText etEmail, etPassword;
	Button btnCancel, btnSignIn, btnSignOut, btnSignIn1;
	/**
	 * Static and public, so it can be reached through the class; each onCreate replaces it with a
	 * dialog bound to the new activity.
	 */
	public static ProgressDialog pdialog = null;
	LinearLayout layoutSigninContainer, layoutProfileContainer;
	ImageView ivPicture;
	TextView tvInfoString;
	/**
	 * Set once in onCreate from the stored username, and decides what btnSignIn does when clicked.
	 */
	boolean isSignedIn = false;
	

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
	
		
		pdialog = new ProgressDialog(this);
		pdialog.setCancelable(false);
		pdialog.setMessage("Signing In...");

		etEmail = (CustomEditText) findViewById(R.id.etLoginEmail);
		etPassword = (CustomEditText) findViewById(R.id.etLoginPassword);
		etEmail.setInputType(InputType.TYPE_CLASS_TEXT);

		btnCancel = (Button) findViewById(R.id.btnGrafitiWallClose);
		btnSignIn = (Button) findViewById(R.id.btnSignin);

		btnSignIn1 = (Button) findViewById(R.id.btnSignIn1);
		btnSignOut = (Button) findViewById(R.id.btnSingOut);
		
		ivPicture = (ImageView) findViewById(R.id.ivPicture);
		tvInfoString = (TextView) findViewById(R.id.tvInfoString);
		
		layoutSigninContainer = (LinearLayout) findViewById(R.id.layoutSigninContainer);
		layoutProfileContainer = (LinearLayout) findViewById(R.id.layoutProfileContainer);
		
		SharedPreferences prefs =  PreferenceManager.getDefaultSharedPreferences(this);
		String username = "";
		// An absent or empty username means signed out; the stored profileImage path, if any, is
		// decoded as a file path rather than as an asset.
		if (prefs.contains("username"))
		{
			username  = prefs.getString("username", "");
		}
		
		if (username.isEmpty())
		{
			isSignedIn = false;
		    layoutProfileContainer.setVisibility(View.GONE);
		    layoutSigninContainer.setVisibility(View.VISIBLE);
		    btnSignIn.setText("Sign In");
		}
		else
		{
			isSignedIn = true;
			String imagePath = "";
			if (prefs.contains("profileImage"))
			{
				imagePath  = prefs.getString("profileImage", "");
			}
			
			if(!imagePath.isEmpty())
			{
				ivPicture.setImageBitmap(BitmapFactory.decodeFile(imagePath));
			}
			
			btnSignIn.setText("Sign Out");
			tvInfoString.setText("Signed as " + username);
		    layoutProfileContainer.setVisibility(View.VISIBLE);
		    layoutSigninContainer.setVisibility(View.GONE);
		}
		
		btnCancel.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				onBack();
			}
		});

		// This button follows the stored state, while btnSignIn1 and btnSignOut below always
		// perform their single action.
		btnSignIn.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				if(isSignedIn)
					onSignOut();
				else
				onSignIn();
			}
		});
		
		
		btnSignIn1.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				onSignIn();
			}
		});
		

		btnSignOut.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				onSignOut();
			}
		});


	}

	/**
	 * Both validators run before the results are combined, since && on the calls would skip the
	 * password check once the email failed; the keyboard is hidden whatever the result.
	 */
	private boolean isValidInput()
	{
		boolean emailValid = etEmail.isValidInput();
		boolean passwordValid = etPassword.isValidInput();
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(etEmail.getRootView().getWindowToken(), 0);
		return (emailValid&&passwordValid);
	}
	
	private void onSignIn()
	{
		if (isValidInput())
		{
			pdialog.show();
			// This activity is passed both as the context and as the InterfaceHttpRequest that
			// receives the result.
			SignIn signIn = new SignIn(this, etEmail.getText().toString(), etPassword.getText().toString(), this);
			signIn.onRun();
		}
	}
	
	@SuppressLint("CommitPrefEdits")
	private void onSignOut()
	{
		// Removes exactly the three user keys; commit writes synchronously, so the next onCreate
		// already sees no username.
		SharedPreferences prefs =  PreferenceManager.getDefaultSharedPreferences(this);
		
		SharedPreferences.Editor edit = prefs.edit();
		edit.remove("username");
		edit.remove("userid");
		edit.remove("profileImage");
		edit.commit();

		onBack();
	}

	/**
	 * Cancel, sign-out and successful sign-in all end here, so each leaves with the keyboard
	 * hidden.
	 */
	private void onBack() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(etEmail.getRootView().getWindowToken(), 0);
		Intent intent = new Intent(this, MainActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT); // reuse the
																// activity if it
																// is already in
																// the back stack,
																// else create new
		this.startActivity(intent);
	}

	@Override
	public void requestFailure(String errMsg)
	{
		// Only hides the dialog; the form keeps what was entered, so the user can try again.
		pdialog.hide();
	}

	@Override
	public void requestSuccess()
	{
		pdialog.hide();
		onBack();
	}

	@Override
	public void setImage(String imagePath) 
	{
		ivPicture.setImageBitmap(BitmapFactory.decodeFile(imagePath));
	}
}
