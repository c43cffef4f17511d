/*
 * Hosts a navigation drawer and a single content container (fragmentContent) and swaps fragments
 * into that container. A drawer selection closes the drawer and, after a short delay, calls
 * navigate. navigate first updates the checked menu item, the title and the toolbar logo through
 * setTitleByRes, then opens the matching fragment through openFragment. openFragment reloads the
 * fragment already shown, pops back to an earlier instance whose back stack entry is tagged with
 * the class name, or creates a new instance. mNavItemId holds the checked item, is saved in
 * onSaveInstanceState and is restored in onCreate.
 */
package net.fennoren.app;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import net.fennoren.app.metavera.Metavera;
import net.fennoren.app.metavera.MetaveraError;
import net.fennoren.app.metavera.Responses.Configuration;
import net.fennoren.app.metavera.Responses.EntityReservation;
import net.fennoren.app.metavera.Return;
import net.fennoren.app.fennoren_fragments.GasStationsFragment;
import net.fennoren.app.fennoren_fragments.HomeFragment;
import net.fennoren.app.fennoren_fragments.NavigatorFragment;
import net.fennoren.app.fennoren_fragments.booking.BookingFragment;
import net.fennoren.app.fennoren_fragments.diary.DiaryFragment;
import net.fennoren.app.fennoren_fragments.reservations.ReservationsFragment;
import net.fennoren.app.fennoren_fragments.web_fragments.AssistanceFragment;
import net.fennoren.app.fennoren_fragments.web_fragments.NewsViewFragment;

