package com.dalmedor.data;

/**
 * One row of the city drop-down: a city from the server (cityId, name, status, areaId), the
 * "Select City" prompt (id "-1") or a section header such as "Popular Cities" or "Others".
 */
public class CitiesEntry {

    private String mCityId;
    private String mCityName;
    private String mStatus;
    private String mAreaId;
    private String mHeaderTitle;
    private boolean mHeader;

    /**
     * headerTitle is "" for city rows. Header rows carry the prompt's values and header true.
     */
    public CitiesEntry(String cityId, String cityName, String status,
                       String areaId, String headerTitle, boolean header) {
        mCityId = cityId;
        mCityName = cityName;
        mStatus = status;
        mAreaId = areaId;
        mHeaderTitle = headerTitle;
        mHeader = header;
    }

    public String getCityId() {
        return mCityId;
    }

    public String getCityName() {
        return mCityName;
    }

    public String getCityAreaId() {
        return mAreaId;
    }

    public String getHeaderTitle() {
        return mHeaderTitle;
    }

    public boolean isHeader() {
        return mHeader;
    }

}
