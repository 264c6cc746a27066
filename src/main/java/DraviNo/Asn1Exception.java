package DraviNo;

/** A coded error (see ComponentException). */
class Asn1Exception extends ComponentException {

    Asn1Exception(int code, String message) {
        // The code and message pass to ComponentException unchanged.
        super(code, message);
    }
}
