// Stand-in for Google Mobile Ads: the error a failed load or show reports.
package com.google.android.gms.ads;

public class AdError {
    private final String text;

    public AdError(int code, String message) {
        text = code + ": " + message;
    }

    @Override
    public String toString() {
        return text;
    }
}
