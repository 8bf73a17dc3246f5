/*
 * A callback for a press of the app bar's back button.
 */
package mivonor.roundcorner.listeners;

public interface OnAppBarBackButtonPressedListener {
    void onAppBarBackButtonPressed();
}
