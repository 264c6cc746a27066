/*
 * Tests for the crypto and ASN.1 helpers: a cascading digest, CipherAdapter encryption and
 * signatures over a generated RSA key pair, DER round trips of TypedAttribute, and certificate
 * chain checks by PlatformCertValidator. The certificate test reads chain.der and other-ca.der
 * from the classpath, builds a key store that trusts one certificate, and collects Trace output
 * into a list so each logged line can be compared.
 */
package DraviNo;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.HexFormat;
import java.util.List;
import org.junit.jupiter.api.Test;

class CryptoTest {

  private static final HexFormat HEX = HexFormat.of();
  /**
   * DER encodings that assertRoundTrip expects to parse to the value given in its test and to
   * encode back to the same hex.
   */
  private static final String UPN = "3020060a2b060104018237140203a0120c1075736572406578616d706c652e636f6d";
  private static final String GUID = "301f06092b0601040182371901a012041000112233445566778899aabbccddeeff";
  /**
   * The cipher suite name handed to validate together with the chain.
   */
  private static final String TLS12 = "TLS_ECDHE_ECDSA_WITH_AES_128_GCM_SHA256";

  /**
   * Feeds the ASCII bytes through transformBlock with input and output as the same array, ends the
   * run with an empty final block, and then reads the combined hash.
   */
  private static byte[] cascade(CascadeCipher c, String s) throws Exception {
    byte[] d = s.getBytes(StandardCharsets.US_ASCII);
    c.transformBlock(d, 0, d.length, d, 0);
    c.transformFinalBlock(new byte[0], 0, 0);
    return HashUtil.getHash(c);
  }

  @Test
  void cascadeGivesMd5ThenSha1AndStartsOverAfterEachRun() throws Exception {
    CascadeCipher c = new CascadeCipher();
    // Expected value: 32 hex digits of the first digest followed by 40 of the second.
    String abc = "900150983cd24fb0d6963f7d28e17f72" + "a9993e364706816aba3e25717850c26c9cd0d89d";
    assertEquals(abc, HEX.formatHex(cascade(c, "abc")));
    // Running the same instance again gives the same hash, so the final block leaves it ready for
    // a new run.
    assertEquals(abc, HEX.formatHex(cascade(c, "abc")));
    // A null input buffer throws ArgumentNullException.
    assertThrows(ArgumentNullException.class, () -> c.transformBlock(null, 0, 0, null, 0));
  }

  @Test
  void cipherAdapterRoundTripsAndVerifies() throws Exception {
    KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
    // Both halves of a freshly generated 1024-bit RSA pair go into CryptoParams before init.
    g.initialize(1024);
    KeyPair kp = g.generateKeyPair();
    CryptoParams p = new CryptoParams();
    p.publicKey = kp.getPublic();
    p.privateKey = kp.getPrivate();
    CipherAdapter a = new CipherAdapter();
    a.init(p);
    byte[] data = "some data".getBytes(StandardCharsets.UTF_8);

    // RSA encryption round trips with the boolean flag off and on, as long as decrypt gets the
    // same flag as encrypt.
    assertArrayEquals(data, a.decrypt(a.encrypt(data, false, null, "RSA", ""), false, null, "RSA", ""));
    assertArrayEquals(data, a.decrypt(a.encrypt(data, true, null, "RSA", ""), true, null, "RSA", ""));
    // A 16-byte array is an AES-128 key; the round trip needs only that encrypt and decrypt get
    // the same key, and here the last argument is null rather than the empty string.
    byte[] key = new byte[16];
    byte[] aes = a.encrypt(data, false, key, "AES/CBC/PKCS5Padding", null);
    assertArrayEquals(data, a.decrypt(aes, false, key, "AES/CBC/PKCS5Padding", null));

    // Each digest is checked by verify with matching arguments: the encoding name, the boolean,
    // the id and the trailing int agree on both sides.
    byte[] sig = a.digest(data, "base64", true, null, 1);
    assertTrue(a.verify(sig, data, null, true, "base64", 1, false));
    byte[] mac = a.digest(data, "hex", false, "id", 0);
    assertTrue(a.verify(mac, data, "id", false, "hex", 0, true));
    assertTrue(a.verify(a.digest(data, null, false, null, 3), data, null, false, null, 3, false));
    // Flipping one bit of the data makes both checked digests fail to verify.
    data[0] ^= 1;
    assertFalse(a.verify(sig, data, null, true, "base64", 1, false));
    assertFalse(a.verify(mac, data, "id", false, "hex", 0, true));

    // After reset these two digest calls throw CryptoException.
    a.reset();
    assertThrows(CryptoException.class, () -> a.digest(data, null, true, null, 1));
    assertThrows(CryptoException.class, () -> a.digest(data, null, false, null, 4));
  }

