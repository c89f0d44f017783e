/*
 * Turns a check-order request from the game side into a Google Play purchase: runOnUI reads the
 * request code from mArg1 and JSON from mArg3, starts an inventory query whose results are only
 * logged, opens the billing page via ntCheckOrder and replies through runOnGL. A missing payload
 * gets the null-argument code instead. The nested platform interface implementation logs Facebook
 * callbacks and answers extend-value requests.
 */
package com.belrinix.mshztw.android;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.oasis.sdk.CurrencyCode;
import com.oasis.sdk.OASISPlatform;
import com.oasis.sdk.OASISPlatformInterface;
import com.oasis.sdk.OasisCallback;
import com.oasis.sdk.base.entity.FBPageInfo;
import com.oasis.sdk.base.entity.FriendInfo;
import com.oasis.sdk.base.entity.UserInfo;
import com.oasis.sdk.pay.googleplay.utils.SkuDetails;
import com.belrinix.fight.task.EJTask;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class EJOasisDqxTask extends EJTask
{
    /**
     * Codes compared with mArg1 and sent back as the first argument of runOnGL, so the game side
     * must use the same numbers.
     */
    private final int mNtCheckOrder = 1;
    private final int mOrderConsumeDone = 2;
    private final int mQuerySkuDetailsFinished = 3;
    private final int mNullArgs = 4;


    private final int mPaySucess = 5;
    private final int mPayUnKnow = 6;



    private final int mNtVerifyOrder = 7;
    private final int mNtConsume = 8;
    private final int mNtPrePay = 9;
    private final int mNtPresentQRCodeScanner = 10;
    private final int mNtPresentQRCodeScannerWithArgs = 11;
    private final int mSetQuerySkuDetailsListener = 12;
    private final int mNtQuerySkuDetails = 13;



    public EJOasisDqxTask(Activity context){
        super(context);
    }

    public void runOnUI() {
        if (mNtCheckOrder == mArg1) {
            // Without the JSON payload no order can be built, so the reply is code 4; any mArg1
            // other than 1 gets no reply at all.
            if (mArg3 != null) {
                this.InitList();
                ntCheckOrder(mArg3);
                // Sent once the billing page call returns, with status 0 and an empty message,
                // even if ntCheckOrder failed to parse; it carries no payment result.
                runOnGL(mNtCheckOrder,0,"");
            }else{
                runOnGL(mNullArgs,0,"");
            }
        }
    }
    /**
     * Expects JSON such as {"pid":"p1","price":1.99}; a missing or mistyped key makes the getter
     * throw, which is only logged, so no billing page opens.
     */
    private void ntCheckOrder(String jsonInfo)
    {
        try {
            JSONObject strJson = new JSONObject(jsonInfo);
            String product_id = strJson.getString("pid");
            double fPrice = strJson.getDouble("price");
            int amount = 60;

            // Only the product and price come from the game side; the other arguments are fixed
            // here.
            OASISPlatform.toGoogleBillPayPage(mContext, 1001, product_id, fPrice, amount, CurrencyCode.TWD);

        }
        catch (Exception e)
        {
            Log.d("err", "ntCheckOrder");
            Log.e("zyp","err="+e.getMessage());
        }
    }
    private void InitList() {

        List<String> moreSkus = new ArrayList<String>();

        moreSkus.add("oas.mshztw.60.30721");
        moreSkus.add("oas.mshztw.100.30742");
        moreSkus.add("oas.mshztw.180.30722");
        moreSkus.add("oas.mshztw.340.30743");


        // The result arrives through the callback and is only logged, one line per product;
        // nothing from it is stored.
        OASISPlatform.queryGoogleInventoryAsync(mContext, moreSkus, new OasisCallback(){

            @Override
            public void success(Object data) {
                Map<String, SkuDetails> info = (Map<String, SkuDetails>) data;

                for(Map.Entry<String, SkuDetails> en : info.entrySet()){
                    SkuDetails skuDetails = en.getValue();

                    Log.e("MainActivity", skuDetails.getSku()+" - "+skuDetails.getPrice()+" - "+skuDetails.getAmountMicros()+" - "+skuDetails.getCurrencyCode());
                }
            }

            @Override
            public void error(String msg) {
                Log.e("MainActivity1",msg);

            }

        });

    }

    class OasisInterfaceImpl implements OASISPlatformInterface {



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
        public void reloadGame(final UserInfo userInfo) {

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

        @Override
        public void fbFriendsListCallback(int type, int resultCode, FBPageInfo fbPageInfo) {

            // Friends are printed only for result code -1 with page info present; type 1100 tags
            // the intent with friend type 1, 1101 with 2, and other types leave it untagged.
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
        public void getExtendValue(String productId, String price, final String currencyCode, String extendData, OasisCallback callback) {

            String key = "";

            // Answers at once with the key built here; the product, price and currency arguments
            // are not used.
            callback.success(key);
        }
    }
}
