/*
 * Builds Retrofit clients for APIInterface and uses one of them to fetch or sync services,
 * categories and sources from the portal into local storage through BaseModel. The fetch methods
 * run a blocking call and hand back the raw response. The sync methods enqueue calls and compare
 * the fetched list with stored rows by hash code; when the lists differ, they delete and re-save
 * the rows. syncServices chains into syncCategories, and a changed category list ends by
 * rebuilding MainActivity's service tabs and navigation menu on the main thread. Every call uses
 * Language.code as the language and json as the type.
 */
package com.garmeria.entekhab.API;

import android.os.Handler;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;

import com.garmeria.entekhab.R;
import com.garmeria.entekhab.activities.MainActivity;
import com.garmeria.entekhab.constants.Language;
import com.garmeria.entekhab.fragments.ServiceTabsFragment;
import com.garmeria.entekhab.model.BaseModel;
import com.garmeria.entekhab.model.CategoryModel;
import com.garmeria.entekhab.model.ServiceModel;
import com.garmeria.entekhab.model.SourcesModel;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiClient {

    /**
     * Instance-level client used by every fetch and sync method; the static factories below build
     * separate clients instead.
     */
    private APIInterface apiInterface;

    public ApiClient() {
        // The base URL comes from the portal.url system property and falls back to the built-in
        // default when the property is unset.
        apiInterface = new Retrofit.Builder()
                .baseUrl(System.getProperty("portal.url", "https://www.newsportal.example"))
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(APIInterface.class);
    }

    public static APIInterface createApiInterface() {
        return new Retrofit.Builder()
                .baseUrl(System.getProperty("portal.url", "https://www.newsportal.example"))
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build().create(APIInterface.class);
    }

    /**
     * Client for slow uploads: OkHttp treats a zero timeout as no limit, so connecting and reading
     * can wait indefinitely.
     */
    public static APIInterface createLongTimeoutApi() {

        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(0, TimeUnit.SECONDS)
                .readTimeout(0, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.MINUTES) //this is upload timeout
                .build();

        return new Retrofit.Builder()
                .baseUrl(System.getProperty("portal.url", "https://www.newsportal.example"))
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .client(client)
                .build()
                .create(APIInterface.class);
    }

    /**
     * Blocks the calling thread until the response arrives, so it must run off the main thread,
     * where Android rejects network access. It returns null on a network failure, which callers
     * must check; an HTTP error status still returns a non-null Response.
     */
    public Response fetchServices() {

        Call<List<ServiceModel>> call = apiInterface.getService(Language.code, "json");

        try {

            return call.execute();

        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    public Response fetchCategories() {
        Call<List<CategoryModel>> call = apiInterface.getAllCategory(Language.code, "json");

        try {

            return call.execute();

        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    public Response fetchSources() {

        Call<List<SourcesModel>> call = apiInterface.getSources(Language.code, "json");

        try {

            return call.execute();

        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    public void syncSources() {

        Call<List<SourcesModel>> call = apiInterface.getSources(Language.code, "json");

        // Retrofit on Android delivers this callback on the main thread, so the deletes and saves
        // here run there too; a failed request leaves stored sources unchanged.
        call.enqueue(new Callback<List<SourcesModel>>() {
            @Override
            public void onResponse(Call<List<SourcesModel>> call, retrofit2.Response<List<SourcesModel>> response) {

                List<SourcesModel> sourcesList = response.body();
                if (sourcesList != null) {
                    List<SourcesModel> sourcesModelList = BaseModel.newListAll(SourcesModel.class);
                    // Replaces every stored source only when the list hash codes differ; an equal
                    // hash is taken as no change, so nothing is rewritten.
                    if (sourcesList.hashCode() != sourcesModelList.hashCode()) {
                        BaseModel.deleteAll(SourcesModel.class);
                        for (SourcesModel n : sourcesList) {
                            n.save();
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<List<SourcesModel>> call, Throwable t) {

            }
        });
    }

    public void syncServices() {

        Call<List<ServiceModel>> call = apiInterface.getService(Language.code, "json");

        call.enqueue(new Callback<List<ServiceModel>>() {
            @Override
            public void onResponse(Call<List<ServiceModel>> call, retrofit2.Response<List<ServiceModel>> response) {

                final List<ServiceModel> services = response.body();

                if (services != null) {

                    // Applied before hashing so that both the comparison below and the saved rows
                    // see the adjusted items.
                    ServiceModel.setOrderNoList(services);
                    ServiceModel.setLangList(services);

                    // Stored services are read ordered by ORDER_NO, and List hash codes depend on
                    // element order, so a match also requires the fetched list to be in that
                    // order.
                    List<ServiceModel> serviceModelList = BaseModel.newListAll(ServiceModel.class, "ORDER_NO");

                    if (services.hashCode() != serviceModelList.hashCode()) {

                        // Categories for the current language are cleared together with its
                        // services, before syncCategories compares against what remains.
                        BaseModel.deleteAll(ServiceModel.class, "LANG=?", Language.code);
                        BaseModel.deleteAll(CategoryModel.class, "LANG=?", Language.code);

                        // Saving moves to a worker thread so the main-thread callback does not
                        // block on the database writes.
                        new Thread(new Runnable() {

                            @Override
                            public void run() {

                                for (ServiceModel n : services) {
                                    n.save();
                                }

                            }
                        }).start();
                    }
                    // Runs whenever services arrived, changed or not, so categories are checked on
                    // every successful service sync.
                    syncCategories();
                }
            }

            @Override
            public void onFailure(Call<List<ServiceModel>> call, Throwable t) {

            }
        });
    }

    public void syncCategories() {

        Call<List<CategoryModel>> call = apiInterface.getAllCategory(Language.code, "json");
        call.enqueue(new Callback<List<CategoryModel>>() {
            @Override
            public void onResponse(Call<List<CategoryModel>> call, retrofit2.Response<List<CategoryModel>> response) {

                final List<CategoryModel> categories = response.body();

                if (categories != null) {

                    CategoryModel.setOrderNoList(categories);
                    CategoryModel.setLangList(categories);

                    List<CategoryModel> categoryModelList = BaseModel.newListAll(CategoryModel.class, "ORDER_NO");

                    // The UI refresh below happens only in this branch, so an unchanged category
                    // list leaves the current screen as it is.
                    if (categories.hashCode() != categoryModelList.hashCode()) {

                        BaseModel.deleteAll(CategoryModel.class, "LANG=?", Language.code);

                        // Kept in a variable so the watcher thread below can poll isAlive on it.
                        final Thread thread = new Thread(new Runnable() {
                            @Override
                            public void run() {

                                for (CategoryModel n : categories) {
                                    n.save();
                                }
                            }
                        });
                        thread.start();

                        new Thread(new Runnable() {
                            @Override
                            public void run() {

                                // wait until all categories are saved before refreshing the UI
                                while (thread.isAlive()) ;
                                // Fragment and action bar changes must happen on the main thread,
                                // hence the post to the main looper.
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {


                                        // With fewer than two back-stack entries the bar is reset
                                        // to its top-level look: logo shown, up arrow hidden,
                                        // drawer toggle resynced and drawer unlocked.
                                        if (MainActivity.fragmentManager.getBackStackEntryCount() < 2) {
                                            ActionBar actionBar = MainActivity.instance.getSupportActionBar();
                                            if (actionBar != null) {
                                                actionBar.setDisplayUseLogoEnabled(true);
                                                actionBar.setDisplayHomeAsUpEnabled(false);
                                                actionBar.setLogo(R.drawable.logo1);
                                                actionBar.setTitle(MainActivity.instance.getTitle());
                                            }
                                            MainActivity.drawerToggle.syncState();
                                            MainActivity.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                                        }

                                        // Runs whether or not the back-stack check passed, so the
                                        // service tabs are replaced even on deeper screens.
                                        MainActivity.showFragment(new ServiceTabsFragment(), null, false, "Service");
                                        MainActivity.setupNavigationMenu();
                                    }
                                });
                            }
                        }).start();

                    }
                }
            }

            @Override
            public void onFailure(Call<List<CategoryModel>> call, Throwable t) {

            }
        });
    }

    /**
     * Starts both syncs at once; they complete in no fixed order, and categories follow services
     * through syncServices.
     */
    public void syncAll() {
        syncServices();
        syncSources();
    }
}
