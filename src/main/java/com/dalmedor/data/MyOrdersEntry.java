/*
 * Holds one row of an orders list as public, mostly string fields that a list display can read
 * directly or through getters. Three constructors fill different subsets of these fields. The
 * first builds a typed row with cost, deal and merchant text. The second builds a full order row
 * with customer, time, totals, status, payment and id. The third builds a header or footer row
 * that reuses the merchant, deal and cost fields for its three texts. Any field a constructor does
 * not set stays null or keeps its declared default.
 */
package com.dalmedor.data;

public class MyOrdersEntry {

    public static final int SECTION = 1;
    public static final int ITEM = 0;
    public String mcustomer_name;
    public String mcost;
    public String morder_at;
    public String mtotal_items;
    public String mtotal_cost;
    public int mErrorType;
    public String morder_id;
    public String m_merchant_name;
    public String mdeal_name;
    public String mpayment_mode;
    public String mdelivery_status;
    public boolean mHead = false;
    public int listPosition;
    public int sectionPosition;
    public boolean isGroupHeader = false;
    public int mtype = ITEM;
    public String text = "";
    public boolean mTopHeader = false;


    /**
     * The first argument goes into mtype, not mErrorType, so getErrorType() returns 0 for rows
     * built here; the message argument is stored as the deal name.
     */
    public MyOrdersEntry(int mErrorType, String cost, String message,
                         String merchant_name) {
        mcost = cost;
        m_merchant_name = merchant_name;
        mdeal_name = message;
        this.mtype = mErrorType;
        isGroupHeader = false;

    }

    /**
     * costpaid goes to mcost and costtotal to mtotal_cost, so getCost() and getTotalCost() return
     * different values; isGroupHeader keeps its false default.
     */
    public MyOrdersEntry(String customer_name,
                         String order_at, String totalitems, String costtotal, String delivery_status,
                         String payment_mode, String costpaid, String order_id, String deal_name,
                         String merchant_name, boolean head) {
        mcustomer_name = customer_name;
        morder_at = order_at;
        mtotal_items = totalitems;
        mtotal_cost = costtotal;
        mdelivery_status = delivery_status;
        mcost = costpaid;
        m_merchant_name = merchant_name;
        mdeal_name = deal_name;
        mpayment_mode = payment_mode;
        morder_id = order_id;
        mHead = head;
    }

    /**
     * header lands in the merchant-name field, footer1 in the deal name and footer2 in the cost,
     * so readers use getMerchant_name(), getDealName() and getCost() for these texts.
     */
    public MyOrdersEntry(String header,
                         String footer1, String footer2, boolean head) {
        m_merchant_name = header;
        mdeal_name = footer1;
        mcost = footer2;
        mHead = head;
    }

    public String getMerchant_name() {
        return m_merchant_name;
    }

    public int getErrorType() {
        return mErrorType;
    }

    public String getCustomerName() {
        return this.mcustomer_name;
    }

    public String getCost() {
        return this.mcost;
    }

    public String getOrderAt() {
        return this.morder_at;
    }

    public String getTotalItems() {
        return this.mtotal_items;
    }

    public String getTotalCost() {
        return this.mtotal_cost;
    }

    public String getDeliveryStatus() {
        return this.mdelivery_status;
    }

    public String getPaymentMode() {
        return this.mpayment_mode;
    }

    public String getDealName() {
        return this.mdeal_name;
    }

    public String getOrderId() {
        return this.morder_id;
    }

    public boolean isGroupHeader() {
        return isGroupHeader;
    }

    public void setGroupHeader(boolean isChild) {
        this.isGroupHeader = isChild;
    }


}
