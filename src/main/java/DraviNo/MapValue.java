package DraviNo;

import java.util.LinkedHashMap;
import java.util.Map;

/** A map of fields by key, in insertion order. */
class MapValue extends DataValueBase {

    private final Map<FieldKey, FieldValue> fields = new LinkedHashMap<>();

    /** The column describes the map's values. */
    MapValue(ColumnInfo column) {
    }

    FieldValue getField(FieldKey key) {
        return fields.get(key);
    }

    void putField(FieldKey key, FieldValue field) {
        // Putting an existing key replaces its field but keeps its place in the order.
        fields.put(key, field);
    }

    @Override
    public Object getValue() {
        // The live map, so changes made through it change the fields.
        return fields;
    }
}