public class FennorenActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Pause between closing the drawer and navigating, so the fragment swap starts after the
     * drawer has had time to close.
     */
    private static final long DRAWER_CLOSE_DELAY_MS = 250;
    /**
     * Bundle key under which mNavItemId survives activity recreation.
     */
    private static final String NAV_ITEM_ID = "navItemId";

    /**
     * A Handler created with no arguments binds to the Looper of the thread constructing the
     * activity, so the delayed navigation runs on the UI thread.
     */
    private final Handler mDrawerActionHandler = new Handler();
    DrawerLayout mDrawerLayout;
    ActionBarDrawerToggle mDrawerToggle;
    Toolbar mToolbar;
    Menu mMenu;
    TextView tvVersionInfo;
    TextView tvDriverName;
    ImageView ivLogout;
    NavigationView mNavigationView;
    /**
     * Must be an id from the navigation menu, because setTitleByRes and onCreate call setChecked
     * on the result of findItem(mNavItemId).
     */
    private int mNavItemId;

    @Override
    public void onBackPressed() {

        FragmentManager fm = this.getSupportFragmentManager();
        // With one or zero activity back stack entries the process exits instead of popping, so
        // the "home" entry added in onCreate is never removed and the container is never left
        // empty.
        if (fm.getBackStackEntryCount()>1)
        {
            //get reference to the current fragment and delegate the back press event to it
            for( Fragment frag : fm.getFragments() ) {
                // getFragments can hold null slots, so they are skipped along with hidden
                // fragments.
                if ((frag != null)&&(frag.isVisible()))
                {
                    FragmentManager childFm = frag.getChildFragmentManager();
                    // Only the first visible fragment with its own child back stack gets the
                    // press. The return skips the activity-level pop.
                    if (childFm.getBackStackEntryCount() > 0) {
                        childFm.popBackStack();
                        return;
                    }

                }
            }

        }
        else
            System.exit(1);
        // Reached when the back stack has more than one entry and no visible fragment had child
        // entries, so the activity back stack is popped.
        super.onBackPressed();
    }

    @Override
    public boolean onNavigationItemSelected(final MenuItem menuItem) {
        mDrawerLayout.closeDrawer(GravityCompat.START);
        // The drawer starts closing at once, while navigation waits DRAWER_CLOSE_DELAY_MS.
        // Returning true keeps the tapped item shown as selected.
        mDrawerActionHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                navigate(menuItem.getItemId());
            }
        }, DRAWER_CLOSE_DELAY_MS);
         return true;
    }

    public void openHome()
    {
        navigate(R.id.navigation_home);
    }

    public void openBooking()
    {
        navigate(R.id.navigation_booking);
    }

    /**
     * Starts TicketActivity on top of this one and leaves the fragment container unchanged.
     */
    public void openInsertTicket()
    {
        Intent mainIntent = new Intent(FennorenActivity.this, TicketActivity.class);
        FennorenActivity.this.startActivity(mainIntent);

    }

    /**
     * Unchecks the previous item, checks the new one and records it before changing the toolbar.
     * Unknown ids leave the title unchanged, but they are still stored in mNavItemId.
     */
    public void setTitleByRes(int fragmentId)
    {
        mNavigationView.getMenu().findItem(mNavItemId).setChecked(false);
        mNavigationView.getMenu().findItem(fragmentId).setChecked(true);
        mNavItemId = fragmentId;

        // The in-car menu group is shown when the current reservation lookup returns and hidden
        // when it reports an error.
        MetaCache.getInstance().currentReservation(new Return<EntityReservation>() {
            @Override
            public void onReturn(EntityReservation object) {
                    FennorenActivity.this.mNavigationView.getMenu().setGroupVisible(R.id.groupInCar,true);
            }
            @Override
            public void onError(MetaveraError error) {
                FennorenActivity.this.mNavigationView.getMenu().setGroupVisible(R.id.groupInCar,false);
            }
        });

        // Home shows the logo wrapper instead of a text title, and every other id shows the title
        // and hides the logo.
        if (fragmentId == R.id.navigation_home)
        {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            mToolbar.findViewById(R.id.llLogoWapper).setVisibility(View.VISIBLE);

        }
        else
        {
            getSupportActionBar().setDisplayShowTitleEnabled(true);
            mToolbar.findViewById(R.id.llLogoWapper).setVisibility(View.GONE);
        }
        switch (fragmentId) {
            case R.id.navigation_home:
                setTitle("Fennoren Home");
                break;
            case R.id.navigation_booking:
                setTitle(R.string.navigation_booking);
                break;
            case R.id.navigation_reservations:
                setTitle(R.string.navigation_reservations);
                break;
            case R.id.navigation_navigation:
                setTitle(R.string.navigation_navigation);
                break;
            case R.id.navigation_news:
                setTitle(R.string.navigation_news);
                break;
            case R.id.navigation_assistance:
                setTitle(R.string.navigation_assistance);
                break;
            case R.id.navigation_boarddiary:
                setTitle(R.string.navigation_boarddiary);
                break;
            case R.id.navigation_fuel:
                setTitle(R.string.navigation_fuel);
                break;
            default:
                break;
        }
    }

    private void navigate(int fragmentId) {

        // The checked state and title are updated before the fragment changes, including when the
        // same fragment is only reloaded.
        setTitleByRes(fragmentId);

        switch (fragmentId) {
            case R.id.navigation_home:
                openFragment(HomeFragment.class);
                break;
            case R.id.navigation_booking:
                openFragment(BookingFragment.class);
                break;
            case R.id.navigation_reservations:
                openFragment(ReservationsFragment.class);
                break;
            case R.id.navigation_navigation:
                openFragment(NavigatorFragment.class);
                break;
            case R.id.navigation_news:
                openFragment(NewsViewFragment.class);
                break;
            case R.id.navigation_assistance:
                openFragment(AssistanceFragment.class);
                break;
            case R.id.navigation_boarddiary:
                openFragment(DiaryFragment.class);
                break;
            case R.id.navigation_fuel:
                openFragment(GasStationsFragment.class);
                break;
            default:
                break;
        }

    }

    /**
     * Worked trace: onCreate leaves ["home"]. Opening Booking finds no entry named after its
     * class, so it adds one, giving ["home", BookingFragment]. Opening Home then also adds an
     * entry, because the first tag is "home" and not the class name, giving ["home",
     * BookingFragment, HomeFragment]. Opening Booking again pops down to its entry with flags 0,
     * leaving Booking on top.
     */
    protected void openFragment(Class fragmentClass) {
        if (fragmentClass.isInstance(this.getSupportFragmentManager().findFragmentById(R.id.fragmentContent)))
            reloadFragment();
        else {
            boolean fragmentPopped = getSupportFragmentManager().popBackStackImmediate(fragmentClass.getName(), 0);
            if (!fragmentPopped) {
                Object fragment = null;
                try {
                    // Reflection creates the fragment through its no-argument constructor. Any
                    // exception is only printed, and fragment stays null.
                    fragment = Class.forName(fragmentClass.getName()).newInstance();
                } catch (InstantiationException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.fragmentContent, (Fragment)fragment);
                // Tagging the entry with the class name is what lets popBackStackImmediate above
                // find it later.
                transaction.addToBackStack(fragmentClass.getName());
                transaction.commit();
            }
        }
    }
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so that onCreate can re-check the item and navigate to it after recreation.
        outState.putInt(NAV_ITEM_ID, mNavItemId);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fennoren);

        mToolbar = (Toolbar) findViewById(R.id.navigation_toolbar);

        setSupportActionBar(mToolbar);

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (savedInstanceState == null) {
            mNavItemId = R.id.navigation_home;
        } else {
            mNavItemId = savedInstanceState.getInt(NAV_ITEM_ID);
        }

        mNavigationView = (NavigationView) findViewById(R.id.navigation);
        mNavigationView.setNavigationItemSelectedListener(this);
        mNavigationView.getMenu().findItem(mNavItemId).setChecked(true);

        // The toggle links the toolbar's drawer icon to the DrawerLayout, and syncState sets the
        // icon to the drawer's current open or closed state. The same string serves as both
        // accessibility descriptions.
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, mToolbar, R.string.hello_world, R.string.hello_world);
        mDrawerLayout.setDrawerListener(mDrawerToggle);
        mDrawerToggle.syncState();

        // On first launch, Home is added directly without setTitleByRes, so the toolbar title and
        // logo keep their layout defaults. After recreation, navigate reapplies the title and
        // checked state for the restored id and opens its fragment through openFragment.
        if (savedInstanceState == null) {

            Fragment newFragment = new HomeFragment();
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

            transaction.replace(R.id.fragmentContent, newFragment);
            transaction.addToBackStack("home");

            // Commit the transaction
            transaction.commit();

        } else {

            navigate(mNavItemId);

        }

         tvDriverName = (TextView) findViewById(R.id.tvDriverName);
         tvVersionInfo = (TextView) findViewById(R.id.tvVersionInfo);

        MetaCache.getInstance().getConfiguration(new Return<Configuration>() {
            @Override
            public void onReturn(Configuration object) {
                    // Shows the configured driver name followed by the logged-in user in
                    // parentheses. An error leaves the view's existing text unchanged.
                    tvDriverName.setText(object.driverName + " (" + Metavera.getInstance().getUser()+ ")");
            }
            @Override
            public void onError(MetaveraError error) {

            }
        });

        // Prefixes the version with "p", so a version number of 12 is shown as "p12".
        tvVersionInfo.setText("p" + AppController.getVersionNumber());

        ivLogout = (ImageView) findViewById(R.id.ivLogout);

        ivLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    // Logs out through MetaCache, opens SplashActivity and finishes this activity,
                    // so Back cannot return to it.
                    MetaCache.getInstance().logOut();
                    Intent mainIntent = new Intent(FennorenActivity.this, SplashActivity.class);
                    FennorenActivity.this.startActivity(mainIntent);
                    FennorenActivity.this.finish();
            }
        });

    }

    /**
     * Detaching and attaching the same fragment in one transaction tears down its view and builds
     * it again while keeping the instance. It expects a fragment to be present in fragmentContent.
     */
    public void reloadFragment()
    {
        Fragment frg = null;

        frg = getSupportFragmentManager().findFragmentById(R.id.fragmentContent);
        final FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.detach(frg);
        ft.attach(frg);
        ft.commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // The inflated menu is kept in mMenu.
        mMenu  = menu;
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_fennoren, mMenu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        // action_car is consumed without any action, and every other id goes to the default
        // handling.
        if (id == R.id.action_car) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

}
