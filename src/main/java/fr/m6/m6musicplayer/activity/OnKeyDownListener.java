/*
 * Lets objects intercept MainActivity key presses; returning true stops dispatch.
 */
package fr.m6.m6musicplayer.activity;

import android.view.KeyEvent;

public interface OnKeyDownListener {
    public boolean onKeyDown(int keyCode, KeyEvent event);
}
