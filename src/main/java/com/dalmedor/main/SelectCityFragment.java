/*
 * Fragment whose only job is to inflate the feature_toggles layout into its container.
 */
package com.dalmedor.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.app.SherlockFragment;
import com.dalmedor.tdnew.R;

public class SelectCityFragment extends SherlockFragment {

    /**
     * attachToRoot is false because the fragment manager adds the returned view to the container
     * itself.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
         return inflater.inflate(R.layout.feature_toggles, container, false);
    }
}
