/*
 * Shows a three-column grid of other apps on the launch screen or, when there is nothing to show,
 * a full-screen header that cannot be dragged. setUp must run first: it finds the views, loads the
 * default preferences and builds the layout manager that fetchCrossPromoApps and showApps later
 * use. It compares two version numbers stored in the "user" preferences file to choose between
 * fetching the list from the server and drawing the cached JSON. A successful fetch rewrites that
 * cache and then calls showApps, which also hides the list when the "crosspromo_home" setting is
 * "0".
 */
package app.promo;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.renmemex.facenhancer.R;
import com.renmemex.facenhancer.beautyeditor.LaunchActivity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import adapter.CrossPromoAdapter;
import api.ApiClient;
import model.AppInfo;
import model.AppListResponse;

import java.util.List;

public class CrossPromoScreen {
    public Context context;
    public RecyclerView recyclerView;
    public List<AppInfo> apps;
    public RecyclerView.LayoutManager layoutManager;

    public SharedPreferences prefs;
    /**
     * Holds the last value read from the "fbPhotVersion" key; it is set in setUp and again after
     * each successful fetch.
     */
    public int serverVersion;
    public Toolbar toolbar;
    public AppBarLayout appBarLayout;
    public CollapsingToolbarLayout collapsingToolbar;



    public CrossPromoScreen(Context context) {
        this.context = context;
    }

    public final void fetchCrossPromoApps() {
        ApiClient.getInstance().getApps().enqueue(new Callback<AppListResponse>() {
            @Override
            public void onResponse(Call<AppListResponse> call, Response<AppListResponse> response) {
                // The toolbar is shown for any response; when it is unsuccessful nothing else happens,
                // so the setUp layout stays.
                toolbar.setVisibility(View.VISIBLE);
                if (response.isSuccessful()) {
                    int jsonFileVersion = response.body().getVersion();
                    apps = response.body().getApps();
                    // The list is cached as JSON before the version check, so every successful
                    // response replaces the cache even when no version gets recorded.
                    String jsonData = new Gson().toJson(apps);
                    SharedPreferences pref = context.getSharedPreferences("user", Context.MODE_PRIVATE);
                    SharedPreferences.Editor edit = pref.edit();
                    edit.putString("json_string", jsonData);
                    edit.commit();
                    serverVersion = pref.getInt("fbPhotVersion", 0);
                    // Recording serverVersion marks the cache as current, so the next setUp shows
                    // it without fetching. Example: with fbPhotVersion 3 and a file version of 3,
                    // the value 3 is recorded and later launches skip the fetch. With a file
                    // version of 4, nothing is recorded, so a recorded 0 stays 0 and the next
                    // setUp fetches again.
                    if (jsonFileVersion <= serverVersion) {
                        edit.putInt("server_version_photo", serverVersion);
                        edit.commit();


                    }
                    // Reached only on success, so showApps reads the cache that was just written.
                    showApps();

                }

            }


            @Override
            public void onFailure(Call<AppListResponse> call, Throwable t) {
                // On failure the list cached earlier, if any, is shown instead.
                showApps();
            }
        });
    }


    /**
     * Drops every entry whose package name equals this app's own, ignoring case, by changing the
     * given list in place.
     */
    public final void removeOwnApp(List<AppInfo> apps) {
        for (int i = 0; i < apps.size(); i++) {
            if (apps.get(i).getPackageName().equalsIgnoreCase(context.getPackageName())) {
                // Stepping i back stops the element that slides into slot i from being skipped;
                // with [own, own, other], both own entries are removed and other stays.
                apps.remove(i--);
            }
        }
    }

