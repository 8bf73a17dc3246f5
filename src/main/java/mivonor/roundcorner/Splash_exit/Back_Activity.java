/*
 * Exit screen that shows a grid of apps from a JSON array cached in PreferencesUtils, and asks on
 * back press whether to leave. setAppInList measures the hours since the fetch time stored under
 * time_of_get_app_EXIT. Under six hours it shows the cache; otherwise, when online, it fetches on
 * a background thread. A successful fetch stores the response and time, then runs setAppInList
 * again. The three static lists hold the parsed apps for the adapter and click handler.
 */
package mivonor.roundcorner.Splash_exit;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import mivonor.roundcorner.R;
import mivonor.roundcorner.server_data.Applist_Adapter;
import mivonor.roundcorner.server_data.CallAPI;
import mivonor.roundcorner.server_data.Glob;
import mivonor.roundcorner.server_data.PreferencesUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Back_Activity extends AppCompatActivity {

    GridView applist3;
    /**
     * Static, so these lists outlive the activity. Parsing a non-empty array clears and refills
     * all three in the same order, which keeps index i of each list on the same app.
     */
    public static ArrayList<String> listUrl1 = new ArrayList<>();
    public static ArrayList<String> listName1 = new ArrayList<>();
    public static ArrayList<String> listIcon1 = new ArrayList<>();
    private PreferencesUtils pref;

    private Dialog dialog;
    private int totalHours;
    /**
     * Set after a successful fetch, so an empty cached array or answer triggers at most one request
     * per activity instance.
     */
    private boolean isAlreadyCall = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_back_);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        pref = PreferencesUtils.getInstance(this);
        bindview();
        setAppInList();
    }

    private void bindview() {
        applist3 = findViewById(R.id.applist3);

    }

    /**
     * A connecting network counts as online. With no active network, getActiveNetworkInfo gives
     * null and this returns false.
     */
    public boolean isOnline() {
        ConnectivityManager conMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = conMgr.getActiveNetworkInfo();
        return (netInfo != null && netInfo.isConnectedOrConnecting());
    }


    @Override
    public void onBackPressed() {

        // super.onBackPressed is not called, so back alone never closes the activity. The dialog
        // is not cancelable, so the user must pick one of the two buttons.
        dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.exit_dialog);
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        AdView adView = dialog.findViewById(R.id.adView);
        if (isOnline()) {
            adView.setVisibility(View.VISIBLE);
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        } else {

            adView.setVisibility(View.INVISIBLE);
        }

        Button cancel = dialog.findViewById(R.id.btn_no);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(Back_Activity.this, Start_Activity.class));
                finish();
                dialog.dismiss();
            }
        });

        Button exit = dialog.findViewById(R.id.btn_yes);
        exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                System.exit(0);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private void callApiForApplist() {


        new Thread(new Runnable() {
            @Override
            public void run() {
                // showMoreApps, which the success path reaches, sets the adapter through
                // runOnUiThread, so the grid is only touched on the UI thread.
                CallAPI.callGet("", "app_id=" + Glob.appID + "&category=exit", false, new CallAPI.ResultCallBack() {
                    @Override
                    public void onSuccess(int responseCode, String response) {
                        isAlreadyCall = true;
                        System.out.println("Response-" + response);
                        System.out.println("Code-" + responseCode);

                        // After the response and time are stored, setAppInList sees an age of zero
                        // hours and shows the stored answer instead of fetching again. A failure
                        // stores nothing, so the old time stays and the next start of this
                        // activity fetches again.
                        pref.setPrefString("exit_json", response);
                        setTimeForApp();
                        setAppInList();

                    }

                    @Override
                    public void onFailure(int responseCode, String description) {
                    }

                    @Override
                    public void onCancelled() {

                    }


                });
            }
        }).start();

    }

    private void setAppInList() {


        Calendar c = Calendar.getInstance();

        // Both times pass through the same second-precision format. If parsing the stored time
        // fails, the catch sets totalHours to 0, which takes the cache path; with nothing cached,
        // that path fetches.
        SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
        String formattedDate = df.format(c.getTime());

        String storedTime = pref.getPrefString("time_of_get_app_EXIT");
        try {
            Date d1 = df.parse(formattedDate);
            Date d2 = df.parse(storedTime);

            // in milliseconds
            long diff = d1.getTime() - d2.getTime();


            // Integer division truncates. For example, 5 h 59 min gives 5 and uses the cache,
            // while 6 h 0 min gives 6 and refetches. A stored time an hour or more ahead gives a
            // negative count, which also refetches.
            totalHours = (int) (diff / (60 * 60 * 1000));


        } catch (Exception e) {
            e.printStackTrace();
            totalHours = 0;
        }

        if ((totalHours >= 0 && totalHours < 6)) {
            showMoreApps();
        } else {
            if (isOnline()) {
                callApiForApplist();
            } else {
                // Offline, a stale cache is still shown rather than an empty grid.
                showMoreApps();

            }
        }
    }

    private void showMoreApps() {

        String storedJson = pref.getPrefString("exit_json");


        if (!TextUtils.isEmpty(storedJson)) {

            try {
                JSONArray jArray = new JSONArray(storedJson);

                if (jArray.length() > 0) {
                    listName1.clear();
                    listUrl1.clear();
                    listIcon1.clear();

                    for (int j = 0; j < jArray.length(); j++) {
                        // Each element needs app_name, url and app_img. A missing key throws
                        // JSONException, which stops the loop with the lists partly filled and no
                        // adapter set.
                        JSONObject listObj = jArray.getJSONObject(j);

                        String app_name = listObj.getString("app_name");

                        String app_url = listObj.getString("url");

                        String app_icon = listObj.getString("app_img");

                        listIcon1.add(app_icon);
                        listName1.add(app_name);
                        listUrl1.add(app_url);

                    }

                    final Applist_Adapter adapterApp1 = new Applist_Adapter(this, Back_Activity.listUrl1, Back_Activity.listIcon1, Back_Activity.listName1);
                    // runOnUiThread runs at once on the UI thread and posts otherwise, because
                    // showMoreApps is also reached from the fetch thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            applist3.setAdapter(adapterApp1);
                        }
                    });

                } else {
                    if (!isAlreadyCall) {
                        callApiForApplist();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else {
            // An empty answer is cached too, so it is fetched only once as well.
            if (!isAlreadyCall) {
                callApiForApplist();
            }
        }


        // Set on every call, replacing the earlier listener. It reads the static URL list by
        // position.
        applist3.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> l, View v, int position, long id) {
                Uri uri = Uri.parse(listUrl1.get(position));
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(Back_Activity.this, "You don't have Google Play installed", Toast.LENGTH_LONG).show();
                }
            }
        });

    }


    /**
     * Writes the current time in the same format setAppInList parses, so the two formats must stay
     * identical.
     */
    void setTimeForApp() {
        Calendar c = Calendar.getInstance();

        SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
        String formattedDate = df.format(c.getTime());

        pref.setPrefString("time_of_get_app_EXIT", formattedDate);
    }
}
