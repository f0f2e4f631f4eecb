/*
 * Calls the security plugin's digest, AES and RSA methods over CHANNEL through the MainActivity
 * engine and checks the reply strings. A successful reply is "success " followed by the result, so
 * helpers cut that eight-character prefix and Base64-decode the rest. The ciphertext is decrypted
 * with standard JCE ciphers, which checks the bytes the plugin produced and not just their format.
 * Bad input is expected as "error -1 argument is null" and an unknown method as "notImplemented".
 */
package com.obvira.security;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import com.ems.ent.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Provider;
import java.security.Security;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import io.flutter.embedding.engine.dart.DartExecutor;

@RunWith(RobolectricTestRunner.class)
public class SecurityPluginTest {
    private static final String CHANNEL = "plugins.flutter.isms/security";
    private DartExecutor dart;

    @Before
    public void startApp() {
        dart = Robolectric.buildActivity(MainActivity.class).setup().get().getFlutterEngine().getDartExecutor();
    }

    private String call(String method, Object arguments) {
        return dart.call(CHANNEL, method, arguments).get();
    }

    /**
     * The key and iv strings are used through their bytes, so a 16-character key means AES-128 and
     * a 32-character key means AES-256.
     */
    private static Map<String, Object> aes(String data, String key, String iv) {
        Map<String, Object> arguments = new HashMap<>();
        arguments.put("data", data);
        arguments.put("key", key);
        arguments.put("iv", iv);
        return arguments;
    }

    /**
     * Uses the same string-to-bytes step for key and iv. The iv must come out at 16 bytes, or init
     * throws.
     */
    private static byte[] decrypt(String reply, String transform, String key, String iv) throws Exception {
        Cipher cipher = Cipher.getInstance(transform);
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(), "AES"), new IvParameterSpec(iv.getBytes()));
        // "success ".length() is 8, the same prefix the other tests cut with substring(8).
        return cipher.doFinal(Base64.decode(reply.substring("success ".length()), Base64.NO_WRAP));
    }

    @Test
    public void securityChannelAnswersThroughTheRegisteredPlugin() throws Exception {
        assertEquals("success 5d41402abc4b2a76b9719d911017c592", call("MD5", "hello"));
        String reply = call("encryptAES_CBC_PKCS5Padding_AES128", aes("hello world", "0123456789abcdef", "fedcba9876543210"));
        assertArrayEquals("hello world".getBytes(), decrypt(reply, "AES/CBC/PKCS5Padding", "0123456789abcdef", "fedcba9876543210"));
        // A null key gives the -1 error reply rather than an exception.
        Map<String, Object> noKey = aes("hello world", null, "fedcba9876543210");
        assertEquals("error -1 argument is null", call("encryptAES_CFB_NoPadding", noKey));
        assertEquals("notImplemented", call("decrypt", null));
    }

    @Test
    public void digestsPadEveryByteToTwoHexDigits() {
        // Every digest byte is written as two lowercase hex digits, so a byte of 0x0b becomes
        // "0b". The empty input still gives all 32 digits.
        assertEquals("success d41d8cd98f00b204e9800998ecf8427e", call("MD5", ""));
        assertEquals("success ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad", call("encryptSHA256", "abc"));
        // Passing a number instead of a string fails with a different reply form from the -1
        // argument errors.
        assertTrue(call("MD5", 5).startsWith("error error "));
    }

    @Test
    public void aesModesPadOrNotAndKeyLengthMatters() throws Exception {
        String key32 = "0123456789abcdef0123456789abcdef";
        String iv = "fedcba9876543210";
        // CFB without padding acts as a stream, so 11 plaintext bytes give 11 ciphertext bytes.
        String cfb = call("encryptAES_CFB_NoPadding", aes("hello world", key32, iv));
        assertEquals(11, decrypt(cfb, "AES/CFB/NoPadding", key32, iv).length);
        assertEquals(11, Base64.decode(cfb.substring(8), Base64.NO_WRAP).length);
        // PKCS5 always pads. Exactly one 16-byte block of input therefore gains a full extra
        // block, giving 32 bytes.
        String cbc = call("encryptAES_CBC_PKCS5Padding_AES256", aes("0123456789abcdef", key32, iv));
        assertEquals(32, Base64.decode(cbc.substring(8), Base64.NO_WRAP).length);
        // A 19-byte key is not an AES key length of 16, 24 or 32, and empty data is refused too.
        // Both give the same -1 reply.
        assertEquals("error -1 argument is null", call("encryptAES_CFB_PKCS5Padding", aes("hello", "0123456789abcdefXYZ", iv)));
        assertEquals("error -1 argument is null", call("encryptAES_CFB_PKCS5Padding", aes("", key32, iv)));
    }

    @Test
    public void rsaEncryptsWithThePublicKeyUpToItsBlockSize() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        // A 1024-bit key has a 128-byte modulus, and PKCS#1 v1.5 padding takes 11 bytes of it, so
        // at most 117 bytes of password fit.
        generator.initialize(1024);
        KeyPair pair = generator.generateKeyPair();
        Map<String, Object> arguments = new HashMap<>();
        // The public key is sent as its X.509 encoding in Base64 with DEFAULT flags, which adds
        // line breaks. The reply is decoded with the same flags.
        arguments.put("publicKey", Base64.encodeToString(pair.getPublic().getEncoded(), Base64.DEFAULT));
        arguments.put("password", "secret");
        String reply = call("encryptAccountPassword", arguments);
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, pair.getPrivate());
        assertEquals("secret", new String(cipher.doFinal(Base64.decode(reply.substring(8), Base64.DEFAULT))));
        // new char[118] holds only '\0' characters, so replacing them gives 118 'x', one byte over
        // the 117 limit.
        arguments.put("password", new String(new char[118]).replace('\0', 'x'));
        assertEquals("error -1 argument is null", call("encryptAccountPassword", arguments));
        // A different publicKey string is also expected to give the -1 reply.
        arguments.put("publicKey", "bm90IGEga2V5");
        assertEquals("error -1 argument is null", call("encryptAccountPassword", arguments));
    }

    @Test
    public void rsaNeedsNoLegacyProvider() throws Exception {
        Provider legacy = Security.getProvider("BC");
        // insertProviderAt counts from 1, so the list index is shifted by one. The finally block
        // restores the provider order for later tests in the same JVM.
        int position = Arrays.asList(Security.getProviders()).indexOf(legacy) + 1;
        Security.removeProvider("BC");
        try {
            rsaEncryptsWithThePublicKeyUpToItsBlockSize();
        } finally {
            Security.insertProviderAt(legacy, position);
        }
    }
}
