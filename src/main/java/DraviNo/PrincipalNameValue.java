/*
 * Reads and writes a UTF8String (tag 12), converting between the String value and its UTF-8 bytes.
 */
package DraviNo;

import java.nio.charset.StandardCharsets;

/** A user-principal name, a UTF8String. */
class PrincipalNameValue extends Asn1Element {

    String value;

    PrincipalNameValue() {
        tag = 12;
    }

    @Override
    public void encode(DerWriter dst) {
        write(dst, value.getBytes(StandardCharsets.UTF_8));
    }

    @Override
    protected int decode(byte[] buff, int offset) {
        // Decodes the bytes from offset up to contentEnd as UTF-8.
        value = new String(buff, offset, contentEnd - offset, StandardCharsets.UTF_8);
        return finishParse(buff, contentEnd);
    }
}
