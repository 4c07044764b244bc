/*
 * Shows the main menu as a two-column grid of six entries that open the app's sections, with ads
 * shown on the way. Three entries start their activity at once and show the AdMob interstitial if
 * one is loaded. The other three go through showInterstitialThen, which shows a loading dialog,
 * stores the target in pendingSection and calls openSection when a Facebook interstitial loads or
 * fails, or after 600 ms when offline. onCreate also loads a banner and an interstitial, and shows
 * a forgotten-password notice until its OK button stores DSHOW as "true" in PrefsStore.
 */
package belriza.privacycalculator.Activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.filemanager.HomeMenuAdapter;

import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import belriza.privacycalculator.R;
import belriza.privacycalculator.Utility.PrefsStore;

import listener.OnItemClickListener;

import dialog.LoadingDialog;
import dialog.LoadingDialogBuilder;

public class HomeActivity extends AppCompatActivity implements OnItemClickListener {

    String showDialogValue;
    /**
     * Read in onCreate for the DSHOW flag and written through its editor when the notice is
     * acknowledged.
     */
    PrefsStore prefs;
    /**
     * Created once and reused by every showInterstitialThen call, which swaps in a new builder
     * each time.
     */
    LoadingDialog loadingDialog;
    private RecyclerView recyclerView;
    private HomeMenuAdapter menuAdapter;
    public InterstitialAd interstitialAd;
    /**
     * Replaced with a new object on every showFacebookInterstitial call.
     */
    private com.facebook.ads.InterstitialAd fbInterstitialAd;

    /**
     * Parallel arrays: index i of the titles matches index i of the icons. The same index is the
     * position passed to onItemClick.
     */
    String[] menuTitles = {"Photos", "Videos", "Notes", "Credentials", "Change Password", "Help"};
    /**
     * Six entries, matching cases 0 to 5 in onItemClick.
     */
    Integer[] menuIcons = {R.drawable.ic_photos, R.drawable.ic_videos, R.drawable.ic_notes, R.drawable.ic_credentials, R.drawable.ic_change_password, R.drawable.ic_help};

