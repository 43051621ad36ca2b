/*
 * Stand-in for the device's WebView provider, which Robolectric, the host here, lacks: it answers
 * WebChromeClient.FileChooserParams.parseResult, the picked file's Uri of a successful result, as the
 * provider does. Registered for every run in robolectric.properties.
 */
package kr.mimevan;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebChromeClient;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(WebChromeClient.FileChooserParams.class)
public class ShadowFileChooserParams {

    @Implementation
    protected static Uri[] parseResult(int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK || data == null || data.getData() == null) {
            return null;
        }
        return new Uri[]{data.getData()};
    }
}
