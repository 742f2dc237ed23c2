package com.dalmedor.data;

/**
 * One category of the All Categories list. colorCode is the server's "R, G, B" text; its three
 * parts are read once here.
 */
public class AllCategoriesEntry {

    private String mCategoryName;
    private String mCount;
    private String mThumbnail;
    private String mId;
    private int mRed = 233, mGreen = 0, mBlue = 3;

    /**
     * A colour code that is not three numbers (the cache gives "" for a missing key) leaves the
     * app's red, 233, 0, 3.
     */
    public AllCategoriesEntry(String categoryName, String count, String thumbnail,
                              String id, String colorCode) {
        mCategoryName = categoryName;
        mCount = count;
        mThumbnail = thumbnail;
        mId = id;
        String[] codes = colorCode.replaceAll(" ", "").split(",");
        if (codes.length == 3) {
            try {
                int red = Integer.parseInt(codes[0]);
                int green = Integer.parseInt(codes[1]);
                int blue = Integer.parseInt(codes[2]);
                mRed = red;
                mGreen = green;
                mBlue = blue;
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
    }

    public String getCategoryName() {
        return mCategoryName;
    }

    public String getCount() {
        return mCount;
    }

    public String getThumbnail() {
        return mThumbnail;
    }

    public String getId() {
        return mId;
    }

    public int getRed() {
        return mRed;
    }

    public int getGreen() {
        return mGreen;
    }

    public int getBlue() {
        return mBlue;
    }

}
