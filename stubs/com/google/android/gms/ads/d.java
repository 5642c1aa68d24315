// Stand-in for the ads SDK's ad sizes, under the names the app calls them by.
package com.google.android.gms.ads;

public final class d {
    public static final d c = new d();
    public static final d e = new d();
    public static final d i = new d();

    private d() {
    }
}
