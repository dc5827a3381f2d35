package com.uzmap.pkg.uzcore.uzmodule;

import com.uzmap.pkg.uzcore.UZWebView;

/**
 * Stand-in for the APICloud engine's module base class (a host program, served nowhere). The host
 * creates a module with its web view, calls its jsmethod_* methods and calls onClean when the page
 * goes away.
 */
public class UZModule {
    protected final UZWebView mWebView;

    public UZModule(UZWebView webView) {
        mWebView = webView;
    }

    protected void onClean() {
    }
}
