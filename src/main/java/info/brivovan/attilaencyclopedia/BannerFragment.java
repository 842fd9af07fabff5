/*
 * Shows an AdMob banner inside the activity's building list layout and keeps a Flurry interstitial
 * fetched in the background for later display. onActivityCreated builds both ad objects, onStart
 * opens a Flurry session and fetches the interstitial off the main thread, and onStop ends that
 * session. The listener records a fetched interstitial in ready, which isReady and showAd check,
 * and on an error swaps in a fresh interstitial with the same ad space, targeting and listener.
 */
package info.brivovan.attilaencyclopedia;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.LinearLayout;

import com.flurry.android.FlurryAgent;
import com.flurry.android.ads.FlurryAdErrorType;
import com.flurry.android.ads.FlurryAdInterstitial;
import com.flurry.android.ads.FlurryAdInterstitialListener;
import com.flurry.android.ads.FlurryAdTargeting;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class BannerFragment extends Fragment {

    private LinearLayout mBanner;
    private AdView adView;
    private Activity mActivity;
    /**
     * Replaced by onError, so the next fetch and onDestroy act on whichever instance the field
     * holds at that time.
     */
    private FlurryAdInterstitial mFlurryAdInterstitial = null;
    private String mVideoAdSpaceName = "Video Ad";
    private FlurryAdInterstitial ready;
    private FlurryAdTargeting adTargeting;

    public BannerFragment() {

    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mActivity = getActivity();

        // Built here rather than in the constructor because the activity and its views are needed;
        // the banner is appended to the building list container looked up by id.
        adView = new AdView(mActivity);
        adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        adView.setAdSize(AdSize.BANNER);

        mBanner = (LinearLayout) mActivity.findViewById(R.id.building_list_fragment);
        mBanner.addView(adView);

        // The emulator is registered as a test device, so it gets test banners while other devices
        // request live ones.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR).build();
        adView.loadAd(adRequest);

        mFlurryAdInterstitial = new FlurryAdInterstitial(mActivity, mVideoAdSpaceName);
        adTargeting = new FlurryAdTargeting();
        // The same targeting object is reused when onError rebuilds the interstitial.
        adTargeting.setEnableTestAds(false);
        mFlurryAdInterstitial.setTargeting(adTargeting);
        mFlurryAdInterstitial.setListener(interstitialAdListener);
    }

    @Override
    public void onStart() {
        super.onStart();

        // onActivityCreated has already run, so mActivity and mFlurryAdInterstitial are set; each
        // start opens a session and fetches again.
        new BannerInitTask(mActivity).execute();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Closes the session that BannerInitTask opened in onStart.
        FlurryAgent.onEndSession(mActivity);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        adView.destroy();
        mFlurryAdInterstitial.destroy();
    }

    private class BannerInitTask extends AsyncTask<Void,Void,Void> {
        private Context mContext;

        public BannerInitTask(Context context) {
            mContext = context;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            FlurryAgent.onStartSession(mContext);
            // Reads the field when the worker runs, so after an error it fetches the replacement.
            mFlurryAdInterstitial.fetchAd();
            return null;
        }
    }
    FlurryAdInterstitialListener interstitialAdListener = new FlurryAdInterstitialListener() {
        @Override
        public void onFetched(FlurryAdInterstitial interstitial) {
            // Set by a successful fetch and cleared by a failed one.
            ready = interstitial;
        }

        @Override
        public void onRendered(FlurryAdInterstitial interstitial) {

        }

        @Override
        public void onDisplay(FlurryAdInterstitial interstitial) {
        }

        @Override
        public void onClose(FlurryAdInterstitial interstitial) {
        }

        @Override
        public void onAppExit(FlurryAdInterstitial interstitial) {
        }

        @Override
        public void onClicked(FlurryAdInterstitial interstitial) {
        }

        @Override
        public void onVideoCompleted(FlurryAdInterstitial interstitial) {
        }

        @Override
        public void onError(FlurryAdInterstitial interstitial, FlurryAdErrorType adErrorType,
                            int errorCode) {
            // A failed fetch destroys that interstitial and leaves nothing ready; the next start
            // fetches with a new one.
            interstitial.destroy();
            ready = null;
            mFlurryAdInterstitial = new FlurryAdInterstitial(mActivity, mVideoAdSpaceName);
            mFlurryAdInterstitial.setTargeting(adTargeting);
            mFlurryAdInterstitial.setListener(interstitialAdListener);
        }
    };
    public boolean isReady() {
        if(ready != null) {
            return true;
        } else {
            return false;
        }
    }
    /**
     * Does nothing until an interstitial has been fetched, so callers need not check isReady
     * first.
     */
    public void showAd() {
        if ( isReady() ) {
            ready.displayAd();
        }
    }
}
