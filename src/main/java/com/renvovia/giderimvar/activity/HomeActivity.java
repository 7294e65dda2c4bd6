/*
 * Runs the main screen: a navigation drawer whose items are matched by title to fragments held in
 * a MenuAdapter, and selectItem swaps those fragments into content_frame. onCreate builds the menu
 * list and starts two background tasks. It then prepares a share intent, opens the notifications
 * or home fragment depending on the "type" extra, and builds the drawer. onStart shows a passcode
 * lock unless FinanceUtil.active is true, then clears that flag. Back-stack handling is shared
 * between selectItem and onBackPressed so that the stack holds at most two entries.
 */
package com.renvovia.giderimvar.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.ShareActionProvider;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import com.renvovia.giderimvar.R;
import com.renvovia.giderimvar.adapter.MenuAdapter;
import com.renvovia.giderimvar.fragment.FragmentAccount;
import com.renvovia.giderimvar.fragment.FragmentCategory;
import com.renvovia.giderimvar.fragment.FragmentCredit;
import com.renvovia.giderimvar.fragment.FragmentDebt;
import com.renvovia.giderimvar.fragment.FragmentGTemplate;
import com.renvovia.giderimvar.fragment.FragmentHome;
import com.renvovia.giderimvar.fragment.FragmentIncome;
import com.renvovia.giderimvar.fragment.FragmentInfo;
import com.renvovia.giderimvar.fragment.FragmentNotif;
import com.renvovia.giderimvar.fragment.FragmentOutgo;
import com.renvovia.giderimvar.fragment.FragmentProfile;
import com.renvovia.giderimvar.fragment.FragmentSummary;
import com.renvovia.giderimvar.helper.FinanceUtil;
import com.renvovia.giderimvar.model.FMenu;
import com.renvovia.giderimvar.model.User;
import com.renvovia.giderimvar.system.FinanceApiTask;
import com.renvovia.giderimvar.system.FinanceVoteTask;
import com.google.android.gms.analytics.HitBuilders;
import com.mikepenz.fontawesome_typeface_library.FontAwesome;
import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.mikepenz.materialdrawer.AccountHeader;
import com.mikepenz.materialdrawer.AccountHeaderBuilder;
import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.DrawerBuilder;
import com.mikepenz.materialdrawer.holder.BadgeStyle;
import com.mikepenz.materialdrawer.model.DividerDrawerItem;
import com.mikepenz.materialdrawer.model.ProfileDrawerItem;
import com.mikepenz.materialdrawer.model.SecondaryDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IProfile;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class HomeActivity extends BaseActivity {

    /**
     * One toggle instance serves as both the DrawerLayout listener and the DrawerBuilder toggle;
     * it is kept in step through onPostCreate and onConfigurationChanged.
     */
    private ActionBarDrawerToggle mDrawerToggle;
    private DrawerLayout mDrawerLayout;
    private ListView mDrawerList;
    String mTitle="";
    /**
     * Plain-text share intent built in onCreate; both the toolbar share provider and the
     * action_share chooser use it.
     */
    Intent mShareIntent;
    /**
     * Built at the end of onCreate; onOptionsItemSelected opens and closes it from the home
     * button.
     */
    public Drawer drawer;

    /**
     * Ordered list of menu entries; the drawer items read entries by fixed index (0, 13, 14, 1, 2,
     * 5, 15, 6, 9, 11, 12) and selectItem looks them up by title, so the add order in onCreate
     * must stay in step with those indexes.
     */
    MenuAdapter menu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_home);

        getSupportActionBar().setTitle(mTitle);

        initActionBar();

        String type = null;

        // "type" only chooses the first fragment; "message", when present, is handed to
        // saveMessage before any UI is built.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            type = extras.getString("type");

            String message = extras.getString("message");
            if (message != null) {
                saveMessage(getApplicationContext(), message);
            }
        }

        mDrawerLayout = (DrawerLayout)findViewById(R.id.drawer_layout);

        menu = new MenuAdapter(this);

        // Index 0 must stay the home entry, because selectItem falls back to position 0 when no
        // title matches. Entries 3, 4, 7, 8 and 10 get no drawer item, so they are reachable only
        // by calling selectItem with their title. Entries that share a class, such as 6 to 8, each
        // hold a separate fragment instance.
        menu.add(new FMenu("menu_gg",getString(R.string.menu_home), new FragmentHome()));
        menu.add(new FMenu("menu_gider",getString(R.string.menu_outgo), new FragmentOutgo()));
        menu.add(new FMenu("menu_gelir",getString(R.string.menu_income), new FragmentIncome()));
        menu.add(new FMenu("menu_borc",getString(R.string.menu_debt), new FragmentDebt()));
        menu.add(new FMenu("menu_alacak",getString(R.string.menu_credit), new FragmentCredit()));
        menu.add(new FMenu("menu_hesap",getString(R.string.menu_account), new FragmentAccount()));
        menu.add(new FMenu("menu_kategori",getString(R.string.menu_categories), new FragmentCategory()));
        menu.add(new FMenu("menu_reminders",getString(R.string.menu_reminders), new FragmentCategory()));
        menu.add(new FMenu("menu_flow",getString(R.string.menu_flow), new FragmentCategory()));
        menu.add(new FMenu("menu_profile",getString(R.string.menu_profile), new FragmentProfile()));
        menu.add(new FMenu("menu_info",getString(R.string.menu_settings), new FragmentProfile()));
        menu.add(new FMenu("menu_help",getString(R.string.menu_help), new FragmentInfo()));
        menu.add(new FMenu("menu_star",getString(R.string.menu_support), new FragmentHome()));
        menu.add(new FMenu("menu_summary",getString(R.string.menu_summary), new FragmentSummary()));
        menu.add(new FMenu("menu_notifs",getString(R.string.menu_notifs), new FragmentNotif()));
        menu.add(new FMenu("menu_templates",getString(R.string.menu_templates), new FragmentGTemplate()));

        // ActionBarDrawerToggle ties together the the proper interactions
		// between the navigation drawer and the action bar app icon.
        mDrawerToggle = new ActionBarDrawerToggle(this,	mDrawerLayout,
                R.string.drawer_open, R.string.drawer_closed
                ) {

            // Re-runs onCreateOptionsMenu each time the drawer closes or opens, so the toolbar
            // menu is rebuilt for the new drawer state.
            @Override
            public void onDrawerClosed(View view) {
                invalidateOptionsMenu();
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                invalidateOptionsMenu();
            }
        };

        mDrawerLayout.setDrawerListener(mDrawerToggle);

        // Started with an empty parameter array; the task works on this activity directly.
        FinanceApiTask api = new FinanceApiTask(this);
        api.execute(new HashMap[0]);

        // Given the package name and the version from getAppVersion, which it uses for its own
        // request.
        FinanceVoteTask vote = new FinanceVoteTask(this, getPackageName(), getAppVersion(this));
        vote.execute();

        mShareIntent = new Intent();

        mShareIntent.setAction(Intent.ACTION_SEND);
        mShareIntent.setType("text/plain");
        mShareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_text));

        // Only the exact string "3" opens notifications; a missing extra, a null value or any
        // other value opens home. This runs before the drawer exists, which is fine because
        // selectItem only touches the fragment manager and the adapter.
        if (type != null && type.equals("3")) {
            selectItem(getString(R.string.menu_notifs));
        }
        else {
            selectItem(getString(R.string.menu_home));
        }

        // No null check is done here, unlike onStart, so a stored user must exist when this
        // activity is created.
        String email = getUser(this).email;

        // The colours are resolved once and captured by the drawer items as their selected icon
        // and text colours.
        final int colorExpense = getResources().getColor(R.color.menu_expense);
        final int colorIncome = getResources().getColor(R.color.menu_income);
        final int colorBlue = getResources().getColor(R.color.appblue);
        final int colorHome = getResources().getColor(R.color.menu_home);
        final int colorAccounts = getResources().getColor(R.color.menu_accounts);
        final int colorCategories = getResources().getColor(R.color.menu_categories);
        final int colorTools = getResources().getColor(R.color.menu_tools);
        final int colorProfile = getResources().getColor(R.color.menu_profile);
        final int colorHelp = getResources().getColor(R.color.menu_help);
        final int colorSummary = getResources().getColor(R.color.menu_summary);
        final int colorSupport = getResources().getColor(R.color.menu_support);
        final int colorSettings = getResources().getColor(R.color.menu_settings);
        final int colorNotif = getResources().getColor(R.color.menu_notif);

        drawer = new DrawerBuilder()
                .withActivity(this)
                .withTranslucentStatusBar(false)
                .withActionBarDrawerToggle(mDrawerToggle)
                .withAccountHeader(new AccountHeaderBuilder()
                        .withActivity(this)
                        .withHeaderBackground(R.drawable.blue_gradient_color)
                        .withSelectionListEnabledForSingleProfile(true)
                            .withProfileImagesVisible(true)
                                .addProfiles(
                                        new ProfileDrawerItem().withEmail(email).withIcon(R.drawable.menuprofilebig)
                                )
                                .withOnAccountHeaderListener(new AccountHeader.OnAccountHeaderListener() {
                                    // Any tap on the profile header opens the profile fragment,
                                    // whatever profile is passed in.
                                    @Override
                                    public boolean onProfileChanged(View view, IProfile iprofile, boolean b) {
                                        selectItem(getString(R.string.menu_profile));
                                        return false;
                                    }
                                })
                                .build()
                )
                .withOnDrawerItemClickListener(new Drawer.OnDrawerItemClickListener() {
                    // The item tag holds a menu title from the string resources. Support opens
                    // this package's Play Store page, tools opens ToolsActivity, and any other tag
                    // is passed to selectItem. Returning false leaves the click unconsumed.
                    @Override
                    public boolean onItemClick(View view, int i, IDrawerItem iDrawerItem) {
                        if (iDrawerItem.getTag().toString().equals(getString(R.string.menu_support))) {
                            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName()));
                            startActivity(browserIntent);
                        }
                        else if (iDrawerItem.getTag().toString().equals(getString(R.string.menu_tools))) {
                            startActivity(new Intent(HomeActivity.this, ToolsActivity.class));
                        }
                        else {
                            selectItem(iDrawerItem.getTag().toString());
                        }

                        return false;
                    }
                })
                .addDrawerItems(
                        new SecondaryDrawerItem().withSelectedIconColor(colorHome).withSelectedTextColor(colorHome).withTag(menu.getItem(0).title).withName(menu.getItem(0).title).withIcon(GoogleMaterial.Icon.gmd_home),
                        new SecondaryDrawerItem().withSelectedIconColor(colorSummary).withSelectedTextColor(colorSummary).withTag(menu.getItem(13).title).withName(menu.getItem(13).title).withIcon(GoogleMaterial.Icon.gmd_assessment),
                        new SecondaryDrawerItem().withSelectedIconColor(colorBlue).withIdentifier(2).withSelectedTextColor(colorBlue).withTag(menu.getItem(14).title).withName(menu.getItem(14).title).withIcon(GoogleMaterial.Icon.gmd_notifications_active).withBadgeStyle(new BadgeStyle().withTextColor(colorSupport).withColorRes(R.color.appred)),

                        new DividerDrawerItem(),

                        new SecondaryDrawerItem().withSelectedIconColor(colorExpense).withSelectedTextColor(colorExpense).withTag(menu.getItem(1).title).withName(menu.getItem(1).title).withIcon(FontAwesome.Icon.faw_minus_circle),
                        new SecondaryDrawerItem().withSelectedIconColor(colorIncome).withSelectedTextColor(colorIncome).withTag(menu.getItem(2).title).withName(menu.getItem(2).title).withIcon(FontAwesome.Icon.faw_plus_circle),

                        new DividerDrawerItem(),

                        new SecondaryDrawerItem().withSelectedIconColor(colorAccounts).withSelectedTextColor(colorAccounts).withTag(menu.getItem(5).title).withName(menu.getItem(5).title).withIcon(FontAwesome.Icon.faw_credit_card),
                        new SecondaryDrawerItem().withSelectedIconColor(colorHelp).withSelectedTextColor(colorHelp).withTag(menu.getItem(15).title).withName(menu.getItem(15).title).withIcon(FontAwesome.Icon.faw_clone),
                        new SecondaryDrawerItem().withSelectedIconColor(colorCategories).withSelectedTextColor(colorCategories).withTag(menu.getItem(6).title).withName(menu.getItem(6).title).withIcon(GoogleMaterial.Icon.gmd_toc),

                        new DividerDrawerItem(),

                        new SecondaryDrawerItem().withSelectedIconColor(colorProfile).withSelectedTextColor(colorProfile).withTag(menu.getItem(9).title).withName(menu.getItem(9).title).withIcon(FontAwesome.Icon.faw_user),
                        new SecondaryDrawerItem().withSelectedIconColor(colorHelp).withSelectedTextColor(colorHelp).withTag(menu.getItem(11).title).withName(menu.getItem(11).title).withIcon(GoogleMaterial.Icon.gmd_info),
                        new SecondaryDrawerItem().withSelectedIconColor(colorSupport).withSelectedTextColor(colorSupport).withTag(menu.getItem(12).title).withName(menu.getItem(12).title).withIcon(GoogleMaterial.Icon.gmd_star)
                )
                .build();

        // FLAG_ACTIVITY_NO_HISTORY keeps the what's-new screen off the back stack once the user
        // leaves it.
        if (isShowWhatsNew(getApplicationContext())) {
            Intent intent = new Intent(this, WhatsNewActivity.class);
            intent.setFlags(intent.getFlags() | Intent.FLAG_ACTIVITY_NO_HISTORY);
            startActivity(intent);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        User user = getUser(getApplicationContext());

        // The lock screen appears on every start unless something set FinanceUtil.active to true
        // since the last start. It is also skipped when no user is stored or the user has passcode
        // turned off.
        if (!FinanceUtil.active && user != null && user.passcode) {
            Intent intent = new Intent(this, PassLockActivity.class);
            intent.setFlags(intent.getFlags() | Intent.FLAG_ACTIVITY_NO_HISTORY);
            startActivity(intent);
        }

        // The flag is cleared right away, so the next onStart asks for the passcode again unless
        // active is set once more in between.
        FinanceUtil.active = false;

        // java.util.Timer runs this task on its own thread after 5000 ms and clears the flag a
        // second time.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                FinanceUtil.active = false;
            }
        }, 5000L);
    }

    @Override
    public void onRestart() {
        super.onRestart();
    }

    @Override
    public void onBackPressed() {
        FragmentManager backStackManager = getSupportFragmentManager();
        // selectItem keeps the stack at one or two entries. After the first fragment the count is
        // 1; a second selection makes it 2; later selections pop one entry and add one, so it
        // stays at 2. Back at 2 pops to the first fragment, and back at 1 finishes the activity
        // instead of emptying content_frame.
        if (backStackManager.getBackStackEntryCount() == 1) {
            finish();
        }
        else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);

        MenuItem item = menu.findItem(R.id.action_share);
        ShareActionProvider mShareActionProvider = (ShareActionProvider) MenuItemCompat.getActionProvider(item);

        // The provider is set only if the inflated share item carries one; the share action in
        // onOptionsItemSelected works either way.
        if (mShareActionProvider != null) {
            mShareActionProvider.setShareIntent(mShareIntent);
        }

        return true;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Syncs the drawer indicator with the drawer's restored open or closed state once creation
        // is complete.
        mDrawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The home button toggles the drawer and consumes the event, so the base class never sees
        // it.
        if (id == android.R.id.home) {
            if (drawer.isDrawerOpen()) {
                drawer.closeDrawer();
            }
            else {
                drawer.openDrawer();
            }
            return true;
        }
        else if (id == R.id.action_share) {

            // Logs an analytics event with category SHARE before showing the system chooser for
            // mShareIntent.
            tracker.send(new HitBuilders.EventBuilder()
                    .setCategory("SHARE")
                    .build());

            startActivity(Intent.createChooser(mShareIntent, getString(R.string.share)));
            return true;
        }
        else if (id == R.id.action_logout) {
            // Clears the stored user, then opens LoginActivity; this activity itself is not
            // finished here.
            logoutUser(getApplicationContext());

            startActivity(new Intent(this, LoginActivity.class));
            return true;
        }
        else if (id == R.id.action_whatsnew) {
            startActivity(new Intent(this, WhatsNewActivity.class));
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Finds the menu entry for a title, shows its fragment tagged with that title, and marks it
     * selected in the adapter.
     */
    private void selectItem(String title) {
        FragmentManager fragmentManager = getSupportFragmentManager();

        int position = 0;

        // This is a linear scan in which the last match wins, and no match leaves position 0
        // (home). For example, the summary title gives position 13.
        for (int i = 0; i < menu.getCount(); i++) {
            if (menu.getItem(i).title.equals(title))
                position = i;
        }

        Fragment oldFragment = fragmentManager.findFragmentByTag(menu.getItem(position).title);

        // If a fragment with that title tag is already added, no transaction runs and only the
        // adapter selection is updated.
        if (oldFragment == null || !oldFragment.isAdded()) {
            // Pops one entry before adding the new one, so the stack never grows past two (see
            // onBackPressed). Both pop and commit are queued and run in that order.
            if (fragmentManager.getBackStackEntryCount() > 1) {
                fragmentManager.getBackStackEntryCount();
                fragmentManager.popBackStack();
            }

            if (position == 0) {
                fragmentManager.beginTransaction()
                        .replace(R.id.content_frame, menu.getItem(position).fragment, menu.getItem(position).title)
                        .addToBackStack(null)
                        .commit();
            }
            else {
                fragmentManager.beginTransaction()
                        .replace(R.id.content_frame, menu.getItem(position).fragment, menu.getItem(position).title)
                        .addToBackStack(null)
                        .commit();
            }
        }

        // The selection is updated even when no transaction ran.
        menu.setSelectedItem(position);
    }
}
