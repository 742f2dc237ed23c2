/*
 * Holds one recent search keyword; DatabaseHandler builds it empty and fills it through setKeyword
 * when reading rows.
 */
package com.dalmedor.data;

public class RecentSearchesEntry {
    String mkeyword;

    public RecentSearchesEntry(String mkeyword) {
        this.mkeyword = mkeyword;
    }

    public RecentSearchesEntry() {
    }

    public String getKeyword() {
        return mkeyword;
    }

    public void setKeyword(String keyword) {
        this.mkeyword = keyword;
    }

}
