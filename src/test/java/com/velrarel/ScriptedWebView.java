package com.velrarel;

import android.webkit.ValueCallback;
import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A WebView whose page scripts answer as the search scripts would on a real device: Robolectric
 * runs no JavaScript, so a test gives the answers (by the start of the script called) and the
 * page reports that it finished loading.
 */
@Implements(WebView.class)
public class ScriptedWebView extends ShadowWebView {

    public static final Map<String, String> ANSWERS = new LinkedHashMap<>();

    @RealObject
    private WebView webView;

    @Implementation
    @Override
    protected void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
        super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
        if (getWebViewClient() != null) {
            getWebViewClient().onPageFinished(webView, baseUrl);
        }
    }

    @Implementation
    @Override
    protected void evaluateJavascript(String script, ValueCallback<String> callback) {
        super.evaluateJavascript(script, callback);
        for (Map.Entry<String, String> answer : ANSWERS.entrySet()) {
            if (script.startsWith(answer.getKey())) {
                callback.onReceiveValue(answer.getValue());
                return;
            }
        }
        callback.onReceiveValue("null");
    }
}
