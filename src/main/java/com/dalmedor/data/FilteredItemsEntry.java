package com.dalmedor.data;

import com.dalmedor.main.PicasaEntry;

/**
 * A row of the filtered deals list. It is a PicasaEntry (same getters, same mtype, listPosition
 * and sectionPosition) built from the shorter argument list FilteredItems_ListView has.
 */
public class FilteredItemsEntry extends PicasaEntry {

    /**
     * Header row: topHeader true for the list title, false for a page range.
     */
    public FilteredItemsEntry(int type, String title, int errorType, boolean topHeader) {
        super(type, title, errorType, topHeader);
    }

    /**
     * Deal row. The list has no offer destination or start date and time, so those stay null.
     */
    public FilteredItemsEntry(String thumbnailUrl, String cost, String location,
                              String deal_name, String merchant_name, String deal_id,
                              int type, String deal_uri) {
        super(thumbnailUrl, cost, location, deal_name, merchant_name, deal_id,
                deal_uri, null, null, null, type);
    }

}
