/*
 * Holds one filter name; the constructor argument replaces the empty default.
 */
package com.dalmedor.data;

public class ShowFilterEntry {

    public String mFilterName = "";


    public ShowFilterEntry(String name) {
        mFilterName = name;
    }

    public String getFilterName() {
        return mFilterName;
    }


}
