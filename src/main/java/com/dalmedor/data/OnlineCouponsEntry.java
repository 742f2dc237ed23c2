/*
 * Holds one entry of a sectioned coupon list: either a header with a title, or a company offer row
 * with logo, offer title, offer count and id. Header constructors set isGroupHeader to true and
 * the item constructor sets it to false; setGroupHeader can change it later. mTopHeader marks a
 * header meant for the top of the list.
 */
package com.dalmedor.data;

public class OnlineCouponsEntry {

    public static final int SECTION = 1;
    public static final int ITEM = 0;
    private String m_logo_url;
    private String m_company;
    private String m_offer_cnt;
    private String m_offer_title;
    private int mErrorType;
    private String mTitle;
    private String m_id;
    public int listPosition;
    public int sectionPosition;
    private boolean isGroupHeader = false;
    public int mtype = ITEM;
    public String text = "";
    public boolean mTopHeader = false;


    /**
     * topcount is stored in the private mErrorType field, which has no getter here; the first
     * argument becomes mtype and topheader sets mTopHeader.
     */
    public OnlineCouponsEntry(int mErrorType, String title, int topcount,
                              boolean topheader) {
        mtype = mErrorType;
        mTitle = title;
        this.mErrorType = topcount;
        this.isGroupHeader = true;
        this.mTopHeader = topheader;

    }

    /**
     * A plain section header; no row type is passed, so mtype stays ITEM.
     */
    public OnlineCouponsEntry(String title) {
        this.mTitle = title;
        this.isGroupHeader = true;
        this.mTopHeader = false;
    }

    /**
     * m_id is returned later by getMerchant_id(), and offer_count is kept in its string form.
     */
    public OnlineCouponsEntry(String logo_url, String company,
                              String offer_title, String offer_count, String m_id, int mErrorType) {
        m_logo_url = logo_url;
        m_company = company;
        m_offer_cnt = offer_count;
        m_offer_title = offer_title;
        this.m_id = m_id;
        this.mtype = mErrorType;
        this.isGroupHeader = false;
        this.mTopHeader = false;
    }

    public String getLogoUrl() {
        return this.m_logo_url;
    }

    public String getCompanyName() {
        return this.m_company;
    }

    public String getOfferTitle() {
        return this.m_offer_title;
    }

    public String getOfferCount() {
        return this.m_offer_cnt;
    }


    public boolean getTopHeader() {
        return this.mTopHeader;
    }

    public String getTitle() {
        return this.mTitle;
    }

    public void setTitle(String title) {
        this.mTitle = title;
    }

    public String getMerchant_id() {
        return this.m_id;
    }

    public boolean isGroupHeader() {
        return isGroupHeader;
    }

    public void setGroupHeader(boolean isChild) {
        this.isGroupHeader = isChild;
    }


}
