package com.uzmap.pkg.uzcore;

import android.content.Context;

/**
 * Stand-in for the APICloud engine's web view (a host program, served nowhere): the page a module
 * belongs to, made from the page's activity. The module reads nothing from it.
 */
public class UZWebView {
    public UZWebView(Context context) {
    }
}
