package DraviNo;

/** A context-specific tag wrapped around one inner element. */
class ExplicitElement extends Asn1Element {

    Asn1Element inner;

    ExplicitElement(int tag) {
        this.tag = tag;
    }

    /** Parses the element at off with inner as the type of its content. */
    int parseAs(byte[] buff, int off, Asn1Element inner) {
        // Set before parse, since decode parses the content through inner.
        this.inner = inner;
        return parse(buff, off);
    }

    @Override
    public void encode(DerWriter dst) throws Asn1Exception {
        if (inner == null) {
            throw new Asn1Exception(0, "No value to encode in tag " + tag);
        }
        // Encoded on its own first, because the outer header needs the content's length before the
        // content.
        DerWriter content = new DerWriter();
        inner.encode(content);
        write(dst, content.toByteArray());
    }

    @Override
    protected int decode(byte[] buff, int offset) {
        // Needs inner set, as parseAs does; otherwise this throws NullPointerException.
        int o = inner.parse(buff, offset);
        return inner.decoded ? finishParse(buff, o) : o;
    }
}
