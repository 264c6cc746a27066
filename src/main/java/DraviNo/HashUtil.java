package DraviNo;

/** Reads a hash engine's result. */
class HashUtil {

    static byte[] getHash(HashEngine engine) {
        // Null before the first finished run; this is the engine's own array.
        return engine.hashValue;
    }
}
