/*
 * Base for every options page fragment. A subclass passes its preference group key and the XML
 * holding that group. onCreate loads the XML, sets the group up through PresOptionsUtils, and
 * writes "options / page title" into the host's titleText view when present. onDestroy clears the
 * listeners under the same key. The host must be PresOptionsActivityWithFragment, since
 * getActivity is cast to it.
 */
package com.mivorix.andr.prefs.fragment;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.preference.PreferenceGroup;
import android.widget.TextView;

import com.valtavik.library.common.ResourceIds;
import com.mivorix.andr.prefs.PresOptionsActivityWithFragment;
import com.mivorix.andr.prefs.PresOptionsUtils;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public abstract class BaseOptionsFragment extends PreferenceFragment {

	private String prefKey;
	private int xmlResId;
	
	public BaseOptionsFragment(final String prefKey, int xmlResId){
		this.prefKey = prefKey;
		this.xmlResId = xmlResId;
	}
	
	
	/** {@inheritDoc} */
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.addPreferencesFromResource(xmlResId);
		// prefKey must name a PreferenceGroup inside xmlResId, or the cast fails.
		final PreferenceGroup prefGroup = (PreferenceGroup)findPreference(prefKey);
		PresOptionsUtils.setupPreferences((PresOptionsActivityWithFragment) getActivity(), prefGroup);
	
		final PresOptionsActivityWithFragment activity = (PresOptionsActivityWithFragment)getActivity();
		final int title = getTitleRes();
		TextView titleView = (TextView)activity.findViewById(ResourceIds.ViewIds.titleText);
		if(titleView != null){
			// For the about page this shows the options label, " / ", then the pref_about text.
			titleView.setText(activity.getText(ResourceIds.StringIds.options) + " / "+ activity.getText(title));
		}
	}

	
	/** {@inheritDoc} */
	@Override
	public void onDestroy() {
		super.onDestroy();
		PresOptionsUtils.clearAboutListeners((PreferenceGroup)findPreference(prefKey));
	}
	
	protected abstract int getTitleRes();
}
