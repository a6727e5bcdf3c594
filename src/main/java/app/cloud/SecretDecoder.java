/*
 * Recovers two byte keys and unmasks strings from constants held in the class. Both key getters
 * Base64-decode a stored constant without wrapping, then AES-CBC decrypt it with the fixed key and
 * IV. unmaskString instead XORs its input with a repeating key before Base64-decoding it into a
 * String. Each static entry point builds a fresh instance, so only the static constants are
 * shared.
 */
package app.cloud;

import android.util.Base64;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

final class SecretDecoder {

    private static final byte[] encodedFirstKey = "fg886b3WdKd/VoKsvvoPdQ==".getBytes();
    private static final byte[] encodedSecondKey = "IjLPpSOe6wZedD0ErI58zVQU5I26N1nH2+pvevKCA8E=".getBytes();
    private static final byte[] aesIv = "rU805E9Qv$7pmBh7".getBytes();
    private static final byte[] aesKey = "0d030&PeyR#3&xXe".getBytes();
    // placeholder key
    private static final byte[] xorKey = {0, 0, 0, 0, 0, 0};

    /**
     * doFinal strips PKCS5 padding; input of the wrong length or with bad padding lands in the
     * catch below instead of reaching the caller.
     */
    private byte[] decryptAes(byte[] bytes) {
        try {
            IvParameterSpec iv = new IvParameterSpec(aesIv);
            SecretKeySpec key = new SecretKeySpec(aesKey, "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, key, iv);
            return cipher.doFinal(bytes);

        } catch (NoSuchAlgorithmException
                | NoSuchPaddingException
                | BadPaddingException
                | IllegalBlockSizeException
                | InvalidAlgorithmParameterException
                | InvalidKeyException e) {
            // any crypto failure yields a fixed dummy value
            return "lalala".getBytes();
        }
    }

    static byte[] decodeFirstKey() {
        return new SecretDecoder().decryptAes(Base64.decode(encodedFirstKey, Base64.NO_WRAP));
    }

    private byte[] xorWithKey(byte[] bytes) {
        byte[] out = new byte[bytes.length];
        int keyix = 0;
        int keylen = xorKey.length;
        // The key index wraps to zero at the key length, so the key repeats: with a 6-byte key,
        // input index 6 uses key index 0 again. Empty input gives an empty result.
        for (int i = 0; i < bytes.length; i++) {
            out[i] = (byte) (bytes[i] ^ xorKey[keyix]);
            keyix++;
            if (keyix >= keylen) {
                keyix = 0;
            }
        }
        return out;
    }

    static String unmaskString(byte[] bytes) {
        byte[] tmp = new SecretDecoder().xorWithKey(bytes);
        // Uses Base64.DEFAULT, unlike the NO_WRAP decoding of the keys, and new String uses the
        // platform default charset.
        byte[] out = Base64.decode(tmp, Base64.DEFAULT);
        return new String(out);
    }

    static byte[] decodeSecondKey() {
        return new SecretDecoder().decryptAes(Base64.decode(encodedSecondKey, Base64.NO_WRAP));
    }

}
