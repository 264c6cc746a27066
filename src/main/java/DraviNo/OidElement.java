/*
 * Holds an OBJECT IDENTIFIER (tag 6) as dotted text, and lets the JDK's Oid build and read its DER
 * bytes.
 */
package DraviNo;

import org.ietf.jgss.GSSException;
import org.ietf.jgss.Oid;

/** OBJECT IDENTIFIER; value is the dotted form. The JDK's Oid does the coding. */
class OidElement extends Asn1Element {

    String value;

    OidElement() {
        tag = 6;
    }

    @Override
    public void encode(DerWriter dst) throws Asn1Exception {
        try {
            dst.write(new Oid(value).getDER());
        } catch (GSSException e) {
            throw new Asn1Exception(e.getMajor(), e.getMessage());
        }
    }

    @Override
    protected int decode(byte[] buff, int offset) {
        // Oid parses a whole DER encoding, so the content bytes are first wrapped again with the
        // tag.
        DerWriter der = new DerWriter();
        der.write(buff, offset, contentEnd - offset);
        der.wrap(tag);
        try {
            value = new Oid(der.toByteArray()).toString();
        } catch (GSSException e) {
            // When Oid rejects the content, value stays unset and the start offset is returned.
            return offset;
        }
        return finishParse(buff, contentEnd);
    }
}
