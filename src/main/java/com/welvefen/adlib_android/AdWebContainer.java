/*
 * Builds a vertical LinearLayout that fills its parent and holds a single WebView, which is
 * configured and then pointed at a URL decoded once when the class loads. All the work happens in
 * the constructor, in a fixed order: container layout, then WebView settings, then adding the
 * view, and loadUrl last. The class has its own XOR helpers with a different key cycle, so its
 * string cannot be decoded with another class's keys.
 */
package com.welvefen.adlib_android;

import android.content.Context;
import android.view.Gravity;
import android.webkit.WebView;
import android.widget.LinearLayout;

class AdWebContainer extends LinearLayout
{

    final AdActivity activity;
    private static final String url = xorDecode(xorChars(""));

    public AdWebContainer(AdActivity activity, Context context)
    {
        super(context);
        this.activity = activity;
        // -1 is MATCH_PARENT for both width and height.
        setLayoutParams(new android.widget.LinearLayout.LayoutParams(-1, -1));
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        WebView webview = new WebView(context);
        webview.getSettings().setJavaScriptEnabled(true);
        webview.getSettings().setAllowFileAccess(true);
        webview.getSettings().setBuiltInZoomControls(true);
        webview.getSettings().setPluginsEnabled(true);
        webview.getSettings().setSupportZoom(true);
        android.widget.LinearLayout.LayoutParams layoutparams = new android.widget.LinearLayout.LayoutParams(-1, -1);
        // A weight of 1 gives the WebView all the space left in the vertical layout.
        layoutparams.weight = 1.0F;
        webview.setLayoutParams(layoutparams);
        webview.getSettings().setJavaScriptEnabled(true);
        webview.requestFocus();
        addView(webview);
        // The URL is loaded only after the settings are applied and the view is added, so the
        // first page already runs with JavaScript and zoom enabled.
        webview.loadUrl(url);
    }

    // Single-character strings get an extra XOR before the rolling key is applied.
    private static char[] xorChars(String s)
    {
        char[] chars = s.toCharArray();
        if (chars.length == 1)
        {
            // Combined with key 9 at position 0 in xorDecode, a one-character string is XORed
            // overall with 0x35 ^ 0x09 = 0x3c.
            chars[0] ^= 0x35;
        }
        return chars;
    }

    // Reverses the rolling five-byte XOR applied to the string constants.
    private static String xorDecode(char[] chars)
    {
        // The key cycles on i % 5 through 9, 56, 38, 35 and 53.
        for (int i = 0; i < chars.length; i++)
        {
            int key;
            switch (i % 5)
            {
                case 0:
                    key = 9;
                    break;
                case 1:
                    key = 56;
                    break;
                case 2:
                    key = 38;
                    break;
                case 3:
                    key = 35;
                    break;
                default:
                    key = 53;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
    
}
