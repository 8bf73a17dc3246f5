/*
 * Transparent host that shows a dialog fragment about the corners being switched on or off, using
 * the boolean passed in CORNERS_STATUS_KEY. It closes open system dialogs first, and finishes
 * itself when the dialog reports dismissal or when it is paused.
 */
package mivonor.roundcorner.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import mivonor.roundcorner.R;
import mivonor.roundcorner.dialogs.CornersStatusChangeDialog;

public class CornersStatusChangeActivity extends AppCompatActivity implements CornersStatusChangeDialog.OnFragmentInteractionListener {
    public static final String CORNERS_STATUS_KEY = "CORNERS_STATUS_KEY";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_corners_status_change);

        // Asks the system to close its open dialogs and panels so this dialog is not hidden behind
        // them.
        sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        Intent mIntent = getIntent();
        if (mIntent != null) {
            Bundle mExtra = mIntent.getExtras();
            // Without the key no dialog is shown, and the activity stays until it is paused.
            if (mExtra != null && mExtra.containsKey(CORNERS_STATUS_KEY)) {
                CornersStatusChangeDialog mDialog = CornersStatusChangeDialog.newInstance(mExtra.getBoolean(CORNERS_STATUS_KEY, false));
                mDialog.show(getSupportFragmentManager(), CornersStatusChangeDialog.class.getSimpleName());
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Finishing on pause means leaving the screen ends this activity, so it never waits in the
        // back stack.
        finish();
    }

    @Override
    public void onCornerStatusChangeDialogDismissed() {
        finish();
    }
}
