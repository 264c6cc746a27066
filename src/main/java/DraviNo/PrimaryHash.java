package DraviNo;

/** MD5 (128 bits), the front part of the cascade. */
class PrimaryHash extends HashEngine {

    PrimaryHash() throws CryptoException {
        // 128 is MD5's digest size in bits, which is 16 bytes.
        super("MD5", 128);
    }
}