    /**
     * Binds the views, which requires the context to be a LaunchActivity, sets up the header for
     * offline or online use, then either fetches or shows the cache.
     */
    public void  setUp(){
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        toolbar = ((LaunchActivity) context).findViewById(R.id.toolbar);
        appBarLayout = ((LaunchActivity) context).findViewById(R.id.appBarLayout);
        collapsingToolbar = ((LaunchActivity) context).findViewById(R.id.collapsingLayout);
        recyclerView = ((LaunchActivity) context).findViewById(R.id.recycler_view_crosspromtion);

        SharedPreferences pref = context.getSharedPreferences("user", Context.MODE_PRIVATE);
        String jsonData = pref.getString("json_string", "");
        // The full-screen, non-draggable header is built only when there is no network and no
        // cached JSON; if either one exists, the grid layout is prepared instead.
        if (!((LaunchActivity) context).isNetworkAvailable() && jsonData.isEmpty()) {
            recyclerView.setVisibility(View.GONE);
            collapsingToolbar.setBackgroundResource(R.drawable.background);
            // The header is stretched to the full display height so it fills the screen in place
            // of the hidden list.
            ViewGroup.LayoutParams layoutParams = collapsingToolbar.getLayoutParams();
            layoutParams.height = context.getResources().getDisplayMetrics().heightPixels; // You can set the desired height here
            collapsingToolbar.setLayoutParams(layoutParams);
            collapsingToolbar.setTitleEnabled(false);
            toolbar.setVisibility(View.GONE);
            ((CoordinatorLayout.LayoutParams) appBarLayout.getLayoutParams()).setBehavior(new AppBarLayout.Behavior() {
            });
            // A fresh Behavior is installed first, so this cast reads back that same instance and
            // the drag callback attaches to it.
            AppBarLayout.Behavior behavior = (AppBarLayout.Behavior) ((CoordinatorLayout.LayoutParams) appBarLayout.getLayoutParams()).getBehavior();
            behavior.setDragCallback(new AppBarLayout.Behavior.DragCallback() {
                @Override
                public boolean canDrag(@NonNull AppBarLayout appBarLayout) {
                    return false; // Prevent dragging
                }
            });
        } else {

            recyclerView.setVisibility(View.VISIBLE);
            collapsingToolbar.setBackgroundResource(R.drawable.half);
            collapsingToolbar.setCollapsedTitleGravity(Gravity.CENTER);
            toolbar.setVisibility(View.VISIBLE);

            appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {

                public boolean titleNeeded = true;
                // A value of -1 marks the range as not yet read; it is cached on the first offset
                // change.
                public int totalScrollRange = -1;

                @Override
                public void onOffsetChanged(AppBarLayout appBarLayout, int offset) {

                    if (totalScrollRange == -1) {
                        totalScrollRange = appBarLayout.getTotalScrollRange();
                    }
                    // Offsets run from 0 when expanded down to minus the scroll range, so the sum
                    // is 0 only when fully collapsed; with a range of 300, an offset of -300 gives
                    // 0.
                    if (totalScrollRange + offset == 0) {
                        collapsingToolbar.setTitle("Try our new Apps");
                        titleNeeded = true;
                    } else if (titleNeeded) {
                        collapsingToolbar.setTitle("Try our new Apps");
                        titleNeeded = false;
                    }

                    // Colors and typefaces are applied again on every offset change.
                    collapsingToolbar.setExpandedTitleColor(context.getResources().getColor(R.color.white));
                    collapsingToolbar.setCollapsedTitleTextColor(context.getResources().getColor(R.color.white));
                    collapsingToolbar.setCollapsedTitleTypeface(((LaunchActivity)context).fontTypeface);
                    collapsingToolbar.setExpandedTitleTypeface(((LaunchActivity)context).fontTypeface);


                }
            });
        }

        // Created here because showApps hands it to the list on both the fetch path and the cache
        // path.
        layoutManager = new GridLayoutManager(context, 3);
        SharedPreferences pf = context.getSharedPreferences("user", Context.MODE_PRIVATE);

        int recordedVersion = pf.getInt("server_version_photo", 0);
        serverVersion = pf.getInt("fbPhotVersion", 0);


        // Fetches when no version has been recorded or the recorded one is behind. For example,
        // recorded 2 with fbPhotVersion 3 fetches, while recorded 3 with 3 uses the cache. This
        // check also runs after the offline branch.
        if (recordedVersion == 0 || recordedVersion < serverVersion) {

            fetchCrossPromoApps();

        } else {
            showApps();
        }
    }

    /**
     * Draws the cached list or, when the cache is empty or the list is switched off, the same
     * full-screen header that setUp uses offline.
     */
    public final void showApps() {
        SharedPreferences pf = context.getSharedPreferences("user", Context.MODE_PRIVATE);
        Gson jsonMapper = new Gson();
        String jsonData = pf.getString("json_string", "");
        // The switch is read from the default preferences, not the "user" file; a missing value
        // counts as "0", which hides the list.
        String crosspromoRemote = prefs.getString("crosspromo_home","0");
        Log.e("TAG", "crosspromoRemote: " + crosspromoRemote);


        try {
            switch (crosspromoRemote){
                case "0":
                    jsonData = "";
                    break;
                default:
                    break;
            }

            // An empty cache, or one cleared by the "0" switch, leads to the full-screen header.
            if (jsonData.isEmpty()) {
                recyclerView.setVisibility(View.GONE);
                collapsingToolbar.setBackgroundResource(R.drawable.background);
                ViewGroup.LayoutParams layoutParams = collapsingToolbar.getLayoutParams();
                layoutParams.height = context.getResources().getDisplayMetrics().heightPixels; // You can set the desired height here
                collapsingToolbar.setLayoutParams(layoutParams);
                collapsingToolbar.setTitleEnabled(false);
                toolbar.setVisibility(View.GONE);
                ((CoordinatorLayout.LayoutParams) appBarLayout.getLayoutParams()).setBehavior(new AppBarLayout.Behavior() {
                });
                AppBarLayout.Behavior behavior = (AppBarLayout.Behavior) ((CoordinatorLayout.LayoutParams) appBarLayout.getLayoutParams()).getBehavior();
                behavior.setDragCallback(new AppBarLayout.Behavior.DragCallback() {
                    @Override
                    public boolean canDrag(@NonNull AppBarLayout appBarLayout) {
                        return false; // Prevent dragging
                    }
                });
            } else {
                // The cached JSON is parsed back into the list, which removeOwnApp then edits
                // before it goes to the adapter.
                apps = jsonMapper.fromJson(jsonData,  new TypeToken<List<AppInfo>>() {
                }.getType());
                // checks for own app removal from list
                try {
                    removeOwnApp(apps);
                    CrossPromoAdapter adapter = new CrossPromoAdapter(context, apps);
                    recyclerView.setAdapter(adapter);
                    recyclerView.setLayoutManager(layoutManager);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
