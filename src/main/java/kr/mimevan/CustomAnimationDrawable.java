/*
 * A frame animation built from another AnimationDrawable's frames and their durations. Each start()
 * reports the end of its run through onAnimationFinish, once the last frame has been shown for its
 * duration.
 */
package kr.mimevan;

import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Looper;

public abstract class CustomAnimationDrawable extends AnimationDrawable {

    private final Handler mAnimationHandler = new Handler(Looper.getMainLooper());

    public CustomAnimationDrawable(AnimationDrawable aniDrawable) {
        for (int i = 0; i < aniDrawable.getNumberOfFrames(); i++) {
            addFrame(aniDrawable.getFrame(i), aniDrawable.getDuration(i));
        }
    }

    @Override
    public void start() {
        super.start();

        int totalDuration = 0;
        for (int i = 0; i < getNumberOfFrames(); i++) {
            totalDuration += getDuration(i);
        }
        mAnimationHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                onAnimationFinish();
            }
        }, totalDuration);
    }

    /**
     * 애니메이션 한 번의 재생이 끝났을 때 호출
     */
    public abstract void onAnimationFinish();
}
