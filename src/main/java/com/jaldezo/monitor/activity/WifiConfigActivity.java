/*
 * Shows the Wi-Fi setup layout under a custom action bar. The bar's left button closes the screen,
 * its right button is hidden, and its text shows the activity title.
 */
package com.jaldezo.monitor.activity;

import android.app.ActionBar;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.common.gooclient.R;

public class WifiConfigActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // The title must be set before initActionBar, which copies it into the custom bar's text
        // view.
        setTitle(R.string.kWiFiConfigTool);
		this.setContentView(com.jaldezo.sydefen5.R.layout.wifi_config_layout);
		getActionBar().setCustomView(com.jaldezo.sydefen5.R.layout.frame_action_bar);
				
		// Only the custom view is displayed, so the bar shows none of its standard title or icon.
		getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getActionBar().setDisplayShowCustomEnabled(true);  
        
		initActionBar();
	}
	
	private void initActionBar()
	{
		ImageButton backBtn=getActionBar().getCustomView().findViewById(com.jaldezo.sydefen5.R.id.action_left_bto);
		backBtn.setImageResource(com.jaldezo.sydefen5.R.drawable.back_selector);
		backBtn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		ImageButton image = getActionBar().getCustomView().findViewById(com.jaldezo.sydefen5.R.id.action_right_bto); 
		image.setVisibility(View.GONE);

		TextView title=getActionBar().getCustomView().findViewById(com.jaldezo.sydefen5.R.id.action_title_text);
		title.setText(this.getTitle());
	}

}
