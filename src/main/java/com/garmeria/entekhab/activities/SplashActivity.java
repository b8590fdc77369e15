/*
 * Launch screen that prepares local state and then sends the user on. onCreate runs its steps in a
 * fixed order: store a device id, write preference defaults, pick the language, note whether
 * services or categories are missing, trim stored news and notifications, and record connectivity
 * in ApiDefaults.connectionState. It then branches on those two values. With data present it opens
 * MainActivity, and calls ApiClient.syncAll first when online. With data missing it downloads
 * services, categories and sources through DataLoadTask, or offers a retry while offline.
 */
package com.garmeria.entekhab.activities;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.preference.PreferenceManager;
import android.view.View;

import com.garmeria.entekhab.API.ApiClient;
import com.garmeria.entekhab.API.ApiDefaults;
import com.garmeria.entekhab.R;
import com.garmeria.entekhab.constants.Language;
import com.garmeria.entekhab.model.BaseModel;
import com.garmeria.entekhab.model.BodyModel;
import com.garmeria.entekhab.model.CategoryModel;
import com.garmeria.entekhab.model.NewsModel;
import com.garmeria.entekhab.model.NotifyModel;
import com.garmeria.entekhab.model.ProfileModel;
import com.garmeria.entekhab.model.ServiceModel;
import com.garmeria.entekhab.util.AppPreferences;
import com.garmeria.entekhab.util.DeviceFingerprint;
import com.garmeria.entekhab.util.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

