package DraviNo;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.MessageDigest;
import java.security.Signature;
import java.util.Arrays;
import java.util.Base64;
import java.util.HexFormat;
import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Does the cipher, digest and signature work through the JDK's providers. The parameters are taken
 * to mean:
 * <ul>
 * <li>algorithm: "RSA" uses the key pair of the params; anything else is a JDK Cipher transformation
 * keyed by password, the raw key bytes. When the mode uses an IV, encrypt puts it in front of the
 * output; decrypt reads one cipher block from there as an IvParameterSpec for any mode but ECB. So only
 * ECB ("AES", "AES/ECB/PKCS5Padding") and modes whose IV is one block (CBC, CTR, CFB, OFB) decrypt;
 * others, such as GCM with its 12-byte IV and GCMParameterSpec, encrypt but cannot decrypt.</li>
 * <li>signatureType (String): the RSA padding, PKCS1Padding when empty.</li>
 * <li>isSigning: encrypt with the private key (this gives a raw RSA signature), else the public key;
 * isPublicKey: decrypt with the public key, else the private key.</li>
 * <li>signatureType (int): the hash, 0 SHA-1, 1 SHA-256, 2 SHA-384, 3 SHA-512.</li>
 * <li>outputFormat: "hex" or "base64" gives the digest as the bytes of that text, else the raw bytes;
 * verify reads the signature the same way.</li>
 * <li>digest: a non-empty secret makes it an HMAC keyed by the secret's UTF-8 bytes; else isRSA signs
 * with the private key; else it is the plain hash.</li>
 * <li>verify: isSecure checks an RSA signature with the public key; else the digest is made again, an
 * HMAC keyed by id when withId, else the plain hash, and compared with the signature.</li>
 * </ul>
 */
public class CryptoEngine {

    private static final String[] HASHES = { "SHA-1", "SHA-256", "SHA-384", "SHA-512" };

    /**
     * Holds an empty key pair until init is called.
     */
    private CryptoParams params = new CryptoParams();

    public void init(CryptoParams params) {
        // The params object is held, not copied, so later changes to its keys take effect here.
        this.params = params;
    }

    /** Forgets the keys. */
    public void reset() {
        params = new CryptoParams();
    }

    public byte[] encrypt(byte[] data, boolean isSigning, byte[] password, String algorithm, String signatureType) throws CryptoException {
        try {
            if ("RSA".equalsIgnoreCase(algorithm)) {
                // A fresh Cipher on each call; one doFinal takes no more data than a single RSA
                // block holds for the key size and padding.
                return rsa(signatureType, Cipher.ENCRYPT_MODE, isSigning ? params.privateKey : params.publicKey).doFinal(data);
            }
            Cipher c = Cipher.getInstance(algorithm);
            // The key type is the part before the first '/', so "AES/CBC/PKCS5Padding" is keyed as
            // "AES".
            c.init(Cipher.ENCRYPT_MODE, secretKey(password, algorithm));
            byte[] out = c.doFinal(data);
            // getIV is null for ECB; for CBC it is the random IV the provider chose during init.
            byte[] iv = c.getIV();
            if (iv == null) {
                return out;
            }
            // The output is the IV followed by the ciphertext, for example 16 + 32 bytes for
            // "AES/CBC/PKCS5Padding" on 20 bytes of data.
            byte[] all = Arrays.copyOf(iv, iv.length + out.length);
            System.arraycopy(out, 0, all, iv.length, out.length);
            return all;
        } catch (GeneralSecurityException e) {
            throw new CryptoException(e.getMessage(), e);
        }
    }

    public byte[] decrypt(byte[] data, boolean isPublicKey, byte[] password, String algorithm, String signatureType) throws CryptoException {
        try {
            if ("RSA".equalsIgnoreCase(algorithm)) {
                return rsa(signatureType, Cipher.DECRYPT_MODE, isPublicKey ? params.publicKey : params.privateKey).doFinal(data);
            }
            Cipher c = Cipher.getInstance(algorithm);
            // Only the mode part of the transformation decides whether an IV is read.
            String[] parts = algorithm.split("/");
            // A bare name such as "AES" has no mode part and is read without an IV, as for ECB.
            if (parts.length > 1 && !parts[1].equalsIgnoreCase("ECB")) {
                // The IV length is taken to be the cipher's block size, 16 bytes for AES.
                int n = c.getBlockSize();
                c.init(Cipher.DECRYPT_MODE, secretKey(password, algorithm), new IvParameterSpec(data, 0, n));
                // The ciphertext is everything after the IV.
                return c.doFinal(data, n, data.length - n);
            }
            c.init(Cipher.DECRYPT_MODE, secretKey(password, algorithm));
            return c.doFinal(data);
        } catch (GeneralSecurityException e) {
            throw new CryptoException(e.getMessage(), e);
        }
    }

