/*
 * Stand-in for the OASIS publisher SDK (com.oasis.sdk.base.entity), which is not served: a page of
 * Facebook friends.
 */
package com.oasis.sdk.base.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class FBPageInfo implements Serializable {
    public List<FriendInfo> data = new ArrayList<FriendInfo>();
}
