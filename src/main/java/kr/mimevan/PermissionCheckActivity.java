/*
 * Launch gate shown before MainActivity: it checks a fixed set of runtime permissions and moves on
 * only when the required ones are granted. onCreate hides the navigation bar and calls
 * checkPermissions. That method either shows a rationale dialog, requests the missing permissions,
 * or goes straight to gotoNext. The system's answer comes back through onRequestPermissionsResult,
 * which calls gotoNext or finishes. gotoNext starts MainActivity and closes this screen together
 * with the activities below it.
 */
package kr.mimevan;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PermissionCheckActivity extends Activity {
    private static final String TAG = "PermissionCheckActivity";
    private final int MULTIPLE_PERMISSIONS = 1001;
    /**
     * Request code sent with every permission request from this screen; onRequestPermissionsResult
     * never checks it.
     */
    private static int PERMISSION_CHECK_ID = 1;
    /**
     * All of these are checked on every launch; the rationale dialog's positive button requests
     * the whole array again, not only the denied entries.
     */
    private static String[] CHECK_PERMISSIONS = {
            Manifest.permission.CALL_PHONE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.BLUETOOTH,
            Manifest.permission.BLUETOOTH_ADMIN,
            Manifest.permission.CAMERA
    };

    private long pressedTime = 0;


    // 하단 버튼 가리기용 메소드
    private void hideNavigationBar() {
        int uiOptions = getWindow().getDecorView().getSystemUiVisibility();

        int newUiOptions = uiOptions;
        boolean isImmersiveModeEnabled =
                ((uiOptions | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY) == uiOptions);
        Log.d("CMG", "MainActivity,  hideNavigationBar:  isImmersiveModeEnabled=" + isImmersiveModeEnabled);

        // XOR flips both flags instead of setting them, so calling this twice restores the
        // original visibility.
        newUiOptions ^= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        newUiOptions ^= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

        getWindow().getDecorView().setSystemUiVisibility(newUiOptions);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.i(TAG, "TIME TRACKING : PermissionCheckActivity.onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.permission_layout);


        Date date = new Date(System.currentTimeMillis());
        Log.d("CMG", "Date Check , onCreate:  date=" + date + ",, currentTime=" + System.currentTimeMillis());

        hideNavigationBar();

        Log.d("CMG", "PermissionCheckActivity,  onCreate:  L75  " + Build.VERSION.SDK_INT);

        checkPermissions();
    }

    private void checkPermissions() {
        List<String> permList = new ArrayList<>();

        // Stops at the first denied permission that needs a rationale: it shows the dialog and
        // returns. Any remaining permissions are then requested only through the dialog's positive
        // button, and the negative button closes the screen.
        for (String permission : CHECK_PERMISSIONS) {
            Log.d("CMG", "PermissionCheckActivity,  checkPermissions:  " + ContextCompat.checkSelfPermission(this, permission));
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setMessage(R.string.dialog_permission_rational);
                    builder.setCancelable(false);

                    builder.setPositiveButton("설정", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ActivityCompat.requestPermissions(PermissionCheckActivity.this, CHECK_PERMISSIONS, PERMISSION_CHECK_ID);
                        }
                    });

                    builder.setNegativeButton("취소", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            PermissionCheckActivity.this.finish();
                        }
                    });
                    AlertDialog dialog = builder.create();
                    dialog.show();
                    Log.d("CMG", "PermissionCheckActivity,  checkPermissions:  ");
                    return;
                }
                permList.add(permission);
            }
        }
        Log.d("CMG", "PermissionCheckActivity,  checkPermissions: permList.size() = " + permList.size());
        // An empty list means every permission is already granted, so no request is made and the
        // app continues at once.
        if (permList.size() > 0) {
            for (String perm : permList) {
                Log.d("CMG", "PermissionCheckActivity, 미승인 권한 : " + perm);
            }
            String[] perms = new String[permList.size()];
            permList.toArray(perms);
            ActivityCompat.requestPermissions(this, perms, PERMISSION_CHECK_ID);
        } else {
            gotoNext();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.d("CMG", "PermissionCheckActivity,  onRequestPermissionsResult  requestCode : " + requestCode + " grantResults.length=" + grantResults.length);
        boolean allGranted = true;
        Log.d("CMG", "PermissionCheckActivity,  onRequestPermissionsResult allGranted : " + allGranted);
        // An empty result array, as when the request is interrupted, leaves the screen open and
        // does nothing.
        if (grantResults.length > 0) {
            // 전화 걸기 권한은 거부되어도 진행한다
            for (int i = 0; i < grantResults.length; i++) {
                Log.d("CMG",  "PermissionCheckActivity,  onRequestPermissionsResult  grantResults[" + i + "] :  " + grantResults[i]);
                // CALL_PHONE results are skipped, and 0 is PERMISSION_GRANTED. So with the camera
                // granted and calling denied, allGranted stays true, while any other denial
                // finishes the activity.
                if(!permissions[i].equals(Manifest.permission.CALL_PHONE)) {
                    allGranted = allGranted && (grantResults[i] == PackageManager.PERMISSION_GRANTED);
                }
            }
            Log.d("CMG", "PermissionCheckActivity,  onRequestPermissionsResult: allGranted " + allGranted);
            if (allGranted) {
                gotoNext();
            } else {
                finish();
            }
        }
    }

    private void gotoNext() {
        Intent intent = new Intent(this, MainActivity.class);
        // 푸시 알림으로 들어온 경우 링크 정보를 MainActivity로 전달
        intent.putExtras(getIntent());
        Log.i(TAG, "TIME TRACKING : PermissionCheckActivity.gotoNext");
        startActivity(intent);
        // Closes this activity and those below it with the same affinity, so Back from
        // MainActivity cannot return to this screen.
        finishAffinity();
        Date date = new Date(System.currentTimeMillis());
        Log.d("CMG", "Date Check ,  gotoNext : date=" + date + ",, currentTime=" + System.currentTimeMillis());
    }



    public static MediaPlayer mMediaPlayer;
}
