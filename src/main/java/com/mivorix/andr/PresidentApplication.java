/*
 * Fills the base application's factory hooks with fixed choices: debug off, a provider and a
 * config that carry no ads, and a plain tracking component.
 */
package com.mivorix.andr;

import com.valtavik.library.common.ads.AdConfig;
import com.valtavik.library.common.ads.AdProvider;
import com.valtavik.library.common.ads.NoAdsProvider;
import com.valtavik.library.common.ads.NullAdConfig;
import com.valtavik.library.common.tracking.CommonComponent;

/**
 * The application named in the manifest: no ads, no debug store links.
 */
public class PresidentApplication extends AbstractPresidentApplication {

    @Override
    public boolean isDebugEnabled() {
        // Constant false, whatever the build or device.
        return false;
    }

    @Override
    public AdProvider createAdProvider() {
        return new NoAdsProvider();
    }

    @Override
    public AdConfig createAdConfig() {
        return new NullAdConfig();
    }

    @Override
    public CommonComponent createComponent() {
        return new CommonComponent();
    }
}
