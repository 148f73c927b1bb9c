/*
 * Robolectric tests that drive AppActivity's static account methods and IpayHandler's payment path
 * end to end. Each test builds a fresh activity, so onCreate wires up the handler and the account
 * service against that activity's files directory. Account tests write an encrypted acc.txt in the
 * record format the reader expects, then check the JSON or empty string returned and which files
 * remain. Payment tests send an order from genUrl and read the outcome from the latest toast and
 * from the log, with the SDK answering either as the stub or through ShadowIAppPay.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.iapppay.interfaces.callback.IPayResultCallback;
import com.iapppay.sdk.main.IAppPay;
import com.iapppay.utils.RSAHelper;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.URLEncoder;
import java.security.KeyPairGenerator;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

import org.cocos2dx.lua.account.AccountFileService;
import org.cocos2dx.lua.ipay.IpayHandler;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {
    private File filesDir;

    /** Answers each payment with the code and sign value that a test sets. */
    @Implements(IAppPay.class)
    public static class ShadowIAppPay {
        /**
         * Static, so a value set here stays for any later payment and must be set before ipayPay
         * is called.
         */
        static int code;
        static String signvalue;

        @Implementation
        protected static void startPay(Activity activity, String params, IPayResultCallback callback) {
            // Answers synchronously inside ipayPay, so the toast and log checks right after the
            // call already see the result.
            callback.onPayResult(code, signvalue, "from test");
        }
    }

    @Before
    public void start() {
        // setup() runs onCreate, which fills AppActivity's static account service and initialises
        // IpayHandler before every test.
        filesDir = Robolectric.buildActivity(AppActivity.class).setup().get().getFilesDir();
    }

    private static String order() {
        // Fixed order for the payment tests; ord-42 is the same order id the wrong-sign test puts
        // in its transdata.
        return IpayHandler.genUrl("3001", "user7", "", 5, 1200, "ord-42", "");
    }

    /**
     * Writes acc.txt as PBEWithMD5AndDES under the given key, with a fixed salt and 1000
     * iterations: an int count, then per record a byte 1 and two UTF strings. The count is written
     * apart from the pairs, so count 0 with no pairs gives a file with no records.
     */
    private void writeAccounts(String key, int count, String... accountsAndPasswords) throws Exception {
        Cipher cipher = Cipher.getInstance("PBEWithMD5AndDES");
        cipher.init(Cipher.ENCRYPT_MODE,
                SecretKeyFactory.getInstance("PBEWithMD5AndDES").generateSecret(new PBEKeySpec(key.toCharArray())),
                new PBEParameterSpec("12345678".getBytes(), 1000));
        // Closing the CipherOutputStream runs the final cipher step that writes the last padded
        // block; without the close, acc.txt would be cut short.
        try (DataOutputStream out = new DataOutputStream(
                new CipherOutputStream(new FileOutputStream(new File(filesDir, "acc.txt")), cipher))) {
            out.writeInt(count);
            // Takes arguments two at a time; an odd number of them would throw
            // ArrayIndexOutOfBoundsException on the last password.
            for (int i = 0; i < accountsAndPasswords.length; i += 2) {
                out.writeByte(1);
                out.writeUTF(accountsAndPasswords[i]);
                out.writeUTF(accountsAndPasswords[i + 1]);
            }
        }
    }

    @Test
    public void startHandsPaymentToTheSdkWhichAnswersUnpaid() {
        IpayHandler.ipayPay(order());
        // The stub IAppPay answers code -101 with no sign value, and the handler is expected to
        // show this toast for it.
        assertEquals("取消支付", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void readsSavedAccountsAndRemovesDecryptedCopy() throws Exception {
        // The non-ASCII account name checks that text written with writeUTF comes back intact in
        // the JSON.
        writeAccounts(AccountFileService.passwordkey, 2, "alice", "pw1", "张三", "pw2");
        assertEquals("[{\"account\":\"alice\",\"password\":\"pw1\"},{\"account\":\"张三\",\"password\":\"pw2\"}]",
                AppActivity.fileReadAccountRecordList());
        // No accsrc.txt may remain after the read, so no decrypted copy is left in the files
        // directory.
        assertFalse(new File(filesDir, "accsrc.txt").exists());
    }

    @Test
    public void readAnswersEmptyWithoutFileRecordsOrRightKey() throws Exception {
        // Three cases share one answer: no acc.txt at all, a file whose count is 0, and a file
        // encrypted under a different key all give the empty string rather than an exception.
        assertEquals("", AppActivity.fileReadAccountRecordList());
        writeAccounts(AccountFileService.passwordkey, 0);
        assertEquals("", AppActivity.fileReadAccountRecordList());
        writeAccounts("another-key", 1, "alice", "pw1");
        assertEquals("", AppActivity.fileReadAccountRecordList());
    }

    @Test
    public void deleteOldAccountRemovesAccountFile() throws Exception {
        writeAccounts(AccountFileService.passwordkey, 1, "alice", "pw1");
        AppActivity.deleteOldAccount();
        assertFalse(new File(filesDir, "acc.txt").exists());
    }

    @Test
    @Config(shadows = ShadowIAppPay.class, instrumentedPackages = "com.iapppay")
    public void payResultsOrderedOrWronglySigned() throws Exception {
        // signvalue is still null at this point, so the 8888 path must show its toast without
        // needing any sign value.
        ShadowIAppPay.code = 8888;
        IpayHandler.ipayPay(order());
        assertEquals("成功下单", ShadowToast.getTextOfLatestToast());

        // Clears the first toast, so the null check below proves that the second payment showed
        // none.
        ShadowToast.reset();
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        // A freshly generated key, Base64 PKCS#8 as signForPKCS1 reads it, so the sign is well
        // formed but made with a key the handler cannot expect.
        String otherKey = Base64.getEncoder().encodeToString(generator.generateKeyPair().getPrivate().getEncoded());
        String transdata = "{\"cporderid\":\"ord-42\"}";
        ShadowIAppPay.code = 0;
        // Built as transdata, sign and signtype pairs with URL-encoded values, so the JSON and
        // Base64 characters survive splitting on & and =.
        ShadowIAppPay.signvalue = "transdata=" + URLEncoder.encode(transdata, "UTF-8") + "&sign="
                + URLEncoder.encode(RSAHelper.signForPKCS1(transdata, otherKey), "UTF-8") + "&signtype=RSA";
        IpayHandler.ipayPay(order());
        assertNull(ShadowToast.getTextOfLatestToast());
        // Failed verification is expected to log this exact message under the tag IpayHandler
        // instead of showing a toast.
        assertTrue(ShadowLog.getLogsForTag("IpayHandler").stream().anyMatch(l -> l.msg.equals("wrong type ")));
    }
}
