/*
 * Stand-in for the OASIS publisher SDK (com.oasis.sdk.base.entity), which is not served: the
 * signed-in user that the SDK hands to reloadGame.
 */
package com.oasis.sdk.base.entity;

public class UserInfo {
    public String uid;
    public String token;
    public String serverID;
    public String username;
    public String serverType;
    public String roleID;
    public String serverName;
}
