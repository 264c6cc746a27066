/*
 * Encodes and decodes an element made of an object identifier followed by a value inside an
 * explicit tag. encode writes the identifier and the value into a separate writer and wraps both
 * in this element's tag. decode reads the identifier first and uses it to choose the value type.
 */
package DraviNo;

class TypedAttribute extends Asn1Element {

    OidElement oid = new OidElement();
    ExplicitElement valueCodec = new ExplicitElement(160);

    public TypedAttribute() {
        tag = 48;
    }

    @Override
    public void encode(DerWriter dst) throws Asn1Exception {
        // The parts are written to their own writer so the wrapping tag's length can cover both.
        DerWriter value = new DerWriter();
        oid.encode(value);
        valueCodec.encode(value);

        value.wrap(tag);
        dst.write(value.toByteArray());
    }

    @Override
    protected int decode(byte[] buff, int offset) {
        // Each parse step returns the offset where it stopped, and that offset is also what is
        // returned when a step fails.
        int o1 = oid.parse(buff, offset);
        if (!oid.decoded) {
            return o1;
        }
        Object value = null;
        int o2 = o1;
        // The OID chooses the value type. Each recognized one stops early if its value fails to
        // decode; any other OID is refused with code 224.
        if (oid.value.equals("1.3.6.1.4.1.311.20.2.3")) {
            o2 = valueCodec.parseAs(buff, o2, new PrincipalNameValue());
            if (!valueCodec.decoded) {
                return o2;
            }
        } else if (oid.value.equals("1.3.6.1.4.1.311.25.1")) {
            o2 = valueCodec.parseAs(buff, o2, new ReplicationGuidValue());
            if (!valueCodec.decoded) {
                return o2;
            }
        } else {
            throw new Asn1Exception(
                    224,
                    "Unrecognized Content-Type object identifier "
                            + oid.value);
        }

        // Parsing resumes after the value to finish this element.
        return finishParse(buff, o2);
    }
}
