// Stand-in for the iapppay payment SDK's result callback (a billing service no registry serves).
package com.iapppay.interfaces.callback;

public interface IPayResultCallback {
    void onPayResult(int requestCode, String signvalue, String resultInfo);
}
