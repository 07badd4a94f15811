// Stand-in for the Google Mobile Ads SDK interface of the same name (not served here): the (empty) result passed when initialization completes.
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
