/*
 * Holds one entry of a sectioned offer list: either a title header, or an offer row with logo,
 * company, title, description, tracking link, coupon code and offer id. It follows the same header
 * and item layout as OnlineCouponsEntry. Header constructors set isGroupHeader to true, while the
 * item constructor sets it to false and leaves mTopHeader false.
 */
package com.dalmedor.data;

public class OnlineOffersEntry {

    public static final int SECTION = 1;
    public static final int ITEM = 0;
    private String m_logo_url;
    private String m_company;
    private String m_couponCode;
    private String m_offer_title;
    private int mErrorType;
    private String mTitle;
    private String m_offer_id;
    public int listPosition;
    public int sectionPosition;
    private boolean isGroupHeader = false;
    public int mtype = ITEM;
    public String text = "";
    public boolean mTopHeader = false;
    private String m_description;
    private String m_trackingURL;


    /**
     * The third argument is kept in the private mErrorType field, which no getter exposes; the
     * first becomes mtype and topheader sets mTopHeader.
     */
    public OnlineOffersEntry(int mErrorType, String title, int topcount,
                             boolean topheader) {
        mtype = mErrorType;
        mTitle = title;
        this.mErrorType = topcount;
        this.isGroupHeader = true;
        this.mTopHeader = topheader;

    }

    /**
     * A header with only a title; mtype keeps its ITEM default even though the entry is flagged as
     * a group header.
     */
    public OnlineOffersEntry(String title) {
        this.mTitle = title;
        this.isGroupHeader = true;
        this.mTopHeader = false;
    }

    /**
     * The argument order differs from the field order: offer_title comes third, tracking_url fifth
     * and deal_id seventh, and deal_id is the value getOfferId() returns.
     */
    public OnlineOffersEntry(String logo_url, String company,
                             String offer_title, String description, String tracking_url, String coupon_code, String deal_id, int mErrorType) {
        m_logo_url = logo_url;
        m_company = company;
        m_trackingURL = tracking_url;
        m_description = description;
        m_offer_title = offer_title;
        m_couponCode = coupon_code;
        m_offer_id = deal_id;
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

    public String getCouponCode() {
        return this.m_couponCode;
    }

    public String getOfferId() {
        return this.m_offer_id;
    }

    public String getOfferTitle() {
        return this.m_offer_title;
    }

    public String getDescription() {
        return this.m_description;
    }

    public String getTrackingURL() {
        return this.m_trackingURL;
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

    public boolean isGroupHeader() {
        return isGroupHeader;
    }

    public void setGroupHeader(boolean isChild) {
        this.isGroupHeader = isChild;
    }


}
