package com.dalmedor.data;

/**
 * A saved delivery address: receiver, address, city and mobile. DatabaseHandler keeps it in the
 * address_getter table, AddressGetterAdapter lists it.
 */
public class AddressGetterEntry {

    private String mReceiverName;
    private String mAddress;
    private String mCity;
    private String mMobile;
    private boolean mHead = false;

    /**
     * Empty entry; getAllAddresses fills it through the setters.
     */
    public AddressGetterEntry() {
    }

    /**
     * The payment screens pass "" for the parts their form does not ask for. head is false for
     * every address row.
     */
    public AddressGetterEntry(String receiverName, String address, String city,
                              String mobile, boolean head) {
        mReceiverName = receiverName;
        mAddress = address;
        mCity = city;
        mMobile = mobile;
        mHead = head;
    }

    public String getReceiverName() {
        return mReceiverName;
    }

    public void setReceiverName(String receiverName) {
        mReceiverName = receiverName;
    }

    public String getAddress() {
        return mAddress;
    }

    public void setAddress(String address) {
        mAddress = address;
    }

    public String getCity() {
        return mCity;
    }

    public void setCity(String city) {
        mCity = city;
    }

    public String getMobile() {
        return mMobile;
    }

    public void setMobile(String mobile) {
        mMobile = mobile;
    }

}
