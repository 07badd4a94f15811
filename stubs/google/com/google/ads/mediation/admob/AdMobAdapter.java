// Stand-in for the Google Mobile Ads SDK class of the same name (not served here): an empty class, used only as the key of network extras.
package com.google.ads.mediation.admob;

public class AdMobAdapter {
}
