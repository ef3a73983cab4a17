/*
 * Shows a screen with three tab buttons and a close button. Each tab click calls setTab, which
 * first resets the previously highlighted button to light blue text. It then activates the chosen
 * button with white text and records it in currentTabButton. onCreate selects the featured tab
 * only after every button is looked up. Closing brings MainActivity forward instead of finishing
 * this screen.
 */
package com.mirefen.emoji;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

public class ActivityGrafitiWall extends Activity {

	Button btnFeatured;
    Button btnCategories;
    Button btnComingSoon;
    /**
     * Tab ids passed to setTab; each one selects one button in its if chain.
     */
    static int TAB_FEATURED = 0;
    static int TAB_CATEGORIES = 1;
    static int TAB_COMING_SOON = 2;
    int currentTab;
    
	/**
	 * Button currently shown as active; it stays null until the first setTab call, so the reset
	 * step is skipped that first time.
	 */
	Button currentTabButton;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_grafitiwall);
		Button btnCancel = (Button) findViewById(R.id.btnGrafitiWallClose);
		btnFeatured = (Button)findViewById(R.id.btnFeatured);

		btnFeatured.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
            	setTab(TAB_FEATURED);
            }
        });

		btnCategories = (Button)findViewById(R.id.btnCategories);
		btnCategories.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
            	setTab(TAB_CATEGORIES);
            }
        });

		btnComingSoon = (Button)findViewById(R.id.btnComingSoon);
		btnComingSoon.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
            	setTab(TAB_COMING_SOON);
            }
        });

		 btnCancel.setOnClickListener(new View.OnClickListener() {

		        @Override
		        public void onClick(View v) {
		        	onBack();
		        }
		    });
		
		 // Must run after all three tab buttons are assigned, because setTab dereferences them.
		 setTab(TAB_FEATURED);
	}

	/**
	 * Starts MainActivity without finishing this activity, so this one stays in the back stack.
	 */
	private void onBack() {
		Intent intent = new Intent(this, MainActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT); // reuse the
																// activity if it
																// is already in
																// the back stack,
																// else create new
		this.startActivity(intent);
	}
	
	/**
	 * Highlights the tab for num. A value matching none of the three ids still clears the old
	 * button and stores num, while currentTabButton keeps pointing at that now inactive button.
	 */
	private void setTab(int num)
	{
		 if (currentTabButton != null)
		 {
				currentTabButton.setActivated(false);
				currentTabButton.setTextColor(this.getResources().getColor(R.color.color_light_blue));
		 }
		 
		currentTab = num;
		// The first test uses num and the later ones use currentTab; they are equal here because
		// currentTab was just assigned.
		if (num == ActivityGrafitiWall.TAB_FEATURED)
		{
			
			btnFeatured.setActivated(true);
			btnFeatured.setTextColor(this.getResources().getColor(android.R.color.white));
			currentTabButton = btnFeatured;
		}
    	else
    	if (currentTab == ActivityGrafitiWall.TAB_CATEGORIES)
    	{
			
			btnCategories.setActivated(true);
			btnCategories.setTextColor(this.getResources().getColor(android.R.color.white));
			currentTabButton = btnCategories;
		}
    	else
    	if (currentTab == ActivityGrafitiWall.TAB_COMING_SOON)
    	{
			
			btnComingSoon.setActivated(true);
			btnComingSoon.setTextColor(this.getResources().getColor(android.R.color.white));
			currentTabButton = btnComingSoon;
		}
	}
}
