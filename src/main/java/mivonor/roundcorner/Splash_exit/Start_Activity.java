/*
 * Launch screen that shows a grid of promoted apps, a start button and an exit flow with a rating
 * prompt. onCreate prepares an interstitial ad, then setAppInList decides whether the cached app
 * list in preferences is fresh enough or must be fetched again. A fetch runs on a background
 * thread, stores the JSON response and its time, then calls setAppInList again so the new cache is
 * shown through showMoreApps. The three static lists are filled in the same order, so one grid
 * position picks the same entry in each. Pressing back either shows the rating dialog or moves on
 * to Back_Activity, depending on a stored rating flag.
 */
package mivonor.roundcorner.Splash_exit;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import mivonor.roundcorner.R;
import mivonor.roundcorner.activities.MainActivity;
import mivonor.roundcorner.ratting.AppPrefs;
import mivonor.roundcorner.ratting.RatingDialog;
import mivonor.roundcorner.server_data.AppList_Adapter_splash1;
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

public class Start_Activity extends AppCompatActivity {
    private InterstitialAd mInterstitialAdMob;
    /**
     * Filled by showMoreApps and read by the grid click handler, which opens the URL at the tapped
     * position.
     */
    public static ArrayList<String> listUrl = new ArrayList<>();
    public static ArrayList<String> listIcon = new ArrayList<>();
    public static ArrayList<String> listName = new ArrayList<>();
    GridView splash_app;
    private PreferencesUtils pref;
    /**
     * Set only after a successful fetch, so an empty or empty-array cache does not start another
     * request once one answer has arrived.
     */
    private boolean isAlreadyCall = false;
    private boolean dataAvailable = false;
    ImageView start_btn;
    private long diffMills = 0L;
    private int totalHours;
    public static AppCompatActivity activity;
    AppPrefs objPref;
    /**
     * Last rating reported by onRatingChanged; it stays 5 if the user submits without changing the
     * default.
     */
    float finalratings = 5;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start_);

        if (Build.VERSION.SDK_INT >= 23) {
            // A granted check returns 0 and a denied one -1, so the sum is nonzero when any of the
            // three permissions is missing; request code 10 is handed back to
            // onRequestPermissionsResult.
            if (ContextCompat.checkSelfPermission(getApplicationContext(), android.Manifest.permission.INTERNET) + ContextCompat.checkSelfPermission(getApplicationContext(), android.Manifest.permission.ACCESS_NETWORK_STATE) + ContextCompat.checkSelfPermission(getApplicationContext(), android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != 0) {
                ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.INTERNET, android.Manifest.permission.ACCESS_NETWORK_STATE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 10);
            }
        }

        activity = this;
        objPref = new AppPrefs(this);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);


        // The ad must be built before loadAdmobAd, which loads into this field.
        mInterstitialAdMob = buildAdmobFullAd();

        loadAdmobAd();

        pref = PreferencesUtils.getInstance(this);

        // bindview must run before setAppInList, because showMoreApps sets the adapter and click
        // listener on splash_app.
        bindview();

        setAppInList();




    }

    private void bindview() {
        start_btn = findViewById(R.id.start_btn);
        start_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                // MainActivity is started first; the interstitial, if one has loaded, is then
                // shown over it, and if none has loaded nothing more happens.
                startActivity(new Intent(Start_Activity.this, MainActivity.class));


                showAdmobInterstitial();


            }
        });


        splash_app = findViewById(R.id.splash_app);

    }

    public boolean isOnline() {
        ConnectivityManager connMgr = (ConnectivityManager)
                getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        return (networkInfo != null && networkInfo.isConnectedOrConnecting());
    }


    public InterstitialAd buildAdmobFullAd() {

        InterstitialAd interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.AdMob_InterstitialAd));
        interstitialAd.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded() {
            }

            public void onAdOpened() {
            }

            @Override
            public void onAdClosed() {
                // Loads a new ad after each close so the next start button press has one ready.
                loadAdmobAd();
            }
        });

        return interstitialAd;
    }

    public void loadAdmobAd() {

        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAdMob.loadAd(adRequest);

    }

    private void showAdmobInterstitial() {
        // show() is called only once loading has finished; otherwise the tap just opens
        // MainActivity.
        if (mInterstitialAdMob != null && mInterstitialAdMob.isLoaded()) {
            mInterstitialAdMob.show();
        }
    }

    private void setAppInList() {
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");

        String formattedDate = df.format(calendar.getTime());
        String lastDate = pref.getPrefString("time_of_get_app_splash");
        // If no time has been stored yet, parsing the stored value fails and totalHours becomes 0,
        // which leads to showMoreApps and, with an empty cache, to a fetch.
        try {
            Date date1 = df.parse(formattedDate);
            Date date2 = df.parse(lastDate);
            diffMills = date1.getTime() - date2.getTime();
            // Whole hours since the last fetch, rounded down: a fetch at 10:00 read at 17:30 gives
            // 7 hours, so the list is fetched again if online.
            totalHours = (int) (diffMills / (60 * 60 * 1000));

        } catch (Exception e) {
            e.printStackTrace();
            totalHours = 0;
        }
        // The cached list is reused for 6 hours before it is fetched again
        if (totalHours >= 0 && totalHours < 6) {
            showMoreApps();
        } else {
            if (isOnline()) {
                callApiForApplist();
            } else {
                showMoreApps();
            }
        }

    }

    private void showMoreApps() {
        String jsonString = pref.getPrefString("splash1_json");
        if (!TextUtils.isEmpty(jsonString)) {
            try {
                JSONArray jsonArray = new JSONArray(jsonString);
                // An empty array leaves the lists and the grid as they were and asks the server
                // again unless a fetch has already succeeded.
                if (jsonArray.length() != 0) {
                    dataAvailable = true;
                    // The static lists are cleared first so a second call does not append
                    // duplicates.
                    listIcon.clear();
                    listName.clear();
                    listUrl.clear();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        String app_name = jsonObject.getString("app_name");
                        String url = jsonObject.getString("url");
                        String app_img = jsonObject.getString("app_img");

                        System.out.println("app_name -" + app_name);
                        System.out.println("url -" + url);
                        System.out.println("app_img -" + app_img);

                        Log.e(" data ", "app_name -" + app_name);
                        Log.e(" data ", "url -" + url);
                        Log.e(" data ", "app_img -" + app_img);

                        listIcon.add(app_img);
                        listName.add(app_name);
                        listUrl.add(url);

                    }
                    // The adapter is built from the shared static lists, so the grid order matches
                    // listUrl for the click handler.
                    final AppList_Adapter_splash1 adapterApp = new AppList_Adapter_splash1(this, listUrl, listIcon, listName);
                    // Needed because this method is also reached from the fetch callback, which
                    // can run away from the main thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            splash_app.setAdapter(adapterApp);

                        }
                    });
                } else {
                    if (!isAlreadyCall) {
                        callApiForApplist();
                    }
                }
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        } else {
            // An empty answer is cached too, so it is fetched only once as well.
            if (!isAlreadyCall) {
                callApiForApplist();
            }
        }
        // Set on every call, even when nothing was loaded; a tap reads listUrl at the tapped
        // position.
        splash_app.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                String url = listUrl.get(position);
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(Start_Activity.this, "You don't have Google Play installed", Toast.LENGTH_LONG).show();
                }

            }
        });
    }

    private void callApiForApplist() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The request names this app through Glob.appID and asks for the splash category.
                String params = "app_id=" + Glob.appID + "&category=splash";
                CallAPI.callGet("", params, false, new CallAPI.ResultCallBack() {
                    @Override
                    public void onSuccess(int responseCode, String response) {
                        // Set before the re-check so the follow-up showMoreApps does not fetch
                        // again, even when the answer is an empty array.
                        isAlreadyCall = true;
                        System.out.println("Response-" + response);
                        System.out.println("Code-" + responseCode);

                        pref.setPrefString("splash1_json", response);
                        // Stamping the time before calling setAppInList makes the age about 0
                        // hours, so the new cache is shown instead of fetched again.
                        setTimeForApp();
                        setAppInList();


                    }

                    @Override
                    public void onFailure(int responseCode, String message) {

                    }

                    @Override
                    public void onCancelled() {

                    }
                });
            }
        }).start();
    }

    void setTimeForApp() {
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");

        String formattedDate = df.format(calendar.getTime());

        // Stored in the same dd-MM-yyyy HH:mm:ss format that setAppInList parses back.
        pref.setPrefString("time_of_get_app_splash", formattedDate);
    }

    @Override
    public void onBackPressed() {

        // The rating dialog appears while the flag is "true", empty or a single space; once
        // onSubmit stores "false", back goes straight to Back_Activity.
        if (objPref.getisRatingDialog().equalsIgnoreCase("true") || objPref.getisRatingDialog().equalsIgnoreCase("") || objPref.getisRatingDialog().equalsIgnoreCase(" ") || objPref.getisRatingDialog()==null){
            showRatingDialog();
        }else{

            Intent intent = new Intent(Start_Activity.this, Back_Activity.class);
            // Back_Activity receives the extra "Exit Dialog" with the value "Exit", and this
            // activity finishes so it is not returned to.
            intent.putExtra("Exit Dialog", "Exit");
            startActivity(intent);
            finish();
        }
    }
    public void showRatingDialog() {
        RatingDialog ratingDialog = new RatingDialog(this);
        ratingDialog.setRatingDialogListener(new RatingListener());
        ratingDialog.setDefaultRating(5);
        ratingDialog.showDialog();
    }

    public void opencommentdialog() {

        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.comment_diaog);
        // Not cancelable, so it closes only through one of its two buttons, each of which
        // dismisses it.
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        Button btn_no = dialog.findViewById(R.id.btn_no);
        Button btn_yes = dialog.findViewById(R.id.btn_yes);



        btn_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        btn_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Toast.makeText(Start_Activity.this, "Thnank For Submit Feedback", Toast.LENGTH_LONG).show();

                dialog.dismiss();
            }
        });


        dialog.show();

    }

    class RatingListener implements RatingDialog.RatingDialogInterFace {
        @Override
        public void onDismiss() {
            Log.v("RATELISTERNER", "onDismiss ");
        }

        @Override
        public void onSubmit(float ratingValue) {
            Log.v("RATELISTERNER", "onSubmit " + ratingValue);
            objPref.setisRatingDialog("false");
            if(finalratings >= 4.0){
                Glob.ratingDialog(Start_Activity.this);
            }else{


               opencommentdialog();
            }

        }

        @Override
        public void onRatingChanged(float rating) {
            Log.v("RATELISTERNER", "onRatingChanged " + rating);

            finalratings = rating;
        }
    }

}
