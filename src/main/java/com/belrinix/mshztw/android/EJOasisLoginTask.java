/*
 * Runs the platform login flow for the game side: runOnUI dispatches on mArg1 to initialize the
 * SDK and start login, echo step two, open the personal center or switch users. The login result
 * returns through reloadGame, which packs user fields and the currency into JSON for runOnGL under
 * the step-one code. The currency field is written by the asynchronous inventory callback and read
 * by reloadGame, so it stays "TWD" unless the query succeeds first.
 */
package com.belrinix.mshztw.android;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.oasis.sdk.OASISPlatform;
import com.oasis.sdk.OASISPlatformConstant;
import com.oasis.sdk.OASISPlatformInterface;
import com.oasis.sdk.OasisCallback;
import com.oasis.sdk.base.entity.FBPageInfo;
import com.oasis.sdk.base.entity.FriendInfo;
import com.oasis.sdk.base.entity.UserInfo;
import com.oasis.sdk.pay.googleplay.utils.SkuDetails;
import com.vk.sdk.util.VKUtil;
import com.belrinix.fight.task.EJTask;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class EJOasisLoginTask extends EJTask
{
    /**
     * Request codes matched against mArg1; LoginStep1 is also the code under which the login
     * result is returned.
     */
    private final int LoginStep1 = 1;
    private final int LoginStep2 = 2;
    private final int LoginOut = 3;
    private final int LoginOpenUserMgr = 4;
    /**
     * Same values as the status passed to runOnGL in reloadGame: 0 for a packed result, 1 when
     * building the JSON fails.
     */
    private final int LoginSucess = 0;
    private final int LoginFailed = 1;
    public String currency = "TWD";

    private final String ERR_FORMAT_JSON_ERR = "ERR_FORMAT_JSON_ERR";

    public EJOasisLoginTask(Activity context) {
        super(context);
    }

    private void onLoginSucess()
    {

    }

    private void InitList() {
        List<String> moreSkus = new ArrayList<String>();

        moreSkus.add("oas.mshztw.60.30721");
        moreSkus.add("oas.mshztw.100.30742");
        moreSkus.add("oas.mshztw.180.30722");
        moreSkus.add("oas.mshztw.340.30743");

        OASISPlatform.queryGoogleInventoryAsync(mContext, moreSkus, new OasisCallback() {

            @Override
            public void success(Object data) {
                Map<String, SkuDetails> info = (Map<String, SkuDetails>) data;

                for(Map.Entry<String, SkuDetails> en : info.entrySet()){
                    SkuDetails skuDetails = en.getValue();
                     // Each entry overwrites the field, so with several products the currency of
                     // the last one iterated wins; an empty map leaves the previous value in
                     // place.
                     currency = skuDetails.getCurrencyCode();
                }
            }

            @Override
            public void error(String msg) {
                Log.e("MainActivity",msg);

            }

        });


    }



    public void runOnUI() {
        if (mArg1 == LoginStep1) {

            // Step one runs in a fixed order: SDK init first, then the VK login style, the
            // inventory query, handler registration and language, with login requested last.
            OASISPlatform.init(mContext);
            OASISPlatform.openLoginStyleForVK(mContext, true);

            this.InitList();

            // 输出证书指纹，便于调试
            String[] fingerprints = VKUtil.getCertificateFingerprint(this.mContext, this.mContext.getPackageName());

            // Only the first fingerprint is logged, and only when an array is returned.
            if (fingerprints != null) {
                Log.e("VK fingerprints:",fingerprints[0]);
            }

            // The handler is registered before login is requested, since its reloadGame is where
            // the login result is turned into a reply.
            OASISPlatform.setOASISPlatformInterfaceImpl(new OasisInterfaceImpl());
            OASISPlatform.setLanguage(mContext, OASISPlatformConstant.Language.ZH_TW);

            OASISPlatform.trackOnCreate(mContext);

            // No reply is sent here; the game side hears back only when reloadGame runs.
            OASISPlatform.login(mContext, -1);
        }
        else if (mArg1 == LoginStep2)
        {
            // Step two just echoes its own code back with status 0 and an empty message.
            runOnGL(mArg1, 0, "");
        }
        else if (mArg1 ==  LoginOpenUserMgr)
        {
            OASISPlatform.showPersonalCenter(mContext);
        }
        else if (mArg1 ==  LoginOut)
        {
            OASISPlatform.switchUser(mContext);
        }
    }

    public void loginDone(int code)
    {

    }

    class OasisInterfaceImpl implements OASISPlatformInterface {


        //用于SDK在用户登录成功后通知游戏进行游戏数据的重载
        @Override
        public void reloadGame(final UserInfo userInfo) {

            // A null user produces no reply at all.
            if(userInfo != null){

                Locale locale = mContext.getResources().getConfiguration().locale;
                Log.d("currency = ", "currency  = " + currency);
                JSONObject data = new JSONObject();

                try {
                    data.put("userID", userInfo.uid);
                    data.put("token", userInfo.token);
                    data.put("serverID", userInfo.serverID);
                    data.put("username", userInfo.username);
                    data.put("lztype", userInfo.serverType);
                    data.put("roleID", userInfo.roleID);
                    data.put("serverName", userInfo.serverName);
                    // Read when the callback runs, so it is whatever the inventory query has
                    // written by then, or "TWD" if it has not succeeded yet.
                    data.put("currency", currency);

                    String ret = data.toString();

                    runOnGL(LoginStep1, 0, ret);

                } catch (Exception e) {
                    // Any failure while filling the JSON sends status 1 with the error-format
                    // string instead of user data.
                    runOnGL(LoginStep1, 1, ERR_FORMAT_JSON_ERR);
                }
            }


        }


        /**
         * 支付结果回调
         */
        @Override
        public void paymentCallback(String channelCode, int statusCode, String order) {
            switch (statusCode) {
                default:
                    break;
            }
        }


        @Override
        public void fbRequestCallback(int type, int resultCode, String userID) {

            Log.d("MainActvity", "动作：" + type + "   resultCode：" + resultCode);

            if (resultCode != -1) {
                switch (type) {
                    default:
                        break;
                }
            } else {
                switch (type) {
                    default:
                        break;
                }
            }

        }

        @Override
        public void connectCallbak(String CCName, int statusCode, String backMessage) {

        }


        /**
         * 获得 fb的好友列表信息
         */
        @Override
        public void fbFriendsListCallback(int type, int resultCode, FBPageInfo fbPageInfo) {

            if (resultCode == -1 && fbPageInfo != null) {
                for (FriendInfo user : fbPageInfo.data) {
                    System.out.println("id=" + user.id + "  name=" + user.name + " \n " + user.picture);
                }
                Intent in = new Intent();
                in.putExtra("fbpageinfo", fbPageInfo);

                if (type == 1100) {
                    in.putExtra("friendType", 1);
                } else if (type == 1101) {
                    in.putExtra("friendType", 2);
                }
            }
        }

        @Override
        public void getExtendValue(String productId, String snPrice, final String productName, String detail, OasisCallback callback) {

            String key = "";

            // Answers at once with the key built here; the product arguments are not used.
            callback.success(key);
        }
    }
}
