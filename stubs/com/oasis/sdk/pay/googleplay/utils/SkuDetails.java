/*
 * Stand-in for the OASIS publisher SDK (com.oasis.sdk.pay.googleplay.utils), which is not served:
 * one store product. Nothing here makes one, as no store answers.
 */
package com.oasis.sdk.pay.googleplay.utils;

public class SkuDetails {
    private String sku;
    private String price;
    private long amountMicros;
    private String currencyCode;

    public String getSku() {
        return sku;
    }

    public String getPrice() {
        return price;
    }

    public long getAmountMicros() {
        return amountMicros;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }
}
