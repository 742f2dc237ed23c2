package com.dalmedor.jobs;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Lets TabHost run its own code under Robolectric. The stock shadow keeps tab specs in a list of its own and answers
 * getTabWidget() with null, while the filter screen's FragmentTabHost reads its TabWidget right after setup().
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

    /** The tab specs' own code too (the stock shadow keeps their indicators to itself). */
    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }
}
