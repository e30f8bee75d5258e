package app.net;

import android.text.TextUtils;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/** AES for the encrypted bodies of the trade and MTF servers: 128-bit key, CBC with an iv, else ECB. */
public class CipherUtil {
    private static Cipher cipher(int mode, byte[] key, String iv) throws Exception {
        SecretKeySpec spec = new SecretKeySpec(Arrays.copyOf(key, 16), "AES");
        if (TextUtils.isEmpty(iv)) {
            Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
            c.init(mode, spec);
            return c;
        }
        Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
        c.init(mode, spec, new IvParameterSpec(Arrays.copyOf(iv.getBytes(StandardCharsets.UTF_8), 16)));
        return c;
    }

    /** Decrypts data; on failure the bytes come back unchanged. charset is unused for bytes. */
    public static byte[] decrypt(byte[] data, byte[] key, String iv, String charset) {
        try {
            return cipher(Cipher.DECRYPT_MODE, key, iv).doFinal(data);
        } catch (Exception e) {
            NetLog.log("CipherUtil.decrypt: " + e);
            return data;
        }
    }

    /** Base64 of the text encrypted with the key's UTF-8 bytes. */
    public static String encrypt(String key, String text) throws Exception {
        byte[] out = cipher(Cipher.ENCRYPT_MODE, key.getBytes(StandardCharsets.UTF_8), null)
                .doFinal(text.getBytes(StandardCharsets.UTF_8));
        return Base64.encodeToString(out, Base64.NO_WRAP);
    }
}
