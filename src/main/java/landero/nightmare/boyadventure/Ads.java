/*
 * Loads and shows ads from AdMob (interstitial and rewarded video) and RevMob (fullscreen and
 * link). start creates the ad objects and calls loadAd, which begins a timed cycle: each 10 second
 * timer moves state one step and loads one source. That loader, or its listener on success or
 * failure, calls loadAd again, so the four sources are tried in turn without end. The listeners
 * set the load flags that show, hasAd and hasLink read, and the lifecycle methods pass activity
 * events on to the rewarded video object.
 */
package landero.nightmare.boyadventure;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.revmob.RevMob;
import com.revmob.RevMobAdsListener;
import com.revmob.ads.interstitial.RevMobFullscreen;
import com.revmob.ads.link.RevMobLink;

import java.util.Timer;
import java.util.TimerTask;

public class Ads {
    final static boolean ADMOB = true;
    /**
     * Ad kind codes that show switches on; AndroidLauncher passes the same values 7, 8 and 9.
     */
    private final static int INTERSTITIAL = 7;
    private final static int REWARD = 8;
    private final static int LINK = 9;
    /**
     * Steps of the loading cycle held in state; loadAd increments state before switching, so these
     * run in order 1 to 4, and any other value restarts the cycle.
     */
    private final static int ADMOB_INTERS = 1;
    private final static int ADMOB_REWARD = 2;
    private final static int REVMOB_LINK = 3;
    private final static int REVMOB_INTERS = 4;
    AndroidLauncher act;
    Main main;
    final static boolean ADMOBTEST=false;
    private InterstitialAd interstitial;

    private RevMob revmob;

    //true when the admob interstitial is loaded, false otherwise
    private boolean admobLoad;
    /**
     * Set true when a RevMob fullscreen ad is received and false once it is displayed; show and
     * hasAd read it.
     */
    private boolean revmobAdLoad;
    /**
     * Set true when a RevMob link is received and false after the link is clicked.
     */
    private boolean revmobLinkLoad;

    private RewardedVideoAd reward;

    private RevMobFullscreen revmobInters;

    private RevMobLink revmobLink;
    /**
     * Current step of the loading cycle; it starts at 0, so the first timer run moves it to
     * ADMOB_INTERS.
     */
    int state = 0;
    /**
     * Becomes true only when the RevMob session has started; until then both RevMob loaders skip
     * their request and just move the cycle on.
     */
    private boolean doRevmob = false;

    /**
     * Must run before show or any loader because it creates reward, interstitial and revmob; the
     * final loadAd starts the loading cycle.
     */
    public void start(AndroidLauncher a,Main m){
        act=a;
        main=m;
        //initialize reward ads
        admobLoad=false;
        reward=MobileAds.getRewardedVideoAdInstance(a);
        reward.setRewardedVideoAdListener(rewardListener);
        // initialize admob
        interstitial = new InterstitialAd(act);
        interstitial.setAdUnitId(act.getStr(R.string.admob_interstitial));

        //initialze revmob
        revmob = RevMob.startWithListener(a, new RevMobAdsListener() {
            @Override
            public void onRevMobSessionStarted() {
                doRevmob=true;
            }
        }, act.getStr(R.string.revmob_id));

        revmobAdLoad=false;
        revmobLinkLoad=false;
        loadAd();
    }

    /**
     * Schedules a 5 second task whose only action is to cancel its own timer.
     */
    void didInitialized(){
        Timer t=new Timer();
        t.schedule(new TimerTask() {
            @Override
            public void run() {
                t.cancel();
            }
        },5000);
    }
    // cycles through the ad sources, loading one every 10 seconds
    private void loadAd(){
        // Each call makes a fresh Timer, and the task cancels it, so the timer fires once; the
        // cycle goes on only because every loader or its listener calls loadAd again.
        Timer t= new Timer();
        t.schedule(new TimerTask() {
            @Override
            public void run() {
                t.cancel();
                // Example: from state 4 the next run makes it 5, which hits default, resets it to
                // 0 and waits another 10 seconds before step 1.
                state++;
                switch(state){
                    case ADMOB_INTERS: loadAdmobInterstitial(); break;
                    case ADMOB_REWARD: loadAdmobReward(); break;
                    case REVMOB_LINK: loadRevmobLink(); break;
                    case REVMOB_INTERS: loadRevmobInterstitial(); break;
                    default: state=0; loadAd(); break;
                }
            }
        },10000);
    }
    /**
     * For INTERSTITIAL, AdMob is used unless install is true, and otherwise a loaded RevMob
     * fullscreen; if neither is ready nothing is shown. REWARD shows a dialog when no video is
     * loaded, and LINK opens the RevMob link only when one is loaded.
     */
    public void show(final int ad, boolean install) {
        switch (ad) {
            case INTERSTITIAL: {
                if (interstitial.isLoaded() && !install) {
                    interstitial.show();
                }
                else if (revmobAdLoad) {
                    revmobInters.show();
                }
                break;
            }
            case REWARD: {
                if (reward.isLoaded()) {
                    reward.show();
                }
                else
                    act.showDialog("No content yet","Check your connection","OK");
                break;
            }
            case LINK: {
                if(revmobLinkLoad)
                    revmobLink.open();
            }

        }
    }

