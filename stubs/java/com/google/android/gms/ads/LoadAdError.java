// Stand-in for the Google Mobile Ads SDK's LoadAdError: the error code of a failed load (AdRequest.ERROR_CODE_*).
package com.google.android.gms.ads;

public class LoadAdError {
    private final int code;

    public LoadAdError(int code) { this.code = code; }

    public int getCode() { return code; }
}
