// Stand-in for the ads mediation adapter class, named in ad requests only.
package com.google.ads.mediation.admob;

public class AdMobAdapter {
}
