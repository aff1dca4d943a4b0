/*
 * Describes the device with four identity strings fixed by the constructor and a phone number that
 * may be added later. Gson serializes each value under the key on its field.
 */
package com.intel.context.item.deviceinformation;

import com.google.gson.annotations.SerializedName;

/**
 * Maker, model, product and brand of the device, and its phone number.
 */
public class Device {

    @SerializedName("manufacturer")
    private String mManufacturer;

    @SerializedName("model")
    private String mModel;

    @SerializedName("product")
    private String mProduct;

    @SerializedName("brand")
    private String mBrand;

    /**
     * Null until setPhoneNumber runs, because the constructor does not take it.
     */
    @SerializedName("phoneNumber")
    private String mPhoneNumber;

    public Device(String manufacturer, String model, String product, String brand) {
        mManufacturer = manufacturer;
        mModel = model;
        mProduct = product;
        mBrand = brand;
    }

    public final void setPhoneNumber(String phoneNumber) {
        mPhoneNumber = phoneNumber;
    }
}