public class SplashActivity extends BaseActivity {
    /**
     * Set by checkDataEmpty and read by navigateNext. It is true when the services table or the
     * categories table is empty, which forces a download before MainActivity can open.
     */
    private boolean dataMissing;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        ensureUniqueId();
        // Defaults must be written before setLanguage reads the language preference. With
        // readAgain false, a later launch leaves values the user changed untouched.
        loadPreferences(R.xml.pref_main_page);
        // Runs before any DataLoadTask is built, because its constructor reads Language.code to
        // choose the right-to-left layout.
        setLanguage();
        checkDataEmpty();
        trimOldData();
        updateNetworkState();
        navigateNext();
    }

    private void checkDataEmpty() {
        List<ServiceModel> serviceList = ServiceModel.newListAll(ServiceModel.class);
        List<CategoryModel> categoryList = CategoryModel.newListAll(CategoryModel.class);
        // Sources are not checked here, so a store with services and categories counts as
        // complete.
        dataMissing = serviceList.isEmpty() || categoryList.isEmpty();
    }

    public void loadPreferences(int preferencesResId) {
        PreferenceManager.setDefaultValues(this, preferencesResId, false);
    }

    public void ensureUniqueId() {
        // The fingerprint is stored only when no id exists yet, so later launches keep the first
        // stored id.
        if (!AppPreferences.hasProfileKey(this, ProfileModel.UNIQUE)) {
            AppPreferences.saveProfileValue(this, ProfileModel.UNIQUE, new DeviceFingerprint(this).getDeviceFingerprint());
        }
    }

    public void trimOldData() {
        // Above 800 stored news items, all news and all bodies are cleared at once rather than
        // trimmed; for example, 801 items leaves zero.
        if (NewsModel.newListAll(NewsModel.class).size() > 800) {
            NewsModel.deleteAll(NewsModel.class);
            BodyModel.deleteAll(BodyModel.class);
        }
        // Sorting by descending ID puts the ten highest IDs at indices 0 to 9. With 13 rows,
        // indices 10 to 12 (the three lowest IDs) are deleted.
        List<NotifyModel> notifyModelList = NotifyModel.newListAll(NotifyModel.class, "ID DESC");
        if (notifyModelList.size() > 10) {
            ArrayList<NotifyModel> extraNotify = new ArrayList<>();
            for (int i = 10; i < notifyModelList.size(); i++) {
                extraNotify.add(notifyModelList.get(i));
            }
            for (NotifyModel dataDelete : extraNotify) {
                dataDelete.delete();
            }
        }
    }

    // connectionState: 0 when offline, 1 when connected
    public void updateNetworkState() {
        // Any connection type other than OFFLINE counts as connected.
        if (NetworkUtils.getConnectionType(this) == NetworkUtils.OFFLINE) {
            ApiDefaults.connectionState = 0;
        } else {
            ApiDefaults.connectionState = 1;
        }
    }

    public void navigateNext() {
        // Four cases follow. Missing and offline shows a retry prompt. Missing and online
        // downloads. Present and online syncs, then opens the main screen with notification
        // extras. Present and offline opens it without either.
        if (dataMissing && ApiDefaults.connectionState == 0) {
            try {
                throw new Exception("خطا در برقراری ارتباط با مرکز");
            } catch (Exception e) {
                e.printStackTrace();
                Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content), e.getMessage(), Snackbar.LENGTH_INDEFINITE);
                snackbar.setActionTextColor(ContextCompat.getColor(getBaseContext(), R.color.material_deep_teal_50));
                // Retry rereads connectivity before branching again, so it moves on only once the
                // device is online; dataMissing is not rechecked.
                snackbar.setAction("تلاش مجدد", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        updateNetworkState();
                        navigateNext();
                    }
                });
                snackbar.show();
            }

        } else if (dataMissing && ApiDefaults.connectionState == 1) {
            new DataLoadTask().execute();
        } else if (!dataMissing && ApiDefaults.connectionState == 1) {
            new ApiClient().syncAll();
            Intent intent = new Intent(getBaseContext(), MainActivity.class);
             if ((getIntent().getExtras()) != null) {
                // A "single" breaking item forwards its integer itemId, and "group" sends the
                // string "Group" as itemId. Any other value forwards nothing.
                if (getIntent().getExtras().getString("Breaking") != null && getIntent().getExtras().getString("Breaking").equals("single")) {
                    intent.putExtra("Breaking", "single");
                    intent.putExtra("itemId", getIntent().getExtras().getInt("itemId"));
                } else if (getIntent().getExtras().getString("Breaking") != null && getIntent().getExtras().getString("Breaking").equals("group")) {
                    intent.putExtra("Breaking", "group");
                    intent.putExtra("itemId", "Group");
                }
            }
            startActivity(intent);
        } else {
            startActivity(new Intent(getBaseContext(), MainActivity.class));
        }
    }

    public void setLanguage(){
        String languageCode ="";
        // A non-empty lang extra in the launching intent overrides the saved preference; a null or
        // empty one falls back to it.
        if ((getIntent().getExtras()) != null){
            languageCode = getIntent().getExtras().getString("lang");
        }

        if ((languageCode != null) && !languageCode.equals("")){
            Language.code = languageCode;
        }else {
            // A selection of 1 means Persian; any other number means English.
            if (Integer.valueOf(AppPreferences.getLanguageSelection(this)) == 1){
                Language.code = "fa";
            }else {
                Language.code = "en";
            }
        }
    }

    /**
     * Runs the first-time download. It must be created on the main thread, since its constructor
     * builds snackbars on the activity's content view.
     */
    private class DataLoadTask extends AsyncTask<String ,String ,Boolean> {
        Snackbar fetchingSnackbar;
        Snackbar errorSnackbar;
        ApiClient apiClient;

        public DataLoadTask(){
            fetchingSnackbar = Snackbar.make(findViewById(android.R.id.content),
                    "دریافت اطلاعات از سرور لطفا شکیبا باشید",Snackbar.LENGTH_INDEFINITE);
            if (Language.code.equals("fa")){
                ViewCompat.setLayoutDirection(fetchingSnackbar.getView(), ViewCompat.LAYOUT_DIRECTION_RTL);
            }
            errorSnackbar = Snackbar.make(findViewById(android.R.id.content),
                    "خطا در برقراری ارتباط با مرکز",Snackbar.LENGTH_INDEFINITE);
            if (Language.code.equals("fa")){
                ViewCompat.setLayoutDirection(errorSnackbar.getView(), ViewCompat.LAYOUT_DIRECTION_RTL);
            }
            errorSnackbar.setActionTextColor(ContextCompat.getColor(getBaseContext(), R.color.material_deep_teal_50));
            errorSnackbar.setAction("تلاش مجدد", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    retry();
                }
            });
            apiClient = new ApiClient();
        }

        @Override
        protected void onPreExecute() {
            fetchingSnackbar.show();
        }
        /**
         * The three fetches run one after another on the background thread. Data is saved only
         * when all three succeed; a failed response or any exception returns false, which shows
         * the error snackbar.
         */
        protected Boolean doInBackground(final String... args) {
            try {
                Response serviceResponse;
                Response categoryResponse;
                Response sourceResponse;
                serviceResponse = apiClient.fetchServices();
                categoryResponse = apiClient.fetchCategories();
                sourceResponse = apiClient.fetchSources();
                if (allTrue(serviceResponse.isSuccessful(), categoryResponse.isSuccessful(),sourceResponse.isSuccessful())) {
                    saveResponses(serviceResponse,categoryResponse,sourceResponse);
                    fetchingSnackbar.dismiss();
                    return true;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return false;
        }

        protected void onPostExecute(final Boolean success) {
            onFetchFinished(success);
        }

        protected void onFetchFinished(Boolean success) {
            if (success) {
                // A breaking-news notification's extras go on to the main screen.
                startActivity(new Intent(getBaseContext(), MainActivity.class).putExtras(getIntent()));
            } else {
                errorSnackbar.show();
            }
        }

        /**
         * A fresh task is needed because an AsyncTask instance can execute only once.
         */
        private void retry() {
            new DataLoadTask().execute();
        }
    }

    /**
     * ANDs every value. No arguments gives true; (true, false, true) gives false.
     */
    private boolean allTrue(Boolean... booleans) {
        boolean finalResult = true;
        for (Boolean b : booleans) {
            finalResult &= b;
        }
        return finalResult;
    }

    private void saveResponses(Response<?>... responses) {
        for (Response<?> response : responses) {
            List<BaseModel> baseModelList = (List<BaseModel>) response.body();
            BaseModel.setLangList(baseModelList);
            // orderNo restarts at 0 for each response, so it is the item's position within its own
            // list; for example, the third category gets 2. Only services and categories record
            // it.
            int orderNo = 0;
            for (BaseModel item : baseModelList) {
                if (item instanceof ServiceModel) {
                    ((ServiceModel) item).setOrderNo(orderNo);
                }
                if (item instanceof CategoryModel) {
                    ((CategoryModel) item).setOrderNo(orderNo);
                }

                item.save();
                orderNo++;
            }
        }
    }
}