    int pendingSection = 1; // section to open once the interstitial has finished

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        loadingDialog = new LoadingDialog(this);
        // Requested here and shown later from onItemClick, but only if it has finished loading.
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getResources().getString(R.string.ads_interstitial));
        interstitialAd.loadAd(new AdRequest.Builder().build());

        interstitialAd.setAdListener(new AdListener() {
            @Override
            public final void onAdOpened() {
                super.onAdOpened();
            }

            @Override
            public final void onAdClosed() {
                // An AdMob interstitial can be shown once per load, so a new request goes out
                // after each close to have one ready for the next tap. A failed load is not
                // retried here.
                interstitialAd.loadAd(new AdRequest.Builder().build());
            }

            @Override
            public final void onAdLeftApplication() {
                super.onAdLeftApplication();
            }

            @Override
            public final void onAdFailedToLoad(int errorCode) {
            }

            @Override
            public final void onAdLoaded() {
            }
        });

        LinearLayout adsize = (LinearLayout) findViewById(R.id.adsize);
        // Visibility is decided once, from connectivity at creation time; the banner request below
        // is made either way.
        if (isNetworkAvailable())
            adsize.setVisibility(View.VISIBLE);
        else
            adsize.setVisibility(View.GONE);

        AdView adView = (AdView) this.findViewById(R.id.adView);
        adView.loadAd(new AdRequest.Builder().build());
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        GridLayoutManager gLayoutManager = new GridLayoutManager(this, 2);
        recyclerView.setLayoutManager(gLayoutManager);
        // 5 dp is converted to whole pixels for the current screen and used as the gap size; at a
        // density of 3.0 that is 15 px.
        recyclerView.addItemDecoration(new GridSpacingDecoration(Math.round(TypedValue.applyDimension(TypedValue
                .COMPLEX_UNIT_DIP, 5, getResources()
                .getDisplayMetrics()))));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // The activity is passed as the OnItemClickListener and receives tapped positions through
        // onItemClick.
        menuAdapter = new HomeMenuAdapter(this, menuTitles, menuIcons, this);
        recyclerView.setAdapter(menuAdapter);

        prefs = new PrefsStore(getApplicationContext());
        try {
            // The notice is shown whenever DSHOW is not "true". If the lookup yields null,
            // equalsIgnoreCase throws and the catch below skips the dialog entirely.
            showDialogValue = prefs.getSecuritySettings().get("DSHOW");
            if (!showDialogValue.equalsIgnoreCase("true")) {

                final Dialog dialogUpdate = new Dialog(HomeActivity.this);
                dialogUpdate.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialogUpdate.setContentView(R.layout.dialog_forgot_password);
                // The dialog is not cancelable, so it stays until OK is pressed; in this activity,
                // that handler is the only place DSHOW is set to "true".
                dialogUpdate.setCancelable(false);

                TextView recover;
                Button ok;

                recover = (TextView) dialogUpdate.findViewById(R.id.tvtext);
                ok = (Button) dialogUpdate.findViewById(R.id.btnOk);

                // Same API 24 split as in HelpActivity, here with three resources joined before
                // parsing.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                    recover.setText(Html.fromHtml(getResources().getString(R.string.recover0)
                            + getResources().getString(R.string.recover1)
                            + getResources().getString(R.string.recover2), Html.FROM_HTML_MODE_COMPACT));
                } else {
                    recover.setText(Html.fromHtml(getResources().getString(R.string.recover0)
                            + getResources().getString(R.string.recover1)
                            + getResources().getString(R.string.recover2)));
                }
                ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogUpdate.dismiss();
                        prefs.editor.putString("DSHOW", "true");
                        prefs.editor.commit();
                    }
                });
                dialogUpdate.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public final void onItemClick(int position) {
        switch (position) {
            case 0: // Photos — shows AdMob interstitial if loaded
                // The section is started first and the ad is shown after it. An ad that has not
                // loaded is skipped, and the section opens with no ad.
                startActivity(new Intent(this, PhotosActivity.class));
                if (interstitialAd.isLoaded()) {
                    interstitialAd.show();
                }
                break;
            case 1: // Videos — Facebook interstitial
                showInterstitialThen(1);
                break;
            case 2: // Notes — shows AdMob interstitial if loaded
                startActivity(new Intent(this, NotesActivity.class));
                if (interstitialAd.isLoaded()) {
                    interstitialAd.show();
                }
                break;
            case 3: // Credentials — Facebook interstitial
                showInterstitialThen(2);
                break;
            case 4: // Change Password — shows AdMob interstitial if loaded
                startActivity(new Intent(this, ChangePasswordActivity.class));
                if (interstitialAd.isLoaded()) {
                    interstitialAd.show();
                }
                break;
            case 5: // Help — Facebook interstitial
                showInterstitialThen(3);
                break;
        }
    }

    // -------------------------------------------------------------------------
    // Facebook interstitial logic
    // -------------------------------------------------------------------------

    private void showInterstitialThen(int section) {
        LoadingDialogBuilder builder = new LoadingDialogBuilder(HomeActivity.this);
        builder.message = "Please wait...";
        loadingDialog.builder = builder;
        loadingDialog.setCancelable(false);
        loadingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
            }
        });
        // The dialog is shown before the network check, so it is up on both paths until the
        // section opens.
        loadingDialog.show();
        // Kept in a field because the section is opened later, from an ad callback or from the
        // delayed runnable, not from this call.
        pendingSection = section;
        if (isNetworkAvailable()) {
            showFacebookInterstitial();
        } else {
            // Offline, no ad is tried. The Handler is made on the main thread, so after 600 ms the
            // runnable closes the dialog and opens the section there.
            android.os.Handler handler = new android.os.Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    loadingDialog.dismiss();
                    openSection(pendingSection);
                }
            }, 600);
        }
    }

    /**
     * Returns false when there is no active network, since getActiveNetworkInfo then returns null;
     * a network that is still connecting counts as available.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }

    private void showFacebookInterstitial() {
        // A new ad object is built for every call and loaded at once; the section opens on
        // whichever of onAdLoaded or onError runs.
        fbInterstitialAd = new com.facebook.ads.InterstitialAd(this,
                getResources().getString(R.string.fb_interstitial2));
        InterstitialAdListener interstitialAdCallback = new InterstitialAdListener() {

            @Override
            public void onAdLoaded() {
                Log.d("TAG", "Interstitial ad is loaded and ready to be displayed!");
                // The dialog closes and the section starts before show() is called, so the section
                // is started before the ad is shown.
                loadingDialog.dismiss();
                openSection(pendingSection);
                fbInterstitialAd.show();
            }

            @Override
            public void onError(com.facebook.ads.AdError adError) {
                Log.e("TAG", "Interstitial ad failed to load: " + adError.getErrorMessage());
                loadingDialog.dismiss();
                // On a load error the section still opens, just with no ad shown.
                openSection(pendingSection);
            }

            @Override
            public void onAdClicked() {
                Log.d("TAG", "Interstitial ad clicked!");
            }

            @Override
            public void onLoggingImpression() {
                Log.d("TAG", "Interstitial ad impression logged!");
            }

            @Override
            public void onInterstitialDisplayed() {
                Log.e("TAG", "Interstitial ad displayed.");
            }

            @Override
            public void onInterstitialDismissed() {
                Log.e("TAG", "Interstitial ad dismissed.");
            }
        };
        fbInterstitialAd.setAdListener(interstitialAdCallback);
        fbInterstitialAd.loadAd();
    }

    /**
     * 1 starts VideoActivity, 2 CredentialsActivity and 3 HelpActivity; any other value starts
     * nothing.
     */
    public final void openSection(int position) {
     if (position == 1) {
            startActivity(new Intent(this, VideoActivity.class));
        } else if (position == 2) {
           startActivity(new Intent(this, CredentialsActivity.class));
        } else if (position == 3) {
          startActivity(new Intent(this, HelpActivity.class));
        }
    }

    /**
     * Spreads a fixed spacing over a two-column grid so the outer edges and the inner gaps all
     * have the same width; the only constructor sets includeEdge to true.
     */
    public final class GridSpacingDecoration extends RecyclerView.ItemDecoration {
        private int spanCount = 2;
        private int spacing;
        private boolean includeEdge;

        public GridSpacingDecoration(int spacing) {
            this.spacing = spacing;
            this.includeEdge = true;
        }

        @Override
        public final void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int position = parent.getChildAdapterPosition(view);
            // The column is the item position modulo the column count; for example, position 3 is
            // column 1.
            int column = position % spanCount;
            if (includeEdge) {
                // Worked with spacing 15: column 0 gets left 15 and right 7, and column 1 gets
                // left 8 and right 15. After integer division the middle gap is 7 + 8 = 15, the
                // same as each outer edge.
                outRect.left = spacing - column * spacing / spanCount;
                outRect.right = (column + 1) * spacing / spanCount;
                // Only the first row, positions 0 and 1, gets a top offset; every item gets a
                // bottom one, so the gaps between rows also equal the spacing.
                if (position < spanCount) outRect.top = spacing;
                outRect.bottom = spacing;
            } else {
                outRect.left = column * spacing / spanCount;
                outRect.right = spacing - (column + 1) * spacing / spanCount;
                if (position >= spanCount) outRect.top = spacing;
            }
        }
    }
}