  /**
   * Parses the DER input, which must consume every byte and set decoded, reads the inner value as
   * a string for PrincipalNameValue or as hex for ReplicationGuidValue, and re-encodes with
   * DerWriter to the same hex.
   */
  private static void assertRoundTrip(String hex, Object value) {
    byte[] der = HEX.parseHex(hex);
    TypedAttribute t = new TypedAttribute();
    assertEquals(der.length, t.parse(der, 0));
    assertTrue(t.decoded);
    Asn1Element inner = t.valueCodec.inner;
    Object v = inner instanceof PrincipalNameValue ? ((PrincipalNameValue) inner).value : HEX.formatHex(((ReplicationGuidValue) inner).value);
    assertEquals(value, v);
    DerWriter w = new DerWriter();
    t.encode(w);
    assertEquals(hex, HEX.formatHex(w.toByteArray()));
  }

  @Test
  void typedAttributeParsesAndEncodesUpnAndGuid() {
    assertRoundTrip(UPN, "user@example.com");
    assertRoundTrip(GUID, "00112233445566778899aabbccddeeff");
  }

  @Test
  void typedAttributeRefusesBadInput() {
    // Altering bytes inside the UPN encoding makes parse throw Asn1Exception with code 224.
    byte[] unknownOid = HEX.parseHex(UPN.replace("0203a0", "0204a0"));
    assertEquals(224, assertThrows(Asn1Exception.class, () -> new TypedAttribute().parse(unknownOid, 0)).getCode());
    // Altering bytes inside the GUID encoding does not throw: parse returns and decoded stays
    // false.
    byte[] wrongValueTag = HEX.parseHex(GUID.replace("a01204", "a0120c"));
    TypedAttribute t = new TypedAttribute();
    t.parse(wrongValueTag, 0);
    assertFalse(t.decoded);
    // Dropping the last byte leaves the input short, and parse returns 0 instead of a length.
    byte[] truncated = HEX.parseHex(UPN.substring(0, UPN.length() - 2));
    assertEquals(0, new TypedAttribute().parse(truncated, 0));
  }

  private static byte[] resource(String name) throws Exception {
    // Reads a resource from the classpath root; a missing one gives a null stream and so a
    // NullPointerException here.
    return CryptoTest.class.getResourceAsStream("/" + name).readAllBytes();
  }

  private static PlatformCertValidator validator(byte[] ca) throws Exception {
    // An empty key store of the platform default type, loaded with no stream and no password.
    KeyStore ks = KeyStore.getInstance(KeyStore.getDefaultType());
    ks.load(null, null);
    Certificate[] certs = CertificateFactory.getInstance("X.509")
        .generateCertificates(new ByteArrayInputStream(ca)).toArray(new Certificate[0]);
    // Only the last certificate in the file becomes a trust anchor; for chain.der the trace lines
    // below list it after the server certificate.
    ks.setCertificateEntry("ca", certs[certs.length - 1]);
    return new PlatformCertValidator(ks);
  }

  @Test
  void serverChainIsTrustedOnlyWithItsCaAndTraced() throws Exception {
    byte[] chain = resource("chain.der");
    List<String> lines = new ArrayList<>();
    boolean[] trusted = new boolean[1];
    // Trace's first argument prefixes every logged line, and trusted is a one-element array that
    // validate fills in.
    validator(chain).validate(new Trace(4, lines::add), chain, TLS12, trusted);
    assertTrue(trusted[0]);
    assertEquals("4 SSL: Platform SSL validation complete. Accepted: true", lines.get(0));
    // On success the whole chain is logged as one hex line, and nothing follows it.
    assertEquals("4 SSL: Certificate chain: [" + HEX.formatHex(chain) + "]", lines.get(1));
    assertEquals(2, lines.size());

    lines.clear();
    // Trusting only the certificate in other-ca.der, PKIX path building fails; the log then holds
    // the failure reason and one line per certificate, server first.
    validator(resource("other-ca.der")).validate(new Trace(2, lines::add), chain, TLS12, trusted);
    assertFalse(trusted[0]);
    assertEquals("2 SSL: Platform SSL validation complete. Accepted: false", lines.get(0));
    assertTrue(lines.get(1).contains("PKIX path building failed"), lines.get(1));
    assertTrue(lines.get(2).startsWith("2 SSL: Server certificate: [subject=CN=localhost, issuer=CN=TestCA"));
    assertTrue(lines.get(3).startsWith("2 SSL: Server certificate: [subject=CN=TestCA"));
    assertEquals(4, lines.size());
  }
}
