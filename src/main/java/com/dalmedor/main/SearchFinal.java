/*
 * Search screen fragment with a search box over a tab area that switches between recent and top
 * searches. onCreateView expands and focuses the search box and shows RecentSearchesFragment by
 * default. A submitted query is saved to the search history in lower case. It is then handed to
 * Search_ListView_Fragment through static fields, and that fragment replaces the app's content
 * frame on the back stack. Analytics get a screen view in onStart and an event in every onResume.
 * onDestroyView restores the main search icon.
 */
package com.dalmedor.main;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.SearchView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.dalmedor.data.RecentSearchesEntry;
import com.dalmedor.database.DatabaseHandler;
import com.dalmedor.tdnew.R;

/**
 * Lint's NewApi check is suppressed for the whole class, so API-level limits of calls such as the
 * framework SearchView are not flagged.
 */
@SuppressLint("NewApi")
public class SearchFinal extends SherlockFragment implements ConstantVariables{

    View rootView;

    /**
     * Shared by every transaction in this class; each use starts a new one before committing.
     */
    FragmentTransaction ft;

    TextView recentSearch, popularSearch;

    Button recentSearch_Button, popularSearch_Button;

    public static FragmentManager fm;

    public static boolean remove = true;

    FrameLayout popular_frame, recent_frame;

    SearchView searchView;

    public Tracker tracker;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Obtained here so onResume, which always follows onCreate, can send its event.
        tracker = EasyTracker.getInstance(getActivity());

    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Fires on every resume, including a return from the results screen through Back.
        tracker.send(MapBuilder.createEvent("Search View", "Search View", "Search View", null).build());

    }

    @Override
    public void onStart() {
        super.onStart();

        // "&cd" is the screen-name field; set on the shared tracker, it also tags later hits until
        // changed.
        EasyTracker easyTracker = EasyTracker.getInstance(getActivity());
        easyTracker.set("&cd", "Search View");
        easyTracker.send(MapBuilder.createAppView().build());

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.search_final, container, false);
        // The hosting fragment manager, not a child one, so the recent and top lists are placed in
        // the host's manager.
        fm = getFragmentManager();

        ft=fm.beginTransaction();


        recentSearch = (TextView) rootView.findViewById(R.id.recent_text);
        popularSearch= (TextView) rootView.findViewById(R.id.popular_text);

        recent_frame = (FrameLayout) rootView.findViewById(R.id.recentSearch_frame);
        popular_frame = (FrameLayout) rootView.findViewById(R.id.popularSearch_frame);

        searchView = (SearchView) rootView.findViewById(R.id.searchView_Parent);

        // Opens the search box in its expanded state and focuses it, so the user can type at once.
        searchView.onActionViewExpanded();
        searchView.requestFocus();


        // Reaches into the framework SearchView layout by resource name to find its text field;
        // this depends on the platform keeping that id.
        int searchPlateId = searchView.getContext().getResources()
                .getIdentifier("android:id/search_src_text", null, null);
        AutoCompleteTextView searchPlate = (AutoCompleteTextView) searchView.findViewById(searchPlateId);
        // setTextSize(float) is in sp, so 14 sp.
        searchPlate.setTextSize(14);


        // Draws the recent tab as the initial selection.
        recentSearch.setPressed(true);


        ft=fm.beginTransaction();

        ft.replace(R.id.recentSearch_frame, new RecentSearchesFragment());
        // Commits even if state was already saved; the change can then be lost on restore instead
        // of throwing.
        ft.commitAllowingStateLoss();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String query) {

                // Deleting before adding keeps a repeated query stored once; lower-casing makes
                // "Shoes" and "shoes" the same entry.
                RecentSearchesFragment.db.deleteSearch(query.toLowerCase());

                RecentSearchesEntry entry=new RecentSearchesEntry(query.toLowerCase());
                RecentSearchesFragment.db.addSearch(entry);

                    // Uses AppController.manager so the results replace the activity's main
                    // content frame, not just this fragment's tab area.
                    ft=AppController.manager.beginTransaction();

                    Search_ListView_Fragment.method_check=false;

                    // The query goes through static fields set before the results fragment is
                    // created; keyword keeps the typed case while the history entry is
                    // lower-cased.
                    Search_ListView_Fragment.keyword=query;
                    Search_ListView_Fragment.SCREEN_NAME = query;

                    // Clears the box without re-submitting, so it is empty after Back.
                    searchView.setQuery("", false);

                    ft.replace(R.id.content_frame,new Search_ListView_Fragment());

                    ft.addToBackStack(null);
                    ft.commitAllowingStateLoss();
                // Returning false lets the SearchView also run its default submit handling.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String arg0) {

                // Typing does nothing; only a full submit starts a search.
                return false;
            }


        });

        recentSearch.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                searchView.clearFocus();
                // Only the recent tab clears this shared flag.
                DatabaseHandler.AddressGetter=false;

                // The tabs swap colours: the selected one gets the tab drawable and white text,
                // the other white background and black text.
                recentSearch.setBackgroundDrawable(getResources().getDrawable(R.drawable.search_tab_left));
                recentSearch.setTextColor(Color.WHITE);

                popularSearch.setBackgroundColor(Color.WHITE);
                popularSearch.setTextColor(Color.BLACK);

                ft=fm.beginTransaction();

                ft.replace(R.id.recentSearch_frame, new RecentSearchesFragment());
                ft.commitAllowingStateLoss();

            }
        });

        popularSearch.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                searchView.clearFocus();

                popularSearch.setBackgroundDrawable(getResources().getDrawable(R.drawable.search_tab_right));
                popularSearch.setTextColor(Color.WHITE);

                recentSearch.setBackgroundColor(Color.WHITE);
                recentSearch.setTextColor(Color.BLACK);


                ft=fm.beginTransaction();

                // Top searches load into the same recentSearch_frame container, so the two lists
                // replace each other in one frame.
                ft.replace(R.id.recentSearch_frame, new TopSearch_Fragment());
                ft.commitAllowingStateLoss();

            }
        });

        return rootView;
    }

    @Override
    public void onDestroyView(){

        super.onDestroyView();

        // Removes any colour filter from the search icon and puts it back on the main action-bar
        // button as this screen's view goes away.
        searchView.clearFocus();
        Drawable d_search = getResources().getDrawable(R.drawable.search_new);
        d_search.clearColorFilter();
        MainActivity.actionSearch.setImageDrawable(d_search);

    }



}
