/*
 * Reuses MainActivity's setup, titles the action bar from
 * DalmedorHomeFragment.staticButtonNamePass and adds the static network list layout into
 * MainActivity's content frame.
 */
package com.dalmedor.main;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.dalmedor.tdnew.R;

public class Static_NetworkListView extends MainActivity
{
	@Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        new Static_NetworkListView_Fragment();

        
        Log.e("static oncreate","static oncreate");
        
        // The title is read from a static field that DalmedorHomeFragment must set before this
        // activity starts.
        this.getActionBar().setTitle(DalmedorHomeFragment.staticButtonNamePass);
        
        // super.onCreate must run first so content_frame exists in the inflated layout.
        FrameLayout frame_layout = (FrameLayout)findViewById(R.id.content_frame);
        LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent, so the XML root's layout parameters are dropped before adding
        // to the frame.
        View inflate = vi.inflate(R.layout.static_network_list_view, null, false);
        frame_layout.addView(inflate);
    }
  
}
