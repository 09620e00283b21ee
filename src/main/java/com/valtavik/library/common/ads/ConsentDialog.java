/*
 * Full-width modal dialog that asks the user to choose personalized ads, non-personalized ads or,
 * when allowed, an ad-free version. The constructor configures the window and sets the layout.
 * show then wires the buttons and sizes the layout, so show must be the way the dialog is opened.
 * Each choice reports to the AdConsentListener and closes the dialog; the two ad choices also
 * persist a flag. The terms button opens a policy page on top without closing the dialog.
 */
package com.valtavik.library.common.ads;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import com.valtavik.library.common.ActionUtils;
import com.valtavik.library.common.LanguageHelper;
import com.valtavik.library.common.ResourceIds.DimenIds;
import com.valtavik.library.common.ResourceIds.DrawableIds;
import com.valtavik.library.common.ResourceIds.LayoutIds;
import com.valtavik.library.common.ResourceIds.StringIds;
import com.valtavik.library.common.ResourceIds.ViewIds;
import com.valtavik.library.view.HtmlDialog;
import com.valtavik.library.view.ViewUtils;

public final class ConsentDialog extends Dialog implements DialogInterface.OnCancelListener, View.OnClickListener
{
	private boolean adFreeAvailable;
	private AdConsentListener callback;
	
	public ConsentDialog(Context context, boolean adFreeAvailable, AdConsentListener callback)
	{
		super(context, ViewUtils.getPrimaryThemeId());
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext().getApplicationContext());
		// Fullscreen defaults to true on any SDK newer than DONUT unless the "fullscreen"
		// preference says otherwise.
		boolean fullscreen = prefs.getBoolean("fullscreen", Build.VERSION.SDK_INT > Build.VERSION_CODES.DONUT);
		
		if (fullscreen)
		{
			// requestFeature has to run before setContentView at the end of this constructor, or
			// Android throws.
			getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		}

		if (getWindow() != null && getWindow().getDecorView() != null
				&& getWindow().getDecorView().getBackground() != null)
		{
			// Alpha 0 makes the window's own background invisible, so only the layout's background
			// drawable set in show is seen.
			getWindow().getDecorView().getBackground().setAlpha(0);
		}
		
		// Not cancelable, so back or outside taps cannot close it; the user must pick a button.
		setCancelable(false);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		// FLAG_NOT_TOUCH_MODAL passes touches outside the dialog to windows behind it, and
		// WATCH_OUTSIDE_TOUCH still reports them to this window.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, 
        					 WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, 
        					 WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);	      
        
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.gravity = Gravity.CENTER;
        getWindow().setGravity(Gravity.CENTER);
        getWindow().setAttributes(lp);        

		this.callback = callback;
		this.adFreeAvailable = adFreeAvailable;
		
		setContentView(LayoutIds.consentDialog);
	}
	
	@Override
	public void dismiss()
	{
		try
		{
			// Swallows the IllegalArgumentException the window manager throws when the dialog's
			// window is no longer attached.
			super.dismiss();
		}
		catch (IllegalArgumentException e)
		{
			Log.w("ValtavikLib", "Error closing consent ads dialog : " + e.getMessage());
		}
	}

	@Override
	public void onCancel(DialogInterface dialog)
	{
		// Only logs; since the dialog is not cancelable, this runs only on an explicit cancel()
		// call.
		Log.d("ConsentDlg", ">>> DIALOG CANCELLED");	
	}
	
	@Override
	public void onClick(View view) 
	{
		int id = view.getId();
		
		if (ViewIds.personalAdsButton == id)
		{
			// "0" means personalized ads and "1" means non-personalized; the flag is saved before
			// the callback runs. callback must be non-null for these three buttons.
			saveNpaChoice("0");
			callback.dontUseNPA();
			
			dismiss();
		}
		else if (ViewIds.nonPersonalAdsButton == id)
		{
			saveNpaChoice("1");
			callback.useNPA();
			
			dismiss();
		}
		else if (ViewIds.adFreeButton == id)
		{
			// The ad-free choice saves nothing; it only notifies the callback.
			callback.useAdFreeVersion();
			
			dismiss();
		}
		else if (ViewIds.termsButton == id)
		{
			Context context = getContext();
			String termsUrl;
			
			termsUrl = ActionUtils.getPolicyUrl(LanguageHelper.getLanguage());
			// The terms page opens over the consent dialog, which stays open for a later choice.
			HtmlDialog html = new HtmlDialog(context, termsUrl, 
					android.R.style.Theme_Holo_Light_NoActionBar, true, context.getString(StringIds.termsTitle));
			html.show();
		}
	}

	private void saveNpaChoice(String value)
	{
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getContext().getApplicationContext()).edit();
		editor.putString("useNPA", value);
		editor.apply();

		// The confirmation toast appears for both ad choices.
		Toast.makeText(getContext(), StringIds.savedMessage, Toast.LENGTH_SHORT).show();
		Log.d("ConsentDlg", ">>> SET USE NPA ADS / " + value);
	}
	
	@Override
	public void show()
	{
		// Listeners and backgrounds are set here, after setContentView in the constructor, because
		// findViewById needs the inflated layout.
		setOnCancelListener(this);

		findViewById(ViewIds.dialogLayout).setBackgroundResource(DrawableIds.dialogBackground);
		
		Button button = (Button) findViewById(ViewIds.personalAdsButton);
		button.setBackgroundResource(DrawableIds.buttonBackground);
		button.setOnClickListener(this);
		
		button = (Button) findViewById(ViewIds.nonPersonalAdsButton);
		button.setBackgroundResource(DrawableIds.buttonBackground);
		button.setOnClickListener(this);
		
		button = (Button) findViewById(ViewIds.adFreeButton);
		if (adFreeAvailable)
		{
			button.setBackgroundResource(DrawableIds.buttonBackground);
			button.setOnClickListener(this);
		}
		else
		{
			// GONE also removes the button's space from the layout.
			button.setVisibility(View.GONE);
		}
		
		findViewById(ViewIds.termsButton).setOnClickListener(this);
		
		View dialogLayout = findViewById(ViewIds.dialogLayout);
		ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) dialogLayout.getLayoutParams();
		
		int margin = 0;

		params.width = ViewGroup.LayoutParams.MATCH_PARENT;
		margin = getContext().getResources().getDimensionPixelSize(DimenIds.dialogMargin);
		
		// The side margins are applied only for a positive dimension; otherwise the layout's own
		// margins stay.
		if (margin > 0)
		{
			params.leftMargin = margin;
			params.rightMargin = margin;
		}
		
		android.view.WindowManager.LayoutParams params2 = getWindow().getAttributes();
		// The window is widened too, so the layout's MATCH_PARENT fills the screen width minus the
		// margins.
		params2.width = ViewGroup.LayoutParams.MATCH_PARENT;
		getWindow().setAttributes(params2);
		
		super.show();
	}
}
