// Stand-in for the Google Mobile Ads SDK AdSize: a type only, handed to a custom event banner request.
package com.google.android.gms.ads;

public final class AdSize {
}
