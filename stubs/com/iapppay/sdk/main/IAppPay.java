// Stand-in for the iapppay payment SDK's entry point (a billing service no registry serves):
// it takes no payment and answers unpaid at once, code -101 with no sign value.
package com.iapppay.sdk.main;

import android.app.Activity;

import com.iapppay.interfaces.callback.IPayResultCallback;

public class IAppPay {
    public static void startPay(Activity activity, String params, IPayResultCallback callback) {
        // Ignores activity and params, which the SDK uses to start a real payment.
        callback.onPayResult(-101, null, "unpaid: no payment service here");
    }
}
