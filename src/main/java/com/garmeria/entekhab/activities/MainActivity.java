/*
 * Hosts the app's main screen: a toolbar, a navigation drawer whose expandable list mixes fixed
 * menu entries with services and their categories from the local store, an offline banner, and a
 * container whose fragments are swapped through the static showFragment helpers. onCreate must run
 * initViews before the later setup steps and the first showFragment, because those read the static
 * fields it fills, including instance. Launch also starts the notification service, asks the
 * server for its current version and may open a breaking-news item named by the intent. The update
 * path ends in installApk, which opens the installer only when the archive's package name and
 * signatures match the installed app.
 */
package com.garmeria.entekhab.activities;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.garmeria.entekhab.API.ApiClient;
import com.garmeria.entekhab.API.ApiDefaults;
import com.garmeria.entekhab.API.UpdateResponse;
import com.garmeria.entekhab.R;
import com.garmeria.entekhab.adapters.NavigationExpandableAdapter;
import com.garmeria.entekhab.constants.Language;
import com.garmeria.entekhab.fragments.ServiceTabsFragment;
import com.garmeria.entekhab.fragments.NewsDetailFragment;
import com.garmeria.entekhab.fragments.NotifyFragment;
import com.garmeria.entekhab.util.AppPreferences;
import com.garmeria.entekhab.util.ApkFiles;
import com.garmeria.entekhab.util.SweetAlerts;
import com.garmeria.entekhab.util.UpdateDownloader;
import com.garmeria.entekhab.model.BaseModel;
import com.garmeria.entekhab.model.CategoryModel;
import com.garmeria.entekhab.model.NotifyModel;
import com.garmeria.entekhab.model.ServiceModel;
import com.garmeria.entekhab.notification.NotificationService;
import com.garmeria.entekhab.notification.UploadService;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import retrofit2.Call;
import retrofit2.Response;

public class MainActivity extends BaseActivity {

    /**
     * Set in initViews; the static helpers below call through it, so they need onCreate to have
     * reached initViews first.
     */
    public static MainActivity instance;

    public static ActionBarDrawerToggle drawerToggle;
    public static ActionBar actionBar;
    public static DrawerLayout drawerLayout;
    public static NavigationView navigationView;
    public static Toolbar toolbar;
    public static FragmentManager fragmentManager;
    public static ExpandableListView expandableListView;
    public static RelativeLayout internetLayout;

    /**
     * Emptied in onStop, so anything stored here lasts only while the activity is visible.
     */
    public static HashMap<String,Bundle> bundleCache = new HashMap<>();
    public static ScheduledExecutorService scheduler  = Executors.newSingleThreadScheduledExecutor();

    /**
     * Counts back presses on the root screen. The first press shows the exit hint and makes it 1;
     * a second press while the hint is still shown exits. When the hint is dismissed, the count
     * resets to 0.
     */
    private int backPressCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // The text style comes from the saved font-size preference, and applyStyle with true lets
        // it override the theme's matching attributes.
        getTheme().applyStyle(AppPreferences.getFontSize(this).getStyleResId(), true);

