/*
 * Stand-in for the OASIS publisher SDK (com.oasis.sdk), which is not served: the pay currencies.
 */
package com.oasis.sdk;

public enum CurrencyCode {
    TWD
}
