package com.garravio.brinotra.webview;

/**
 * The web page that a message (type 999) or a beacon push (type 90) names in its "url" extra,
 * shown in the plain web view.
 */
public class PushWebViewActivity extends OldWebViewActivity {
}
