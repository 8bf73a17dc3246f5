/*
 * Flips the stored corners-enabled flag for the general, package-less RoundableInfo entry whenever
 * this receiver fires. It reads that entry from DatabaseRepository, inverts areCornersEnabled and
 * writes it back. Once the write succeeds it tells local listeners to refresh their lists, opens
 * CornersStatusChangeActivity with the new state and sends an analytics event. If the read or the
 * write fails, the chain stops and none of these follow-up steps run.
 */
package mivonor.roundcorner.broadcast_receivers;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import mivonor.roundcorner.activities.CornersStatusChangeActivity;
import mivonor.roundcorner.models.RoundableInfo;
import mivonor.roundcorner.utils.AnalyticsUtils;
import mivonor.roundcorner.utils.DatabaseRepository;

import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;

public class NotificationPlayPauseBroadcastReceiver extends BroadcastReceiver {

    public NotificationPlayPauseBroadcastReceiver() {
    }

    @Override
    public void onReceive(final Context context, Intent intent) {
        // The entry is looked up by this probe object's hashCode, and the same object is the
        // default when the lookup emits nothing.
        RoundableInfo roundableInfo = new RoundableInfo();
        roundableInfo.identifier = "General. No Package Name.";
        final DatabaseRepository instance = DatabaseRepository.getInstance(context.getApplicationContext());
        // first() turns the stream into a Single, so a missing entry still reaches onSuccess as
        // the probe, starting from its default flag.
        instance
                .get(RoundableInfo.class, roundableInfo.hashCode())
                .first(roundableInfo)
                .subscribe(new SingleObserver<RoundableInfo>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(final RoundableInfo roundableInfo) {
                        roundableInfo.areCornersEnabled = !roundableInfo.areCornersEnabled;
                        // The key is recomputed from the modified object before saving, so the put
                        // uses the hash of the object as it now stands.
                        roundableInfo._id = roundableInfo.hashCode();
                        instance.put(roundableInfo).subscribe(new SingleObserver<RoundableInfo>() {
                            @Override
                            public void onSubscribe(Disposable d) {

                            }

                            @SuppressLint("WrongConstant")
                            @Override
                            public void onSuccess(RoundableInfo info) {
                                // In-process receivers registered for this action are told to
                                // reload their RoundableInfo lists.
                                LocalBroadcastManager
                                        .getInstance(context.getApplicationContext())
                                        .sendBroadcast(new Intent("UPDATE_ROUNDABLE_INFOS_LIST_ACTION"));

                                Intent dialogIntent = new Intent(context, CornersStatusChangeActivity.class);
                                // NEW_TASK is needed because the start comes from a receiver
                                // context rather than an activity, and CLEAR_TASK with it clears
                                // any existing task first.
                                dialogIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK
                                        | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                Bundle bundle = new Bundle();
                                // The extra carries the flag as saved, under the same key string
                                // CornersStatusChangeDialog reads from its arguments.
                                bundle.putBoolean("CORNERS_STATUS_KEY", info.areCornersEnabled);
                                dialogIntent.putExtras(bundle);
                                context.startActivity(dialogIntent);

                                // Sent only after a successful save, so failed toggles are not
                                // counted.
                                AnalyticsUtils.getInstance().sendEvent("CATEGORY_NOTIFICATION_CORNERS_TOGGLE_CLICKED", "", "");
                            }

                            @Override
                            public void onError(Throwable e) {

                            }
                        });
                    }

                    @Override
                    public void onError(Throwable e) {

                    }
                });
    }
}
