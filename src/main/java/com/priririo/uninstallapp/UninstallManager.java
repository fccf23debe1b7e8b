/*
 * Lists installed user apps and updated system apps with check boxes. Users can toggle every box,
 * start the system uninstall prompt for each checked app, or share a text message; the screen also
 * shows a storage summary and a rewarded video ad. AppLoader builds the app list off the UI thread
 * in onCreate and again in every onResume, then hands it through OnAppLoaded, which replaces apps
 * and pushes the list into the adapter. loadStorage works out disk figures on a plain thread and
 * posts the label text back through runOnUiThread.
 */
package com.priririo.uninstallapp;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.priririo.uninstallapp.models.UserApp;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class UninstallManager extends AppCompatActivity implements RewardedVideoAdListener {

    /**
     * Each loader result replaces this list and is passed to the adapter, so after a load both
     * hold the same list. Row clicks therefore index the same objects the adapter shows.
     */
    public List<UserApp> apps;
    public MyListViewAdapter customAdapter;
    public ListView my_list;
    public ProgressDialog progressDialog;
    public Context context;
    public AdView mAdView;
    private RewardedVideoAd mRewardedVideoAd;
    private TextView lbTop;

    /**
     * Holds the state that the check_all item last applied to every app. It flips on each
     * selection and is not read back from the boxes.
     */
    public Boolean checkAll = false;

    private PackageManager pm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_uninstall_manager);
        this.context = this;

        // The dialog stays up until a loader callback dismisses it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading...");
        progressDialog.show();

        lbTop = findViewById(R.id.lb_top);
        loadStorage();

        // An empty list gives the adapter something to show before the first load finishes.
        apps = new ArrayList<UserApp>();
        my_list = findViewById(R.id.list_app);
        my_list.setClickable(true);
        customAdapter = new MyListViewAdapter(this, apps);
        my_list.setAdapter(customAdapter);

        // The tapped row's box is toggled and its new state copied into the model at the same
        // index i, so the state survives view recycling.
        my_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, final int i, long l) {
                CheckBox box = view.findViewById(R.id.app_checkbox);
                box.setChecked(!box.isChecked());
                apps.get(i).setChecked(box.isChecked());
            }
        });

        // onFinished is called from onPostExecute, so it runs on the UI thread and may touch the
        // dialog and the adapter.
        AppLoader appLoader = new AppLoader(new OnAppLoaded() {
            @Override
            public void onFinished(List<UserApp> result) {
                apps = result;
                progressDialog.dismiss();
                notifyDataChanged(apps);
            }
        });

        appLoader.execute();

        MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");

        mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this);
        mRewardedVideoAd.setRewardedVideoAdListener(this);
        // The ad is requested at startup, and onRewardedVideoAdLoaded shows it as soon as it
        // arrives.
        loadRewardedVideoAd();
    }

    private void notifyDataChanged(List<UserApp> result) {
        customAdapter.notifyDataChanged(result);
    }

    private void loadRewardedVideoAd() {
        mRewardedVideoAd.loadAd(getString(R.string.reward_video_ad_unit_id), new AdRequest.Builder().build());
    }

    @Override
    public void onRewardedVideoAdLoaded() {
        Toast.makeText(this, "onRewardedVideoAdLoaded", Toast.LENGTH_SHORT).show();
        // The ad is shown only if the instance reports it is loaded.
        if (mRewardedVideoAd.isLoaded()) {
            mRewardedVideoAd.show();
        }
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
    }

    @Override
    public void onRewardedVideoAdLeftApplication() {
    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int errorCode) {
    }

    @Override
    public void onRewardedVideoCompleted() {
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_uninstall_manager, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.check_all:
                checkAll = !checkAll;
                // Every app gets the same new state. The adapter rebinds rows from the model, so
                // the visible boxes follow.
                for (UserApp a : apps) {
                    a.setChecked(checkAll);
                    customAdapter.notifyDataSetChanged();
                }
                return true;
            case R.id.action_uninstall:
                // Walks the adapter's current items. Each checked app gets its own ACTION_DELETE
                // intent, so the system prompt appears once per checked app, and every prompt uses
                // request code 1000.
                Adapter a = my_list.getAdapter();
                for (int i = 0; i < a.getCount(); i++) {
                    UserApp userApp = (UserApp) a.getItem(i);
                    if (userApp.getChecked()) {
                        // A package URI has the form "package:" plus the package name, which names
                        // the app for the delete intent.
                        Uri packageUri = Uri.parse("package:" + userApp.getPackageName());
                        Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageUri);
                        startActivityForResult(uninstallIntent, 1000);
                    }
                }
                return true;
            case R.id.action_share:
                // Sends a plain-text share intent to whatever app the user picks.
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.putExtra(Intent.EXTRA_TITLE,
                        "Share this to your friends.");
                shareIntent.putExtra(Intent.EXTRA_SUBJECT,
                        "Uninstall Manager easy to uninstall your app.");
                shareIntent.putExtra(Intent.EXTRA_TEXT,
                        "Please copy link bellow and past in browser to install android app\n\n" +
                                "https://play.google.com/store/apps/details?id=com.priririo.uninstallapp");
                shareIntent.setType("text/plain");
                startActivity(shareIntent);

                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        mRewardedVideoAd.resume(this);
        Log.d("Resume", "Yes");
        // Reloading on every resume means apps removed through the uninstall prompt drop out of
        // the list when the user comes back. Because onResume also follows onCreate, a first start
        // runs two loads.
        AppLoader appLoader = new AppLoader(new OnAppLoaded() {
            @Override
            public void onFinished(List<UserApp> result) {
                apps = result;
                progressDialog.dismiss();
                notifyDataChanged(apps);
            }
        });

        appLoader.execute();
    }

    @Override
    public void onPause() {
        // The ad instance is paused, resumed and destroyed along with this activity's lifecycle.
        mRewardedVideoAd.pause(this);
        super.onPause();
    }

    @Override
    public void onDestroy() {
        mRewardedVideoAd.destroy(this);
        super.onDestroy();
    }


    /**
     * Builds the UserApp list on a background thread and delivers it to the OnAppLoaded callback
     * on the UI thread.
     */
    class AppLoader extends AsyncTask<Void, Void, List<UserApp>> {
        OnAppLoaded onAppLoaded;

        public AppLoader(OnAppLoaded onAppLoaded){
            this.onAppLoaded = onAppLoaded;
        }

        @Override
        protected List<UserApp> doInBackground(Void... voids) {
            List<ApplicationInfo> userPackages = new ArrayList<ApplicationInfo>();
            final PackageManager pm = getPackageManager();
            // The flag constants are separate bits, so adding them gives the same value as OR-ing
            // them.
            List<ApplicationInfo> packages = pm.getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES +
                    PackageManager.GET_SHARED_LIBRARY_FILES + PackageManager.GET_META_DATA);
            // Keep updated system apps and user apps, skipping this app and other system apps
            for (ApplicationInfo packageInfo : packages) {
                Log.d("App| " + pm.getApplicationLabel(packageInfo),packageInfo.packageName);
                // This app's own package is skipped so it never offers to uninstall itself.
                if (packageInfo.packageName.equalsIgnoreCase(context.getPackageName()))
                    continue;
                // Updated system apps also carry FLAG_SYSTEM. This check must run before the
                // FLAG_SYSTEM check, or they would be skipped with the other system apps.
                if ((packageInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0)
                {
                    userPackages.add(packageInfo);
                    continue;
                }
                if ((packageInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0)
                    continue;
                userPackages.add(packageInfo);
            }

            List<UserApp> userApps = new ArrayList<UserApp>();
            // Ids are handed out in order as apps are built. setId runs before the size and
            // version lookups, so if a later lookup throws, that id is used up and the app is
            // dropped. For example, ids could run 0, 1, 3.
            int i = 0;
            for (ApplicationInfo packageInfo : userPackages) {

                try {
                    UserApp app = new UserApp();
                    app.setChecked(false);
                    app.setIcon(pm.getApplicationIcon(packageInfo));
                    app.setPackageName(packageInfo.packageName);
                    app.setTitle(pm.getApplicationLabel(packageInfo).toString());
                    app.setId(i++);
                    app.setSize(getApkSize(context, packageInfo.packageName));
                    app.setVersion(pm.getPackageInfo(packageInfo.packageName, 0).versionName);
                    userApps.add(app);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            }

            return userApps;
        }

        @Override
        protected void onPostExecute(List<UserApp> userApps) {
            onAppLoaded.onFinished(userApps);
        }
    }

    /**
     * Returns the size in MB of the file at publicSourceDir, rounded to two decimals. For example,
     * 3,500,000 bytes gives 3.33786 MB, then 333.786, which rounds to 334, giving 3.34. Throws
     * NameNotFoundException if the package is gone.
     */
    public final Double getApkSize(Context context, String packageName) throws PackageManager.NameNotFoundException {
        ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(packageName, 0);
        String publicSourceDir = appInfo.publicSourceDir;
        return Math.round((new File(publicSourceDir).length() / 1024.0) / 1024.0 * 100.0) / 100.0;
    }

    /**
     * Callback that hands a finished app list back to the activity.
     */
    interface OnAppLoaded {
        void onFinished(List<UserApp> result);
    }

    /**
     * Sums the total and available space of the system root directory and the external storage
     * directory. It then sets the top label to "used / total / free" figures in GB.
     */
    public void loadStorage(){

        final Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                StatFs iStat = new StatFs(Environment.getRootDirectory().getAbsolutePath());
                StatFs eStat = new StatFs(Environment.getExternalStorageDirectory().getAbsolutePath());
                long iTotal;
                long eTotal;
                long eAvailable;
                long iAvailable;

                // From API 18 the long getters are used. Older APIs return ints, which are cast to
                // long before multiplying so that large volumes do not overflow. Dividing by
                // 1048576 turns bytes into MB.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    iTotal = iStat.getBlockCountLong() * iStat.getBlockSizeLong() / 1048576L;
                    iAvailable = iStat.getAvailableBlocksLong() * iStat.getBlockSizeLong() / 1048576L;
                    eTotal = eStat.getBlockCountLong() * eStat.getBlockSizeLong() / 1048576L;
                    eAvailable = eStat.getAvailableBlocksLong() * eStat.getBlockSizeLong() / 1048576L;
                } else {
                    iTotal = ((long) iStat.getBlockCount() * (long) iStat.getBlockSize()) / 1048576L;
                    iAvailable = ((long) iStat.getAvailableBlocks() * (long) iStat.getBlockSize()) / 1048576L;
                    eTotal = ((long) eStat.getBlockCount() * (long) eStat.getBlockSize()) / 1048576L;
                    eAvailable = ((long) eStat.getAvailableBlocks() * (long) eStat.getBlockSize()) / 1048576L;
                }

                long total = iTotal + eTotal;

                long available = iAvailable + eAvailable;
                // Used space is the combined total minus the combined available space across both
                // volumes.
                long used = total - available;


                // Integer division by 1024 turns MB into whole GB and drops the remainder. For
                // example, 15,800 MB shows as 15GB.
                final String text = "Space Used: " + (used / 1024) + "GB/" + (total / 1024) + "GB Free: " + (available / 1024)
                        + "GB";
                // Views may only be changed on the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        lbTop.setText(text);
                    }
                });
            }
        });

        thread.start();

    }
}
