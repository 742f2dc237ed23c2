package com.dalmedor.data;

/**
 * One row of the navigation drawer. The id tells what a tap does: 0 and up is the
 * MainActivity.selectItem case, -1 a section header, -2 the social row and -3 the app version row.
 */
public class MenuListEntry {

    private String mTitle;
    private int mIcon;
    private boolean mHeader;
    private int mId;

    /**
     * Header rows pass 0 as icon, since MenuListAdapter_New shows no icon for them.
     */
    public MenuListEntry(String title, int icon, boolean header, int id) {
        mTitle = title;
        mIcon = icon;
        mHeader = header;
        mId = id;
    }

    public String getTitle() {
        return mTitle;
    }

    public int getIcon() {
        return mIcon;
    }

    public boolean getHeader() {
        return mHeader;
    }

    public int getId() {
        return mId;
    }

}
