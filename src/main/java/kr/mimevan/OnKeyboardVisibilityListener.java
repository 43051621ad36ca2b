/*
 * Callback interface that reports whether the soft keyboard is now visible.
 */
package kr.mimevan;

public interface OnKeyboardVisibilityListener {
    void onVisibilityChanged(boolean visible);
}
