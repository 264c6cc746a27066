/*
 * Holds field values by position, in a list fixed when the record is made.
 */
package DraviNo;

import java.util.List;

/** A record of values by position. */
class RecordValue extends DataValueBase {

    private final List<DataValue> fields;

    RecordValue(DataValue... fields) {
        // List.of rejects null fields and makes the list unmodifiable.
        this.fields = List.of(fields);
    }

    DataValue get(int index) {
        return fields.get(index);
    }

    @Override
    public Object getValue() {
        return fields;
    }
}
