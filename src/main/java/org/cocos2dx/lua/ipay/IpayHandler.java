/*
 * Starts IAppPay purchases and handles their results. init must run first, because the static
 * context and activity it stores are used to start payment and to show toasts. genUrl turns order
 * fields into a signed transdata/sign/signtype query string, which is then passed to ipayPay. The
 * SDK callback routes each result code to signature verification, an order-placed toast, or error
 * handling.
 */
package org.cocos2dx.lua.ipay;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.iapppay.interfaces.callback.IPayResultCallback;
import com.iapppay.sdk.main.IAppPay;
import com.iapppay.utils.RSAHelper;

import java.net.URLDecoder;
import java.net.URLEncoder;

import org.json.JSONObject;

public class IpayHandler {
    private static final String TAG = "IpayHandler";
    private static Context mContext;
    private static Activity activity;

    public static void init(Context ctx, Activity act){
        mContext = ctx;
        activity = act;
    }
    
    public static String genUrl(String appid, String appuserid, String cpprivateinfo, int waresid, int price, String cporderid, String url) {
    	JSONObject obj = new JSONObject(); 
        String json = ""; 
        try { 
            obj.put("appid", appid); 
            obj.put("waresid", waresid); 
            obj.put("cporderid", cporderid); 
            // Price is divided by 100 as a double, so 600 is sent as 6.0.
            obj.put("price", price / 100.0);

            obj.put("appuserid", appuserid); 
            obj.put("currency", "RMB");

            // TextUtils.isEmpty treats null and "" alike, so optional fields are left out of the
            // JSON entirely rather than sent empty.
            if (!TextUtils.isEmpty(cpprivateinfo)) {
                obj.put("cpprivateinfo", cpprivateinfo);
            }

            if (!TextUtils.isEmpty(url)) {
                obj.put("notifyurl", url);
            }
            json = obj.toString(); 
        } catch (Exception e) { 
            e.printStackTrace(); 
        } 
          String sign = ""; 
          try { 
              String cppk = "YOUR_CP_PRIVATE_KEY"; 
              // If signing throws, the exception is dropped and sign stays "", so the string is
              // still returned with an empty sign value.
              sign = RSAHelper.signForPKCS1(json, cppk); 
          } catch (Exception e) { 
          } 
          // Both parts are URL-encoded so that characters like & and = inside the JSON cannot
          // break the query layout, which signCpPaySuccessInfo later splits on the same markers.
          return "transdata="+URLEncoder.encode(json)+"&sign="+URLEncoder.encode(sign)+"&signtype=RSA"; 
    }
    
    
    public static void ipayPay(String genUrl) {
        Log.d("AppActivity", "ipayPay genUrl:" + genUrl);
        IAppPay.startPay(activity, genUrl, new IPayResultCallback() {
            @Override
            public void onPayResult(int requestCode, String signvalue, String resultInfo) {
                // Code 0 triggers signature verification, 8888 only shows an order-placed toast,
                // and every other code goes to dealPayError. All cases then reach the log line
                // below.
                switch (requestCode) {
                    case 0:
                        dealPaySuccess(signvalue);
                        break;
                    default:
                        switch(requestCode) {
                            case 8888:
                                Toast.makeText(mContext, "成功下单", Toast.LENGTH_LONG).show();
                                break;
                                default:
                                dealPayError(requestCode, resultInfo);
                                break;
                        }
                        break;
                }
                Log.d("AppActivity", "requestCode:" + requestCode + ",signvalue:" + signvalue + ",resultInfo:" + resultInfo);

            }

            private void dealPaySuccess(String signValue) {
                boolean isvalid = false;
                Log.i(TAG, "sign = " + signValue);
                if (TextUtils.isEmpty(signValue)) {
                    Log.e(TAG, "pay success,but it's signValue is null");
                    return ;
                } else {
                    //验证签名数据
                    try {
                        // Any exception from parsing or verification is swallowed here, leaving
                        // isvalid false.
                        isvalid = signCpPaySuccessInfo(signValue);
                    } catch (Exception e) {
                    }
                }
            }

            // Expects the layout genUrl produces, transdata=A&sign=B&signtype=RSA, and slices it
            // into transdata A, sign B and type RSA, URL-decoding the first two. The string must
            // start with "transdata=" because that prefix's length is skipped without checking. A
            // missing marker makes indexOf return -1, and substring then throws.
            private boolean signCpPaySuccessInfo(String signValue) throws Exception {
              boolean result = false;
              int transdataLast = signValue.indexOf("&sign=");
              int signLast = signValue.indexOf("&signtype=");
              String transdata = signValue.substring("transdata=".length(), transdataLast);  
              transdata = URLDecoder.decode(transdata);
              String sign = signValue.substring(transdataLast + "&sign=".length(), signLast);
              sign = URLDecoder.decode(sign);
              String signtype = signValue.substring(signLast + "&signtype=".length());
              // The result is true only when the type is RSA and the signature checks out against
              // the embedded public key.
              if (signtype.equals("RSA") && RSAHelper.verify(transdata, "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCRm26/V9zAad8rRI7EPS9gz+rseM6D8ABivrUIAmQNX6UyoP3heA2s/heSRe7xkorlttPOI+urYSNMW6227gSuFPU30ya1ghTExIR6Tk7x8ZQdcPqfW0cq77w1RaX4Aqx5ySEaojCRFWkzIcjMJb90BW45opGEWej8xvEwSIJXpwIDAQAB", sign)) {
            	  result = true;
              } else {
            	  Log.e(TAG, "wrong type ");
              }
              return result ;
            }

            private void dealPayError(int requestCode, String resultInfo) {
                Log.e(TAG, "failure pay, callback cp errorinfo : " + requestCode + "," + resultInfo);
                // Only -101 shows a cancel toast to the user; every other failure code is only
                // logged above.
                switch (requestCode) {
                        case -101:
                                Toast.makeText(mContext, "取消支付", Toast.LENGTH_LONG).show();
                    break;
                }
            }

        });
    }

}
