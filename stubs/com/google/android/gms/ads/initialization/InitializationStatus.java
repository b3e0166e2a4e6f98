/* Stand-in for Google's ads SDK: the status handed to OnInitializationCompleteListener. */
package com.google.android.gms.ads.initialization;

public class InitializationStatus {
}