        // Order matters: initViews creates drawerToggle, fills the static views and sets instance.
        // The toolbar, drawer and showFragment calls after it depend on those, and the
        // breaking-news intent is handled last so its fragment is placed on top of the root
        // "Service" fragment.
        startServiceIfNotRunning(NotificationService.class);
        checkForUpdate();
        applyLayoutDirection();
        initViews();
        setupNavigationMenu();
        setupToolbar();
        setupDrawer();
        showOfflineBanner();
        showFragment(new ServiceTabsFragment(), null, false, "Service");
        showGuideIfFirstRun();
        handleBreakingIntent();
    }

    /**
     * Shows the banner at launch when connectionState is 0; with any other value the banner keeps
     * its layout visibility.
     */
    private void showOfflineBanner(){
        if (ApiDefaults.connectionState == 0){
            setInternetBannerVisible(true);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Passes configuration changes to the drawer toggle so its indicator stays correct after
        // rotation.
        drawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
        super.onPostCreate(savedInstanceState, persistentState);
        // Brings the toggle's indicator in line with the drawer's current open or closed state.
        drawerToggle.syncState();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home button acts as back while showFragment has locked the drawer for a pushed
        // screen; otherwise it opens or closes the drawer.
        if (item.getItemId() == android.R.id.home) {
            if (drawerLayout.getDrawerLockMode(Gravity.START) == DrawerLayout.LOCK_MODE_LOCKED_CLOSED) {
                onBackPressed();
            } else if (drawerLayout.isDrawerOpen(Gravity.START)) {
                drawerLayout.closeDrawer(Gravity.START);
            } else {
                drawerLayout.openDrawer(Gravity.START);
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START);
            return;
        }
            // "Service" is the tag of the root fragment added in onCreate. While it is visible,
            // back runs the press-twice-to-exit flow instead of popping the back stack.
            if (fragmentManager.findFragmentByTag("Service").isVisible()) {
                if (backPressCount == 1) {
                    // Finishes this activity and every activity below it in the same task.
                    android.support.v4.app.ActivityCompat.finishAffinity(this);
                    return;
                }
                Snackbar.make(findViewById(android.R.id.content), "برای خروج از برنامه دوباره دکمه بازگشت را بزنید", Snackbar.LENGTH_LONG)
                        .setCallback(new Snackbar.Callback(){
                           @Override
                           public void onDismissed(Snackbar snackbar, int event) {
                               backPressCount = 0;
                           }
                       })
                        .show();
                backPressCount++;
            } else {
                // With fewer than two entries, this pop returns to the root screen. Example: one
                // pushed detail gives count 1, so the logo comes back, the up arrow is hidden and
                // the drawer is unlocked before super pops the entry.
                if (fragmentManager.getBackStackEntryCount() < 2) {
                    ActionBar supportActionBar = instance.getSupportActionBar();
                    if (supportActionBar!=null) {
                        supportActionBar.setDisplayUseLogoEnabled(true);
                        supportActionBar.setDisplayHomeAsUpEnabled(false);
                        supportActionBar.setLogo(R.drawable.logo1);
                        supportActionBar.setTitle(getTitle());
                    }
                    drawerToggle.syncState();
                    drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                }
                super.onBackPressed();
            }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public void applyLayoutDirection(){
        if (Language.code.equals("fa")) {
            int rtl = View.LAYOUT_DIRECTION_RTL;
            if (Build.VERSION_CODES.JELLY_BEAN_MR1 <= Build.VERSION.SDK_INT) {
                getWindow().getDecorView().setLayoutDirection(rtl);
            } else {
                ViewCompat.setLayoutDirection(getWindow().getDecorView(), rtl);
            }
        } else {
            int ltr = View.LAYOUT_DIRECTION_LTR;
            if (Build.VERSION_CODES.JELLY_BEAN_MR1 <= Build.VERSION.SDK_INT) {
                getWindow().getDecorView().setLayoutDirection(ltr);
            } else {
                ViewCompat.setLayoutDirection(getWindow().getDecorView(), ltr);
            }
        }
    }

    /**
     * Replaces the content of main_container. With backEnabled the transaction goes on the back
     * stack, the toolbar shows an arrow and the title, and the drawer is locked closed until
     * onBackPressed unlocks it. Title must not be null in that case, and an empty title keeps the
     * current one. Without backEnabled nothing is stacked and the drawer indicator is resynced.
     */
    public static void showFragment(Fragment fragment, String title, boolean backEnabled, String tag) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        transaction.replace(R.id.main_container, fragment, tag);

        ActionBar supportActionBar = instance.getSupportActionBar();
        if (backEnabled) {
            transaction.addToBackStack(null);
            if (supportActionBar!=null) {
                supportActionBar.setHomeAsUpIndicator(R.drawable.ic_action_arrow_right);
                supportActionBar.setDisplayHomeAsUpEnabled(true);
                supportActionBar.setDisplayUseLogoEnabled(false);
                if (!title.equals("")) supportActionBar.setTitle(title);
            }
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        } else {
            if (supportActionBar!=null) {
                supportActionBar.setDisplayShowHomeEnabled(true);
            }
            drawerToggle.syncState();
        }
        transaction.commit();
    }

    /**
     * Resolves the title from a string resource. The fragment is added with no tag, so only the
     * root uses the "Service" tag that onBackPressed looks up.
     */
    public static void showFragmentByResId(Fragment fragment, int titleId, boolean backEnabled) {
        showFragment(fragment, instance.getResources().getString(titleId), backEnabled, null);
    }

    public static void showFragmentByTitle(Fragment fragment, String title, boolean backEnabled) {
        showFragment(fragment, title, backEnabled, null);
    }

    /**
     * A "Breaking" extra of "single" with a nonzero itemId loads that notification, marks it seen,
     * saves it and opens its detail on the back stack. "group" opens the notification list
     * instead. A missing or zero itemId, or any other value, does nothing.
     */
    public void handleBreakingIntent(){
        if (getIntent().getExtras() != null){
            if (getIntent().getStringExtra("Breaking") != null &&
                    getIntent().getStringExtra("Breaking").equals("single")){
                int id = getIntent().getExtras().getInt("itemId", 0);
                if (id != 0){
                    NotifyModel newsModel = BaseModel.newFindById(
                            NotifyModel.class,
                            id
                    );
                    newsModel.setSeen(true);
                    newsModel.save();
                    showFragmentByTitle(
                            NewsDetailFragment.newInstance(newsModel),
                            getResources().getString(R.string.nav_breaking),
                            true
                    );
                }
            } else if (getIntent().getStringExtra("Breaking") != null &&
                    getIntent().getStringExtra("Breaking").equals("group")){
                showFragmentByResId(new NotifyFragment(), R.string.nav_breaking, true);
            }
        }
    }

    public void setupDrawer() {
        // The toggle listens to the drawer so its indicator follows slides and open or close
        // events.
        drawerLayout.addDrawerListener(drawerToggle);
        drawerToggle.syncState();
    }

    public void setupToolbar() {
        toolbar.setTitleTextColor(Color.WHITE);
        // When the toolbar's first child is an ImageView (the logo), tapping it opens a fixed web
        // address in a browser.
        if (toolbar.getChildAt(0) instanceof ImageView) {
            toolbar.getChildAt(0).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.news-site.example"));
                    startActivity(browserIntent);
                }
            });
        }
        // The toolbar must be set as the support action bar before getSupportActionBar returns it;
        // the static actionBar keeps that reference.
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        assert actionBar != null;
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(false);
    }

    /**
     * Starts the service only when it is not already running and notifications are enabled in
     * preferences.
     */
    public void startServiceIfNotRunning(Class<? extends Service>  serviceClass) {
        if (!isServiceRunning(serviceClass)) {
            if (AppPreferences.isNotificationEnabled(this)) {
                startService(new Intent(this, serviceClass));
            }
        }
    }

    /**
     * Matches on the fully qualified class name against every running service the system reports.
     */
    private boolean isServiceRunning(Class<? extends Service> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    private void initViews() {
        fragmentManager = getSupportFragmentManager();
        instance = this;
        drawerLayout = findViewById(R.id.drawerlayout);
        toolbar = findViewById(R.id.main_toolbar);
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.drawer_open, R.string.drawer_close);
        navigationView = findViewById(R.id.navigation_view);
        expandableListView = findViewById(R.id.navigation_custom1);
        internetLayout = findViewById(R.id.main_internet);

        // The icon spins on every tap. The banner hides only when the spin ends and
        // ApiDefaults.connectionState is 1 by then; otherwise it stays.
        internetLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final ImageView child = v.findViewById(R.id.main_internet_image);
                Animation anim = AnimationUtils.loadAnimation(getBaseContext(), R.anim.rotate_reverse);
                anim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        if (ApiDefaults.connectionState == 1) {
                            setInternetBannerVisible(false);
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                child.startAnimation(anim);
            }
        });

    }
    /**
     * Null-safe, so it can be called before initViews has found the banner. GONE also removes the
     * banner's space from the layout.
     */
    public static void setInternetBannerVisible(boolean isVisible){
        if (internetLayout != null){
            if (isVisible){
                internetLayout.setVisibility(View.VISIBLE);
            } else {
                internetLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The groups keep the LinkedHashMap insertion order: menu items 0–5, then each service in
     * ORDER_NO order with its categories, then menu items from 6 on. The menu needs at least six
     * items.
     */
    public static void setupNavigationMenu() {
        Menu menu = new MenuBuilder(instance);
        if (Language.code.equals("en")) {
            new MenuInflater(instance).inflate(R.menu.menu_main, menu);
        } else {
            new MenuInflater(instance).inflate(R.menu.menu_main_fa, menu);
        }

        Map<Object, List<CategoryModel>> childMap = new LinkedHashMap<>();

        for (int i = 0; i <= 5 ; i++){
            childMap.put(menu.getItem(i),new ArrayList<CategoryModel>());
        }

        List<ServiceModel> serviceModelList = BaseModel.newListAll(ServiceModel.class, "ORDER_NO");
        List<CategoryModel> categoryModelList = BaseModel.newListAll(CategoryModel.class, "ORDER_NO");

        for (ServiceModel serviceModel : serviceModelList) {
            List<CategoryModel> childList = new ArrayList<>();
            // A category is paired with a service when its service_id equals the service's rid.
            // Categories with no matching service appear in no group.
            for (CategoryModel categoryModel : categoryModelList) {
                if (categoryModel.getService_id() == serviceModel.getRid()) {
                    childList.add(categoryModel);
                }
            }
            childMap.put(serviceModel, childList);
        }

        // Items 4 and 5 are already keys, so putting them again only replaces their empty lists.
        // Re-inserting a key does not move it in a LinkedHashMap, so only items from 6 on are
        // added after the services.
        for (int i = 4; i <= menu.size() -1 ; i++){
            childMap.put(menu.getItem(i),new ArrayList<CategoryModel>());
        }

        expandableListView.setAdapter(new NavigationExpandableAdapter(childMap));

    }

    private void checkForUpdate() {
        // Only queried when connectionState is 1. Any versionName that differs from the server's
        // prompts the dialog, older or newer. A null body and onFailure are both ignored.
        if (ApiDefaults.connectionState == 1) {
            ApiClient.createApiInterface().getUpdate().enqueue(new retrofit2.Callback<UpdateResponse>() {
                @Override
                public void onResponse(Call<UpdateResponse> call, Response<UpdateResponse> response) {
                    final UpdateResponse updateDetails = response.body();
                    if (updateDetails != null) {
                        try {
                            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
                            if (!info.versionName.equals(updateDetails.getVersion())) {
                                SweetAlertDialog dialog = SweetAlerts.buildAlertWithOk(MainActivity.this, "نسخه جدید", getString(R.string.new_update));
                                // The response arrives asynchronously, so the dialog is skipped if
                                // the activity is already finishing.
                                if (!isFinishing()) {
                                    dialog
                                            .showCancelButton(true)
                                            .setCancelText(getResources().getString(R.string.cancel_button))
                                            .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                                @Override
                                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                                    sweetAlertDialog.dismiss();
                                                }
                                            })
                                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                                @Override
                                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                                    // From API 23, storage writes need a runtime grant.
                                                    // If the grant is missing, the dialog closes and the
                                                    // request uses code 1002, whose result handler calls
                                                    // checkForUpdate again.
                                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                                        if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                                                            // An APK already saved for this version is installed
                                                            // directly; otherwise a download starts.
                                                            File file = ApkFiles.apkPath(updateDetails.getVersion());
                                                            if (file.exists()) {
                                                                installApk(getBaseContext(), file.getPath());
                                                            } else {
                                                                downloadUpdate(updateDetails);
                                                            }
                                                            sweetAlertDialog.dismiss();
                                                        } else {
                                                            sweetAlertDialog.dismiss();
                                                            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1002);
                                                        }
                                                    } else {
                                                        File file = ApkFiles.apkPath(updateDetails.getVersion());
                                                        if (file.exists()) {
                                                            installApk(getBaseContext(), file.getPath());
                                                        } else {
                                                            downloadUpdate(updateDetails);
                                                        }
                                                        sweetAlertDialog.dismiss();
                                                    }
                                                }
                                            })
                                            .show();
                                }
                            }
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFailure(Call<UpdateResponse> call, Throwable t) {

                }
            });
        }
    }

    public void downloadUpdate(UpdateResponse updateDetails) {
        // The download runs through UpdateDownloader with the server's URL and version; only the
        // toast is shown here.
        new UpdateDownloader(getBaseContext(), updateDetails.getUrl(), updateDetails.getVersion()).startDownload();
        Toast.makeText(this, "در حال دریافت نسخه جدید", Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // UploadService starts on every destroy. NotificationService is stopped only when
        // notifications are disabled.
        startService(new Intent(this, UploadService.class));
        if (!AppPreferences.isNotificationEnabled(this)) {
            stopService(new Intent(this, NotificationService.class));
        }
    }

    /**
     * Clearing the pending flag right after starting means the guide appears once.
     */
    public void showGuideIfFirstRun(){
        boolean showGuide = AppPreferences.isGuidePending(this);
        if (showGuide){
            startActivity(new Intent(this, GuideActivity.class));
            AppPreferences.setGuidePending(this, false);
        }
    }

    /**
     * Returns without prompting when the archive does not match the installed app.
     * FLAG_ACTIVITY_NEW_TASK is set because callers pass a base context, not an activity.
     */
    public static void installApk(Context context, String filePath) {
        if (!matchesInstalledPackage(context, filePath)) {
            return;
        }
        Intent promptInstall = new Intent(Intent.ACTION_VIEW)
                .setDataAndType(Uri.fromFile(new File(filePath)),
                        "application/vnd.android.package-archive");
        promptInstall.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(promptInstall);
    }

    /**
     * False when the archive cannot be read, carries no signatures or has a different package
     * name. Otherwise both signature arrays are compared as sets, so order and duplicates do not
     * matter. Example: installed {A} and archive {A} match; archive {A, B} does not.
     */
    private static boolean matchesInstalledPackage(Context context, String filePath) {
        PackageManager pm = context.getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(filePath, PackageManager.GET_SIGNATURES);
        if (archive == null || archive.signatures == null || archive.signatures.length == 0
                || !context.getPackageName().equals(archive.packageName)) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            // A null installed signature array is treated as no match rather than compared.
            if (installed.signatures == null) {
                return false;
            }
            return new HashSet<Signature>(Arrays.asList(installed.signatures))
                    .equals(new HashSet<Signature>(Arrays.asList(archive.signatures)));
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        applyLayoutDirection();
    }

    @Override
    protected void onStart() {
        super.onStart();
        applyLayoutDirection();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Cached bundles are dropped each time the activity leaves the screen.
        bundleCache.clear();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Code 1001 shows one toast for each denied permission.
        if (requestCode == 1001) {
            for (int i = 0; i < permissions.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this, "اجازه دسترسی به حافظه داده نشد", Toast.LENGTH_SHORT).show();
                }
            }
        }
        // Code 1002 comes from the update dialog. A granted storage permission re-runs
        // checkForUpdate, which fetches the version again before showing the dialog; a denial only
        // shows a toast.
        if (requestCode == 1002) {
            for (int i = 0; i < permissions.length; i++) {
                if (permissions[i].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        checkForUpdate();
                    } else {
                        Toast.makeText(this, "اجازه دسترسی به حافظه داده نشد", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    }
}
