package DraviNo;

/** A required argument was null; the argument's name is the message. */
class ArgumentNullException extends CryptoException {

    ArgumentNullException(String name) {
        // The message is only the argument's name, with no further text.
        super(name);
    }
}
