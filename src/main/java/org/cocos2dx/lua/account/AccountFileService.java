/*
 * Recovers a stored list of account and password pairs. The file named by filename in the app's
 * files directory is decrypted with a password-based cipher into a temporary accsrc.txt, read back
 * as binary records, and turned into a JSON array string, after which the temporary file is
 * deleted. fileReadAccountRecordList drives this flow and must call pwdSecretDecrypt first,
 * because the plaintext file only exists once that call succeeds. deleteOldAccount removes the
 * encrypted source file.
 */
package org.cocos2dx.lua.account;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.security.spec.KeySpec;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

import org.cocos2dx.lua.LogCxx;
import org.json.JSONObject;

public class AccountFileService {
    Context context;

    public static String filename = "acc.txt";
    public static String passwordkey = "cxxdfh";

    public AccountFileService(Context ctx) {
        context = ctx;
    }

    /**
     * Builds one "label":value JSON member: JSONObject.quote escapes the value and wraps it in
     * quotes, while a null value becomes an empty string, so jsonString("password", null) gives
     * "password":"". The label itself is inserted unescaped.
     */
    static public String jsonString(String lable,String value){
        String string = "";
        if(value == null){
            string = "\"" + lable + "\":\"\"";
        }else {
            string = "\"" +lable + "\":" + JSONObject.quote(value);
        }
        return string;
    }

    public void deleteOldAccount(){
        File file = new File(context.getFilesDir(), filename);
        if(file.exists()){
            file.delete();

        }
    }
    public String fileReadAccountRecordList() throws IOException {
        String accinfo ="";
        File file = new File(context.getFilesDir(), filename);
        if(!file.exists()){
            LogCxx.i("AccountFileService",filename+"文件不存在");
        }else {
            LogCxx.i("AccountFileService",filename+"已存在,开始解密");
            try {
                FileInputStream fisDecode = new FileInputStream(file);
                boolean decrypted = pwdSecretDecrypt(fisDecode, passwordkey);
                if(decrypted){
                    StringBuilder accountInfo = new StringBuilder();
                    File sFile = new File(context.getFilesDir(), "accsrc.txt");
                    // The plaintext layout is a 4-byte record count, then for each record one type
                    // byte and two DataInput UTF strings, each with a 2-byte length prefix,
                    // holding account and password.
                    RandomAccessFile accfile = new RandomAccessFile(sFile, "rw");
                    accfile.seek(0);
                    int size = accfile.readInt();
                    LogCxx.i("AccountFileService","fileReadAccountRecordList--读取记录总个数size="+size);
                    // A count of zero or less leaves accinfo empty. With size 2 the loop yields
                    // [{"account":..,"password":..},{...}], and a comma is added only between
                    // records.
                    if(size>0){
                        accountInfo.append("[");
                        for(int i =0;i<size;i++){
                            // skip the record type byte
                            accfile.readByte();
                            accountInfo.append("{");
                            accountInfo.append(jsonString("account",accfile.readUTF())).append(",");
                            accountInfo.append(jsonString("password",accfile.readUTF()));
                            accountInfo.append("}");
                            if(i!=size-1){
                                accountInfo.append(",");
                            }
                        }
                        accountInfo.append("]");
                        // accinfo is assigned only after every record has been read, so a read
                        // failure partway through the loop still returns the empty string.
                        accinfo = accountInfo.toString();
                    }
                    accfile.close();
                    if(sFile.exists()){
                        LogCxx.i("AccountFileService","删除文件accsrc.txt");
                        sFile.delete();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Runs whether decryption and parsing succeeded or threw, so the plaintext copy is
                // removed in both cases.
                new File(context.getFilesDir(), "accsrc.txt").delete();
            }
        }
        return accinfo;
    }
    /**
     * Decrypts the whole stream into accsrc.txt and returns true. Any exception, such as a cipher
     * setup or stream failure, is caught and turned into false, which makes the caller skip
     * parsing.
     */
    public boolean pwdSecretDecrypt(FileInputStream fis, String key) throws Exception {
        if (fis == null) {
            LogCxx.i("AccountFileService","fis被解密文件为空" );
            return false;
        }
        try {
            LogCxx.i("AccountFileService","开始解密文件" );
            // Create PBE key and parameter set
            SecretKeyFactory keyFac = SecretKeyFactory.getInstance("PBEWithMD5AndDES");
            KeySpec kSpec = new PBEKeySpec(key.toCharArray());
            SecretKey sk = keyFac.generateSecret(kSpec);
            // The salt and iteration count must match those used when the file was encrypted;
            // otherwise the derived key differs and the output is not the stored data.
            PBEParameterSpec pps = new PBEParameterSpec("12345678".getBytes(), 1000);
            Cipher pbeCipher = Cipher.getInstance("PBEWithMD5AndDES");
            pbeCipher.init(Cipher.DECRYPT_MODE, sk, pps);
            // Read the file and de-crypt it
            try (CipherInputStream cis = new CipherInputStream(fis, pbeCipher);
                 FileOutputStream fos = new FileOutputStream(new File(context.getFilesDir(), "accsrc.txt"))) {
                int nread;
                byte[] buf = new byte[1024];
                // Copies in 1024-byte chunks until read returns -1 at end of stream. The
                // try-with-resources block closes both streams, and closing cis also closes fis.
                while ((nread = cis.read(buf)) > 0) {
                    fos.write(buf, 0, nread);
                }
            }
            fis.close();
            System.out.println("解密成功");
            return true;
        } catch (Exception e) {
            System.out.println("解密失败");
            e.printStackTrace();
            return false;
        }
    }
}
