/*
 * Aggregates key-value records into a map whose fields each hold a list of the values seen for
 * that key. Each state starts its result with an empty map and adds every input record to it.
 */
package DraviNo;

import java.util.List;

class MapAggregator extends Aggregator {

    public MapAggregator(AxisNode axis, ResultNode parent) {
        super(axis, parent);
    }

    @Override
    protected Aggregator.State createState(DataSet origDataSet, EvalContext cs) throws Exception {
        // The state's target column is read from the source data set and used for the map it
        // creates.
        return new MapAggregatorState(origDataSet.getColumnInfo(-1, 1), cs);
    }

    class MapAggregatorState extends Aggregator.State {

        public MapAggregatorState(ColumnInfo targetColumn, EvalContext cs) {
            super(targetColumn, cs);
        }

        @Override
        public AggregateResult createResult(DataRow value, int count, boolean direction) {
            AggregateResult res = super.createResult(value, count, direction);
            // Every result starts with an empty map, so an empty input yields an empty map and
            // each input adds to it.
            if (res.getValue() == null) { // add neutral value for empty and non-empty
                // input
                res.addValue(new MapValue(getTargetColumn()));
            }
            return res;
        }

        @Override
        public DataValue aggregate(AggregateResult res, DataValue input, List<DataValue> parts, int position, boolean direction,
                int count) throws Exception {
            // Field 0 of the record is the key and field 1 the value. Inputs (a,1), (b,2), (a,3)
            // give a with [1,3] and b with [2].
            RecordValue rec = (RecordValue) input;
            DataValue key = rec.get(0);
            DataValue val = rec.get(1);
            FieldKey sKey = KeyUtil.toKey(key);
            MapValue map = (MapValue) res.getValue();
            FieldValue field = map.getField(sKey);
            if (field == null) {
                field = new ListFieldValue(0, true, sKey);
                map.putField(sKey, field);
            }
            field.add(val);
            return res;
        }
    }
}