    public byte[] digest(byte[] data, String outputFormat, boolean isRSA, String secret, int signatureType) throws CryptoException {
        try {
            String hash = hash(signatureType);
            byte[] out;
            // A secret takes precedence over isRSA.
            if (!MessageUtil.isEmpty(secret)) {
                out = hmac(hash, secret, data);
            } else if (isRSA) {
                // "SHA-256" becomes "SHA256withRSA", the JDK's name for that signature.
                Signature s = Signature.getInstance(hash.replace("-", "") + "withRSA");
                s.initSign(params.privateKey);
                s.update(data);
                out = s.sign();
            } else {
                out = MessageDigest.getInstance(hash).digest(data);
            }
            if ("hex".equalsIgnoreCase(outputFormat)) {
                // The hex text goes out as ASCII bytes, so a 32-byte SHA-256 digest becomes 64
                // bytes.
                return MessageUtil.toHex(out).getBytes(StandardCharsets.US_ASCII);
            }
            // Base64 of a 32-byte digest is 44 bytes, padding included.
            return "base64".equalsIgnoreCase(outputFormat) ? Base64.getEncoder().encode(out) : out;
        } catch (GeneralSecurityException e) {
            throw new CryptoException(e.getMessage(), e);
        }
    }

    public boolean verify(byte[] originalData, String id, byte[] signature, boolean isSecure, String outputFormat, int signatureType, boolean withId) throws CryptoException {
        try {
            String hash = hash(signatureType);
            byte[] sig = signature;
            if ("hex".equalsIgnoreCase(outputFormat)) {
                // The signature text is turned back into raw bytes before it is checked; parseHex
                // accepts either letter case.
                sig = HexFormat.of().parseHex(new String(signature, StandardCharsets.US_ASCII));
            } else if ("base64".equalsIgnoreCase(outputFormat)) {
                sig = Base64.getDecoder().decode(signature);
            }
            // This path takes no part of id or withId.
            if (isSecure) {
                Signature s = Signature.getInstance(hash.replace("-", "") + "withRSA");
                s.initVerify(params.publicKey);
                s.update(originalData);
                return s.verify(sig);
            }
            // Without withId the plain hash is compared and id plays no part.
            byte[] expected = withId ? hmac(hash, id, originalData) : MessageDigest.getInstance(hash).digest(originalData);
            // isEqual does not stop at the first differing byte, and unequal lengths simply give
            // false.
            return MessageDigest.isEqual(expected, sig);
        } catch (GeneralSecurityException e) {
            throw new CryptoException(e.getMessage(), e);
        }
    }

    private static String hash(int signatureType) throws CryptoException {
        // Anything outside 0..3 raises a CryptoException rather than an index error.
        if (signatureType < 0 || signatureType >= HASHES.length) {
            throw new CryptoException("Unknown signature type " + signatureType);
        }
        return HASHES[signatureType];
    }

    private static byte[] hmac(String hash, String key, byte[] data) throws GeneralSecurityException {
        // The HMAC name drops the dash, so "SHA-256" gives "HmacSHA256".
        String name = "Hmac" + hash.replace("-", "");
        Mac mac = Mac.getInstance(name);
        mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), name));
        return mac.doFinal(data);
    }

    private static Cipher rsa(String padding, int mode, Key key) throws GeneralSecurityException {
        // With the default padding this asks for "RSA/ECB/PKCS1Padding"; ECB is the JDK's fixed
        // mode name for RSA.
        Cipher c = Cipher.getInstance("RSA/ECB/" + MessageUtil.ifEmpty(padding, "PKCS1Padding"));
        c.init(mode, key);
        return c;
    }

    private static Key secretKey(byte[] password, String algorithm) {
        // The whole password is the key, so its length must suit the algorithm, for example 16, 24
        // or 32 bytes for AES.
        return new SecretKeySpec(password, algorithm.split("/")[0]);
    }
}
