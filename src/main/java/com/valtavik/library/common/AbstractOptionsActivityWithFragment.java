package com.valtavik.library.common;

import android.annotation.TargetApi;
import android.content.Intent;
import android.support.v4.util.SparseArrayCompat;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.valtavik.library.ActivityCallbacks;
import com.valtavik.library.common.gapi.GDriveAdapter;
import com.valtavik.library.view.ViewUtils;

/**
 * Basic Preference activity for application.
 * <p>
 * It takes more or less the same handling {@link AbstractGameActivity} as some
 * things are similar.
 * 
 * 
 */
public abstract class AbstractOptionsActivityWithFragment extends AbstractPreferenceActivity implements View.OnClickListener, ActivityCallbacks {


	/** Maps the request code with the GDrive adapter instance. **/
	private SparseArrayCompat<GDriveAdapter> activityResultHandlers;

	public AbstractOptionsActivityWithFragment() {
		super();
		activityResultHandlers = new SparseArrayCompat<GDriveAdapter>(3);
	}

	public void handleGoBack(View view) {
		finish();
	}

	/**
	 * {@inheritDoc}
	 */
	@TargetApi(11)
	@Override
	protected boolean isValidFragment(final String fragmentName) {
        // Only classes returned by getFragmentClasses may be loaded. Names are compared with
        // Class.getName, so nested classes must use the $ form.
        Class<?>[] fragmentClasses = getFragmentClasses();
        for (Class<?> c : fragmentClasses) {
            if (c.getName().equals(fragmentName)) {
                return true;
            }
        }
		// we return false as there is no valid fragment name
		return false;
	}

	@Override
	public final void registerRequest(int reqId, GDriveAdapter handler) {
		activityResultHandlers.put(reqId, handler);
	}

	/**
	 * Cancel the request if exists.
	 */
	@Override
	public final void cancelRequest(int reqId) {
		// Removed before release, so a later result for this code goes to super.onActivityResult.
		GDriveAdapter handler = activityResultHandlers.get(reqId);
		if (handler != null) {
			activityResultHandlers.remove(reqId);
			handler.release();
		}
	}

	/**
	 * Handle activity result.
	 * 
	 * If no handler is found, just delegate to super class.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// First find the handler
		GDriveAdapter handler = activityResultHandlers.get(requestCode);
		if (null != handler) {
			if (handler.onActivityResult(requestCode, resultCode)) {
				return;
			}
		}

		// Go back to super if no handler found.
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
    public void onClick(final View v) {
        if (v.getId() == R.id.goBack) {
            // The listener is cleared first, so a second tap cannot call handleGoBack again.
            v.setOnClickListener(null);
            handleGoBack(v);
        }
    }
	
	@Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Clears the first child of the decor's root view. Any failure is only logged, since
            // the activity is already destroyed.
            ViewUtils.removeViewSafely((ViewGroup) ((ViewGroup) getWindow().getDecorView().getRootView()).getChildAt(0));
        } catch (final Exception e) {
            Log.w("Options", "Cannot clear view : " + e.getMessage());
        }
    }

    protected abstract Class<?>[] getFragmentClasses();
}
