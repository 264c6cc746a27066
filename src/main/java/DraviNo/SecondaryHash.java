package DraviNo;

/** SHA-1 (160 bits), the back part of the cascade. */
class SecondaryHash extends HashEngine {

    SecondaryHash() throws CryptoException {
        // The digest length in bits; SHA-1 gives 20 bytes.
        super("SHA-1", 160);
    }
}
