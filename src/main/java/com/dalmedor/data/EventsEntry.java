package com.dalmedor.data;

/**
 * A row of the events list: a page header ("1 - 10 of 23") or an event. mtype is the view type
 * EventsAdapter reports, 1 for a pinned header and 0 for an event.
 */
public class EventsEntry {

    private String mTitle;
    private int mErrorType;
    private boolean mTopHeader = false;
    private boolean isGroupHeader = false;
    private String mId;
    private String mName;
    private String mStartDate;
    private String mStartTime;
    private String mImageLocation;
    private String mEventType;
    private String mEventUrl;
    private String mCity;
    private String mPlace;
    public int mtype = 0;
    public int listPosition;
    public int sectionPosition;

    /**
     * Header row. The event fields stay null, so getName() is null for headers.
     */
    public EventsEntry(int type, String title, int errorType, boolean topHeader) {
        mtype = type;
        mTitle = title;
        mErrorType = errorType;
        mTopHeader = topHeader;
        isGroupHeader = true;
    }

    /**
     * Event row. imageLocation is the full image URL.
     */
    public EventsEntry(String id, String name, String startDate, String startTime,
                       String imageLocation, String eventType, String eventUrl,
                       String city, String place, int type) {
        mId = id;
        mName = name;
        mStartDate = startDate;
        mStartTime = startTime;
        mImageLocation = imageLocation;
        mEventType = eventType;
        mEventUrl = eventUrl;
        mCity = city;
        mPlace = place;
        mtype = type;
        isGroupHeader = false;
    }

    public boolean isGroupHeader() {
        return isGroupHeader;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    public String getPlace() {
        return mPlace;
    }

    public String getStartDate() {
        return mStartDate;
    }

    public String getStartTime() {
        return mStartTime;
    }

    public String getEventUrl() {
        return mEventUrl;
    }

    public String getImageLocation() {
        return mImageLocation;
    }

}
