/*
 * Stand-in for the OASIS publisher SDK (com.oasis.sdk), which is not served: its constants.
 */
package com.oasis.sdk;

public class OASISPlatformConstant {
    public enum Language {
        ZH_TW
    }
}
