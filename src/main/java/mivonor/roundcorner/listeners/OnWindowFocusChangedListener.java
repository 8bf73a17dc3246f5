/*
 * A callback that passes on a window's focus gain or loss as a boolean.
 */
package mivonor.roundcorner.listeners;

public interface OnWindowFocusChangedListener {
    void onWindowFocusChanged(boolean hasFocus);
}
