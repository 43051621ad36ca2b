/*
 * MainActivity's WebChromeClient. It answers the page's file inputs, with the gallery or file
 * chooser, or with the camera straight away once app.setCameraDirect(true) was called; the result
 * comes back through MainActivity.onActivityResult. It also shows the page's full-screen video view
 * over the whole window and takes it away again.
 */
package kr.mimevan;

import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;

import androidx.core.content.FileProvider;

import java.io.File;

public class FullscreenableChromeClient extends WebChromeClient {
    private final MainActivity mActivity;
    private View mCustomView;
    private CustomViewCallback mCustomViewCallback;

    public FullscreenableChromeClient(MainActivity activity) {
        this.mActivity = activity;
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        mActivity.mFilePathCallback = filePathCallback;

        if (MainActivity.cameraDirect) {
            // 카메라 바로 실행: 찍은 사진은 앱 내부 파일에 저장
            File imageFile = new File(MainActivity.cw.getFilesDir(), "capture_" + System.currentTimeMillis() + ".jpg");
            MainActivity.mImageCaptureUri = FileProvider.getUriForFile(mActivity, mActivity.getPackageName() + ".fileprovider", imageFile);

            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, MainActivity.mImageCaptureUri);
            cameraIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            mActivity.startActivityForResult(cameraIntent, MainActivity.REQUEST_CAMERA);
        } else {
            mActivity.startActivityForResult(fileChooserParams.createIntent(), MainActivity.REQUEST_FILE_CHOOSER);
        }
        return true;
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        mCustomView = view;
        mCustomViewCallback = callback;
        ((ViewGroup) mActivity.getWindow().getDecorView()).addView(view, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mActivity.findViewById(R.id.webView).setVisibility(View.GONE);
    }

    @Override
    public void onHideCustomView() {
        if (mCustomView == null) {
            return;
        }
        ((ViewGroup) mActivity.getWindow().getDecorView()).removeView(mCustomView);
        mActivity.findViewById(R.id.webView).setVisibility(View.VISIBLE);
        mCustomViewCallback.onCustomViewHidden();
        mCustomView = null;
        mCustomViewCallback = null;
    }
}
