// Stand-in for Google AdMob's MediaContent: the media of a native ad; none exists, since no native ad is delivered.
package com.google.android.gms.ads;

public interface MediaContent {}
