/*
 * On creation, the activity sets up IpayHandler with itself and builds an AccountFileService kept
 * in a static field, which the static account methods then use. Those methods therefore need
 * onCreate to have run first, or they throw NullPointerException.
 */
package org.cocos2dx.lua;

import android.app.Activity;
import android.os.Bundle;

import java.io.IOException;

import org.cocos2dx.lua.account.AccountFileService;
import org.cocos2dx.lua.ipay.IpayHandler;

public class AppActivity extends Activity {
    private static AccountFileService accountFileService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IpayHandler.init(this, this);
        accountFileService = new AccountFileService(this);
    }

    public static String fileReadAccountRecordList() throws IOException {
        return accountFileService.fileReadAccountRecordList();
    }

    public static void deleteOldAccount() {
        accountFileService.deleteOldAccount();
    }
}
