/*
 * Stand-in for the OASIS publisher SDK (com.oasis.sdk), which is not served: its result callback.
 */
package com.oasis.sdk;

public interface OasisCallback {
    void success(Object data);

    void error(String msg);
}
