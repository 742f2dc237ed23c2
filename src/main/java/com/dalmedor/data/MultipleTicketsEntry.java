package com.dalmedor.data;

/**
 * One ticket type of an event. Its dealId is what MultipleTicketsAdapter's Buy adds to the cart.
 */
public class MultipleTicketsEntry {

    private String mDealId;
    private String mDealName;
    private String mInitialCost;

    public MultipleTicketsEntry(String dealId, String dealName, String initialCost) {
        mDealId = dealId;
        mDealName = dealName;
        mInitialCost = initialCost;
    }

    public String getDealId() {
        return mDealId;
    }

    public String getDealName() {
        return mDealName;
    }

    public String getInitialCost() {
        return mInitialCost;
    }

}
