package com.dalmedor.data;

/**
 * A row of the cart: an item, or the closing row with the totals (getEnd() true).
 */
public class MyCartEntry {

    private String mCost;
    private String mDealName;
    private String mMerchantName;
    private String mQuantity;
    private String mDealId;
    private String mDiscount;
    private String mThumbnailUrl;
    private String mGiftWrap;
    private String mFinalAmount;
    private String mFinalItems;
    private boolean mEnd = false;

    /**
     * Item row. cost and quantity must be numbers, MyCartAdapter parses them.
     */
    public MyCartEntry(String cost, String dealName, String merchantName,
                       String quantity, String dealId, String discount,
                       String thumbnailUrl, String giftWrap, boolean end) {
        mCost = cost;
        mDealName = dealName;
        mMerchantName = merchantName;
        mQuantity = quantity;
        mDealId = dealId;
        mDiscount = discount;
        mThumbnailUrl = thumbnailUrl;
        mGiftWrap = giftWrap;
        mEnd = end;
    }

    /**
     * Closing row with the cart total and the number of items.
     */
    public MyCartEntry(String finalAmount, String finalItems, boolean end) {
        mFinalAmount = finalAmount;
        mFinalItems = finalItems;
        mEnd = end;
    }

    public boolean getEnd() {
        return mEnd;
    }

    public String getFinalAmount() {
        return mFinalAmount;
    }

    public String getFinalItems() {
        return mFinalItems;
    }

    public String getThumbnailUrl() {
        return mThumbnailUrl;
    }

    public String getQuantity() {
        return mQuantity;
    }

    public String getCost() {
        return mCost;
    }

    public String getMerchant_name() {
        return mMerchantName;
    }

    public String getDeal_name() {
        return mDealName;
    }

    public String getDeal_id() {
        return mDealId;
    }

}
