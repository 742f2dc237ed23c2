/*
 * Holds one row of the deal list, which is either a deal with its display fields or a header that
 * carries only a title. The constructors set isGroupHeader and mTopHeader, which the adapter uses
 * to pick a layout. They also set mtype, which the adapter uses as the view type and to decide
 * which rows to pin.
 */
package com.dalmedor.main;

public class PicasaEntry {

	private String mTitle;
	private boolean isGroupHeader = false;
	private String mCategoryName;
	// Default source image
	private String mThumbnailUrl;
	private String mdeal_name;
	private String mcost;
	private String m_merchant_name;
	private String mlocation;
	private String mdeal_id;
	private String mOfferDestination;
	private String mStartTime;
	private String mStartDate;
	private String mDeal_Uri;
	/**
	 * This is the adapter's view type, ITEM (0) or SECTION (1). Any other value falls outside the
	 * adapter's two view types.
	 */
	public int mtype = 0;
	public String text="";
	public static final int ITEM = 0;
	public static final int SECTION = 1;
	public boolean mTopHeader =false;
	public int listPosition;
	public int sectionPosition;
	private int mErrorType;
	/**
	 * Builds a header. For a section header, an errorType of 0 gives the category color and 1
	 * gives gray.
	 */
	public PicasaEntry(int type, String text,int errorType,boolean topHeader){
		mtype = type;
		mTitle = text;
		mErrorType = errorType;
		isGroupHeader = true;
		mTopHeader = topHeader;
	}
	/**
	 * Builds a section header that keeps type ITEM and error type 0, so it is not pinned and it
	 * uses the category color.
	 */
	public PicasaEntry(String text) {
		mTitle = text;

		isGroupHeader = true;
		mTopHeader = false;
	}

	/**
	 * Builds a deal row. typeItem becomes mtype, while the title and the category name stay null.
	 */
	public PicasaEntry(String thumbnailUrl, String cost,
			String location, String deal_name, String merchant_name,
			String deal_id, String deal_uri, String offerDestination,
			String startdate, String startTime, int typeItem) {
		
		mThumbnailUrl = thumbnailUrl;
		mcost = cost;
		m_merchant_name = merchant_name;
		mlocation = location;
		mdeal_name = deal_name;
		mdeal_id = deal_id;
		mDeal_Uri = deal_uri;
		mOfferDestination = offerDestination;
		mStartDate = startdate;
		mStartTime = startTime;
		mtype = typeItem;
		isGroupHeader = false;
		mTopHeader = false;
	}

	public String getMerchant_name() {
		return m_merchant_name;
	}
	public int getErrorType() {
		return mErrorType;
	}

	public String getThumbnailUrl() {
		return mThumbnailUrl;
	}

	public String getCost() {
		return mcost;
	}

	public String getStartDate() {
		return mStartDate;
	}

	public String getStartTime() {
		return mStartTime;
	}

	public String getLocation() {
		return mlocation;
	}

	public String getDeal_name() {
		return mdeal_name;
	}
	public String getDeal_uri() {
		return mDeal_Uri;
	}
	public boolean getTopHeader(){
		return mTopHeader;
	}

	public String getTitle() {
		return mTitle;
	}

	public String getCategoryName() {
		return mCategoryName;
	}

	public void setTitle(String title) {
		mTitle = title;
	}

	public String getDeal_id() {
		return mdeal_id;
	}

	public String getOfferDestination() {
		return mOfferDestination;
	}

	public boolean isGroupHeader() {
		return isGroupHeader;
	}

	public void setGroupHeader(boolean isGroupHeader) {
		this.isGroupHeader = isGroupHeader;
	}

}
