/*
 * Hosts the home screen: it sets up the toolbar and drawer, the menu list and the search box, puts
 * a HomeFragment in the container on first launch, and starts the player and floating services. A
 * menu row's position picks an action in onMenuItemClick. A submitted query or a tapped suggestion
 * goes through openSearch to MoreVideoActivity, with the text as the "keyword" extra. The
 * "activityRunning" preference is set true on each resume and false on destroy, so any component
 * reading AppPreferences can tell whether this screen is alive.
 */
package com.lanlevio.moviestube;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.lanlevio.moviestube.service.PlayerService;
import com.lanlevio.moviestube.service.ServiceFloating;
import com.lanlevio.moviestube.ui.BaseAppCompatActivity;
import com.lanlevio.moviestube.ui.HistoryActivity;
import com.lanlevio.moviestube.ui.MoreVideoActivity;

import unnamed.AppPreferences;
import unnamed.AppUtils;
import unnamed.HomeFragment;
import unnamed.MenuAdapter;
import unnamed.SleepTimerDialog;
import unnamed.SuggestionCursorAdapter;

public class MainActivity extends BaseAppCompatActivity {
    private AppPreferences settings;
    private DrawerLayout drawerLayout;
    private SearchView searchView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        settings = new AppPreferences(this);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // syncState must come after addDrawerListener so the toolbar icon matches the drawer's
        // current open or closed state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.app_name, R.string.app_name);
        drawerLayout.addDrawerListener(toggle);
        toggle.syncState();
        initMenu();
        initSearch();

        // After a configuration change the fragment manager restores the existing HomeFragment
        // itself, so replacing it again would throw away that restored fragment.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.container, new HomeFragment()).commit();
        }
        // Both services are started on every onCreate; a service that is already running just gets
        // another start command, not a second instance.
        startService(new Intent(this, PlayerService.class));
        startService(new Intent(this, ServiceFloating.class));
        AppUtils.requestPermissions(this);
    }

    private void initMenu() {
        RecyclerView menuList = (RecyclerView) findViewById(R.id.menu_list);
        menuList.setLayoutManager(new LinearLayoutManager(this));
        MenuAdapter menuAdapter = new MenuAdapter(this);
        menuAdapter.setListener(new MenuAdapter.MenuItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                drawerLayout.closeDrawers();
                onMenuItemClick(position);
            }
        });
        menuList.setAdapter(menuAdapter);
    }

    private void onMenuItemClick(int position) {
        // Positions must follow the row order that MenuAdapter shows; a position outside 0 to 6
        // does nothing.
        switch (position) {
            case 0:
                startActivity(new Intent(this, HistoryActivity.class));
                break;
            case 1:
                new SleepTimerDialog().show(getSupportFragmentManager(), "sleep");
                break;
            case 2:
                AppUtils.showPlayerSizeDialog(this);
                break;
            case 3:
                // This opens the store app's page for this package, while case 4 shares the web
                // page for the same package instead.
                AppUtils.openUrl(this, "market://details?id=" + getPackageName());
                break;
            case 4:
                AppUtils.shareText(this, "https://play.google.com/store/apps/details?id=" + getPackageName());
                break;
            case 5:
                AppUtils.sendFeedback(this);
                break;
            case 6:
                showAboutDialog();
                break;
        }
    }

    private void showAboutDialog() {
        String version = "";
        // If the package lookup fails, the dialog still opens, just without a version name.
        try {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        new AlertDialog.Builder(this)
                .setTitle(R.string.app_name)
                .setMessage("Version " + version)
                .setPositiveButton("Ok", null)
                .show();
    }

    private void initSearch() {
        searchView = (SearchView) findViewById(R.id.search_view);
        final SuggestionCursorAdapter suggestionAdapter = new SuggestionCursorAdapter(this);
        searchView.setSuggestionsAdapter(suggestionAdapter);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                openSearch(query);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        });
        searchView.setOnSuggestionListener(new SearchView.OnSuggestionListener() {
            @Override
            public boolean onSuggestionSelect(int position) {
                return false;
            }

            @Override
            public boolean onSuggestionClick(int position) {
                Cursor cursor = suggestionAdapter.getCursor();
                cursor.moveToPosition(position);
                openSearch(cursor.getString(cursor.getColumnIndex("name")));
                return true;
            }
        });
    }

    private void openSearch(String keyword) {
        // Clearing focus hides the keyboard and the suggestion list before the results screen
        // opens.
        searchView.clearFocus();
        Intent intent = new Intent(this, MoreVideoActivity.class);
        intent.putExtra("keyword", keyword);
        startActivity(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set on each resume but cleared only in onDestroy, so the flag stays true while this
        // screen is paused in the background.
        settings.setActivityRunning(true);
    }

    @Override
    public void onDestroy() {
        settings.setActivityRunning(false);
        super.onDestroy();
    }

    @Override
    public void onHardwareStateChanged() {

    }

    @Override
    public void onHardwareReleased() {

    }
}
