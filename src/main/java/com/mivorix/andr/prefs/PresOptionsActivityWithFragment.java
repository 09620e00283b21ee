/*
 * Hosts the fragment-based options screen. Headers come from preference_headers, and the page
 * fragments are returned to the base class through getFragmentClasses. On create, when the view
 * tree has no back button, it hides the platform title and inserts its own title bar with a back
 * button into the decor view's first child. An incoming "originExtra" is handed back as the
 * activity result. Permission results go first to PresOptionsUtils, then to
 * PresidentStatsActivity, and reach the base class only when neither handles them.
 */
package com.mivorix.andr.prefs;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.valtavik.library.common.AbstractOptionsActivityWithFragment;
import com.valtavik.library.common.ResourceIds;
import com.valtavik.library.common.ads.AdManager;
import com.valtavik.library.util.ActivityUtils;
import com.mivorix.andr.R;
import com.mivorix.andr.prefs.fragment.OptionsAboutFragment;
import com.mivorix.andr.prefs.fragment.OptionsGeneralFragment;
import com.mivorix.andr.prefs.fragment.OptionsIHMFragment;
import com.mivorix.andr.prefs.fragment.OptionsNamesFragment;
import com.mivorix.andr.prefs.fragment.OptionsPokerRulesFragment;
import com.mivorix.andr.prefs.fragment.OptionsRulesFragment;
import com.mivorix.andr.prefs.fragment.OptionsSocialFragment;
import com.mivorix.andr.stats.PresidentStatsActivity;

import java.util.List;

/**
 * Options (parameters) for the game.
 */
public class PresOptionsActivityWithFragment extends AbstractOptionsActivityWithFragment {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityUtils.initActivity(this);
		AdManager.restoreCounters(this);
		
		// Set menu on the title (standard options activity)
		if(findViewById(ResourceIds.ViewIds.backButton) == null){
			// If android.R.id.title is absent, findViewById returns null and setVisibility throws.
			// That case is only logged, and the custom bar is still added.
			try{
				findViewById(android.R.id.title).setVisibility(View.GONE);
			}catch(Exception e){
				Log.w("Options", "Cannot hide prefs title bar : " + e.getMessage());
			}
			ViewGroup rootGroup = (ViewGroup)getWindow().getDecorView().getRootView();
			// The title bar goes into the decor view's first child. Only LinearLayout and
			// RelativeLayout containers get the bar, and any other container is left unchanged.
			rootGroup = (ViewGroup)rootGroup.getChildAt(0);
			if(rootGroup instanceof LinearLayout || rootGroup instanceof RelativeLayout){
				// add the new title bar (with menu)
				View menuBar = getWindow().getLayoutInflater().inflate(ResourceIds.LayoutIds.titleBar, rootGroup, false);
				TextView titleText = (TextView)menuBar.findViewById(ResourceIds.ViewIds.titleText);
				titleText.setText(getString(ResourceIds.StringIds.optionsLabel, getString(ResourceIds.StringIds.appName)));

				// The back button calls this activity as its click listener, which leads to
				// handleGoBack.
				menuBar.findViewById(ResourceIds.ViewIds.backButton).setOnClickListener(this);
				if(rootGroup instanceof RelativeLayout){
					// In a RelativeLayout the bar is full width, as tall as titleBarHeight, and
					// aligned to the top. The existing first child is then placed BELOW the
					// titleBar id so the page starts under the bar. This relies on the inflated
					// bar carrying that id.
					LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT, getResources().getDimensionPixelSize(ResourceIds.DimenIds.titleBarHeight));
					params.addRule(RelativeLayout.ALIGN_PARENT_TOP, LayoutParams.FILL_PARENT);
					if(rootGroup.getChildCount() > 0){
						LayoutParams page = (LayoutParams)rootGroup.getChildAt(0).getLayoutParams();
						if(page != null){
							page.addRule(RelativeLayout.BELOW, ResourceIds.ViewIds.titleBar);
							rootGroup.getChildAt(0).setLayoutParams(page);
						}
					}
					rootGroup.addView(menuBar, params);
				}else{
					// In a LinearLayout, index 0 places the bar before the existing content.
					rootGroup.addView(menuBar, 0);
				}
			}
		}
		// End set menu
		
		// pass the origin back to the caller
		final String originType = getIntent().getStringExtra("originExtra");
		// The same origin value is returned with RESULT_OK, so the caller gets it back in its
		// result. Without the extra, no result is set.
		if(originType != null){
			Intent data = new Intent();
			data.putExtra("originExtra", originType);
			setResult(RESULT_OK, data );
		}
	}

	@Override
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
		return super.onCreateView(parent, name, context, attrs);
	}
	

	/** Result for permission request. */
	@Override
	public void onRequestPermissionsResult(final int requestCode, final String[] permissions, 
			final int[] grantResults) {
		// The order matters: the first handler that returns true consumes the result, and later
		// handlers never see it.
		if (PresOptionsUtils.onRequestPermissionsResult(this, requestCode, grantResults)) {
			return;
		}
		if (PresidentStatsActivity.handlePermissionResult(this, requestCode, grantResults)) {
			return;
		}
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	
	/** goes back. */
	@Override
	public void handleGoBack(final View v) {
		// The back button set up in onCreate ends here and closes the options screen.
		finish();
	}
	
	@Override
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void onBuildHeaders(List<Header> target) {
		// The header list shown on the options screen is read from the preference_headers XML.
		loadHeadersFromResource(R.xml.preference_headers, target);
	}


	/**
	 * A static array shared by all instances and returned as-is by getFragmentClasses. It lists
	 * the seven page fragments this activity offers to the base class.
	 */
	private static Class<?>[] fragmentClasses = new Class<?>[]{
		OptionsAboutFragment.class,
		OptionsGeneralFragment.class,
		OptionsNamesFragment.class,
		OptionsIHMFragment.class,
		OptionsRulesFragment.class,
		OptionsPokerRulesFragment.class,
		OptionsSocialFragment.class
	};
	@Override
	protected final Class<?>[] getFragmentClasses(){
		return fragmentClasses;
	}
	
}
