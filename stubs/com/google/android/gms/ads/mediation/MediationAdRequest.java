// Stand-in for the Google Mobile Ads SDK MediationAdRequest: a type only, the targeting of a mediation request.
package com.google.android.gms.ads.mediation;

public interface MediationAdRequest {
}
