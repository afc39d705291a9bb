/*
 * Android activity that hosts the libGDX game Main and implements the Communicator calls the game
 * uses for ads, dialogs, sharing, links and reminders. onCreate builds a fullscreen layout around
 * the game view and then creates and starts Ads. Calls from the game that touch ads or dialogs are
 * posted to the UI thread. Each dialog pauses game updates with skipUpdate(true) until it is
 * closed, and the activity lifecycle is passed on to ads.
 */
package landero.nightmare.boyadventure;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import androidx.core.app.ShareCompat;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidApplication;

import java.util.Calendar;

import landero.nightmare.boyadventure.interfaces.Communicator;

public class AndroidLauncher extends AndroidApplication implements Communicator {
    /**
     * These must match the codes that Ads.show switches on.
     */
    private final static int INTERSTITIAL = 7;
    private final static int REWARD = 8;
    private final static int LINK = 9;
    View gameView;
    RelativeLayout layout;
    Main main;
    Ads ads;
    public void log(String message){
        main.log(message);
    }

    @Override
    public void openURL(String url) {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    @Override
    public String getPackage() {
        return getApplicationContext().getPackageName();
    }

    @Override
    public void showToast(String message) {
        // Messages go to the game's log, not to an on-screen toast.
        log(message);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        layout=new RelativeLayout(this);

        // Window features must be requested before setContentView, which comes later in this
        // method.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

        // Main gets this activity as its Communicator, and initializeForView returns the view
        // libGDX draws into.
        main=new Main(this);
        gameView=initializeForView(main);
        layout.addView(gameView);
        setContentView(layout);
        // ads is created only after the game view, so until then the null checks make hasAd and
        // hasLink return false and the show and lifecycle calls do nothing.
        ads=new Ads();
        ads.start(this,main);

    }

    @Override
    public boolean hasAd() {
        if (ads!=null) {
            return ads.hasAd();
        } else {
            return false;
        }
    }

    @Override
    public void showInterstitial(final boolean install) {
        // libGDX game code runs on its own render thread, so the ad call is posted to the UI
        // thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (ads!=null) {
                    ads.show(INTERSTITIAL,install);
                }

            }
        });
    }

    @Override
    public void showRewardVideo() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (ads!=null) {
                    // install is passed as true, but Ads.show reads it only for interstitials.
                    ads.show(REWARD,true);
                }

            }
        });
    }
    @Override
    public void showNativeLink() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (ads!=null) {
                    ads.show(LINK,true);
                }

            }
        });
    }

    @Override
    public boolean hasLink() {
        if (ads!=null) {
            return ads.hasLink();
        } else {
            return false;
        }
    }
    @Override
    public void onResume()
    {
        super.onResume();
        if (ads!=null) {
            ads.onResume();
        }
    }
    @Override
    public void onPause()
    {
        super.onPause();
        if (ads!=null) {
            ads.onPause();
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        if (ads!=null) {
            ads.onDestroy();
        }

    }

    @Override
    public void showDialog(final String title, final String desc, final String posButton) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dialogMessage(title,desc,posButton);
            }
        });
    }
    /**
     * Pauses game updates right after showing the dialog; OK and cancel both call
     * skipUpdate(false), so the game resumes however the dialog is closed.
     */
    void dialogMessage(String title,String desc,String posButton){


        new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(desc)

                // Specifying a listener allows you to take an action before dismissing the dialog.
                // The dialog is automatically dismissed when a dialog button is clicked.
                .setPositiveButton(posButton, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        main.skipUpdate(false);
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                    main.skipUpdate(false);
                    }
                })

                .show();
        main.skipUpdate(true);
    }

    @Override
    public void exitDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showExit();
            }
        });
    }
    /**
     * Yes schedules a reminder 60*17 minutes (17 hours) ahead when the menu's notifOn is set, then
     * exits the app; No and cancel resume game updates.
     */
    void showExit() {

        new AlertDialog.Builder(this)
                .setTitle("Exit")
                .setMessage("Are you sure?")

                // Specifying a listener allows you to take an action before dismissing the dialog.
                // The dialog is automatically dismissed when a dialog button is clicked.
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if(main.menu.notifOn)
                            setNotification("Hey, come back for the adventure!",60*17);
                        Gdx.app.exit();
                    }
                })

                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        main.skipUpdate(false);
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        main.skipUpdate(false);
                    }
                })
                .show();
        main.skipUpdate(true);
    }
    @Override
    public void share(String text) {

        // The shared text joins the app name, the score passed in and a store link built from this
        // package name.
        ShareCompat.IntentBuilder.from(this)
                .setText(getStr(R.string.app_name)+" is an amazing game. My best scores got "+text+", try to beat me! Playstore https://play.google.com/store/apps/details?id="+getPackage())
                .setType("text/plain")
                .setChooserTitle("Share Via")
                .startChooser();
    }
    /**
     * Looks up a string resource by ID.
     */
    public String getStr(int id){
        return getResources().getString(id);
    }
    /**
     * The text argument becomes the notification text. The notification title is always the app
     * name.
     */
    void setNotification(String text, int minutes){
        // Example: 1020 minutes from the exit dialog moves the calendar 17 hours past now, and
        // RTC_WAKEUP fires at that wall-clock time even when the device is asleep.
        Calendar cal=Calendar.getInstance();
        cal.add(Calendar.MINUTE,minutes);
        Intent i=new Intent(this,AlarmReceiver.class);
        i.putExtra("title",getStr(R.string.app_name));
        i.putExtra("text",text);
        AlarmManager manager=(AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // The fixed request code and FLAG_UPDATE_CURRENT make every call reuse one PendingIntent,
        // so a newer call replaces the earlier alarm and its text.
        manager.set(AlarmManager.RTC_WAKEUP,cal.getTimeInMillis(), PendingIntent.getBroadcast(this,252712,i,PendingIntent.FLAG_UPDATE_CURRENT));
    }
}
