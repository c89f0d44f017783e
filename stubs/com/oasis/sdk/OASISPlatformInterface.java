/*
 * Stand-in for the OASIS publisher SDK (com.oasis.sdk), which is not served: the game's side of
 * the SDK, which the game hands to OASISPlatform.setOASISPlatformInterfaceImpl.
 */
package com.oasis.sdk;

import com.oasis.sdk.base.entity.FBPageInfo;
import com.oasis.sdk.base.entity.UserInfo;

public interface OASISPlatformInterface {
    void reloadGame(UserInfo userInfo);

    void paymentCallback(String channelCode, int statusCode, String order);

    void fbRequestCallback(int type, int resultCode, String userID);

    void connectCallbak(String CCName, int statusCode, String backMessage);

    void fbFriendsListCallback(int type, int resultCode, FBPageInfo fbPageInfo);

    void getExtendValue(String productId, String price, String currencyCode, String extendData, OasisCallback callback);
}