    /*
    ADMOB
     */
    RewardedVideoAdListener rewardListener = new RewardedVideoAdListener() {
        @Override
        public void onRewardedVideoAdLoaded() {
            //relaod
            main.log("admob reward loaded");
            loadAd();
        }

        @Override
        public void onRewardedVideoAdOpened() {

        }

        @Override
        public void onRewardedVideoStarted() {

        }

        @Override
        public void onRewardedVideoAdClosed() {

        }

        @Override
        public void onRewarded(RewardItem rewardItem) {
            //give one life
            main.player.giveLife(1);
        }

        @Override
        public void onRewardedVideoAdLeftApplication() {

        }

        @Override
        public void onRewardedVideoAdFailedToLoad(int i) {
            //relaod
            main.log("admob reward failed");
            loadAd();
        }

        @Override
        public void onRewardedVideoCompleted() {

        }
    };
    /**
     * Runs on the UI thread. The listener is set after each load request; onAdLoaded and
     * onAdFailedToLoad both move the cycle on, and an ad that is already loaded skips straight to
     * the next step.
     */
    void loadAdmobInterstitial() {
        act.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (!interstitial.isLoaded()) {
                    interstitial.loadAd(new AdRequest.Builder().build());
                    interstitial.setAdListener(new AdListener() {
                        public void onAdOpened() {
                            main.log("admob interstitial opened");

                            // Cleared when the ad opens, so hasAd stops reporting it until the
                            // next successful load.
                            admobLoad = false;
                        }

                        public void onAdLoaded() {
                            main.log("admob interstitial loaded");

                            loadAd();
                            admobLoad = true;
                        }

                        public void onAdFailedToLoad(int errorCode) {
                            main.log("admob interstitial failed");

                            loadAd();
                        }
                    });
                } else
                    loadAd();
            }
        });
    }

    /**
     * Requests a video only when none is loaded. rewardListener moves the cycle on once that
     * request succeeds or fails; an already loaded video moves it on at once.
     */
    void loadAdmobReward() {
        act.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String ID=act.getStr(R.string.admob_reward);

                if (!reward.isLoaded())
                    reward.loadAd(ID, new AdRequest.Builder().build());
                else{
                    loadAd();
                }

            }
        });
    }


    /*
    REVMOB
     */

    public void loadRevmobLink() {
        // Requests a link only when none is held and the session has started, and otherwise just
        // moves the cycle on.
        act.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!revmobLinkLoad && doRevmob) {
                    revmobLink = revmob.createLink(act, new RevMobAdsListener() {
                        @Override
                        public void onRevMobAdReceived() {
                            main.log("revmob link succesfull");

                            revmobLinkLoad = true;
                            loadAd();
                        }

                        @Override
                        public void onRevMobAdNotReceived(String s) {
                            main.log("revmob link failed");

                            loadAd();
                        }

                        @Override
                        public void onRevMobAdClicked() {
                            revmobLinkLoad = false;
                        }
                    });
                } else
                    loadAd();
            }
        });
    }

    void loadRevmobInterstitial() {
        act.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Same pattern as the link: request only if none is held and the session is up.
                // The flag is cleared on display, so the next pass through this step loads a new
                // one.
                if (!revmobAdLoad && doRevmob) {
                    revmobInters = revmob.createFullscreen(act, new RevMobAdsListener() {
                        @Override
                        public void onRevMobAdReceived() {
                            main.log("revmob ad succesfull");

                            revmobAdLoad = true;
                            loadAd();

                        }

                        @Override
                        public void onRevMobAdDisplayed() {
                            revmobAdLoad = false;
                        }

                        @Override
                        public void onRevMobAdNotReceived(String s) {
                            main.log("revmob ad failed");

                            loadAd();
                        }
                    });
                } else
                    loadAd();
            }
        });
    }


    //status
    public boolean hasAd() {
        // Reads the listener flags, not interstitial.isLoaded, so an AdMob ad counts only from
        // onAdLoaded until it opens.
        return admobLoad||revmobAdLoad;
    }
    public boolean hasLink(){
        return revmobLinkLoad;
    }
    public void onResume()
    {
        // AndroidLauncher calls these three from its own onResume, onPause and onDestroy.
        reward.resume();
    }
    public void onPause()
    {
        reward.pause();
    }
    public void onDestroy()
    {
        reward.destroy();
    }
}
