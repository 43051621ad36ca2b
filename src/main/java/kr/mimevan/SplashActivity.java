/*
 * Shows an intro screen that plays the ani_splash frame animation, wrapped in
 * CustomAnimationDrawable, as an image's background. When the wrapper reports that the animation
 * finished, the activity opens MainActivity and closes itself, and the isCompleted flag makes that
 * hand-off happen only once.
 */
package kr.mimevan;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.util.Log;
import android.widget.Button;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * 인트로
 */
public class SplashActivity extends AppCompatActivity {

    private CustomAnimationDrawable animationSplash;

    private boolean isCompleted = false;  //애니메이션 완료여부

    private Button btn_SplashActivity_Skip;
    private ImageView img_SplashActivity;

    private String shareId;
    private boolean FLAG_URL_SCHEME;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        // The cast requires the ani_splash resource to be an AnimationDrawable, or it throws a
        // ClassCastException.
        animationSplash = new CustomAnimationDrawable((AnimationDrawable) getDrawable(R.drawable.ani_splash)) {
            @Override
            public void onAnimationFinish() {

                Log.d("CMG", "SplashActivity,  onAnimationFinish   isCompleted: " + isCompleted);

                // Setting the flag before navigating means a repeated finish callback cannot start
                // MainActivity twice.
                if (!isCompleted) {             //두번 호출 방지
                    isCompleted = true;

                    goNextActivity();
                }
            }
        };

        // This runs after setContentView, so the view exists; startAnimation relies on this field
        // being set.
        img_SplashActivity = findViewById(R.id.img_SplashActivity);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            startAnimation();
        }
    }

    /**
     * 애니메이션 시작
     */
    private void startAnimation() {

        img_SplashActivity.setBackground(animationSplash); //배경으로 설정
        // Play the frames a single time instead of looping.
        animationSplash.setOneShot(true);  //한 번만 재생
        animationSplash.start(); //시작
        animationSplash.start();
    }

    /**
     * 메인액티비티로 이동
     */
    private void goNextActivity() {

        Intent intent = new Intent(SplashActivity.this, MainActivity.class);
        startActivity(intent);
        // Finishing removes the splash from the back stack, so pressing Back in MainActivity does
        // not return here.
        finish();
    }
}
