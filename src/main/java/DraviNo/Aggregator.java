package DraviNo;

import java.util.ArrayList;
import java.util.List;

/** Folds the inputs of a row into one value through a State the subclass creates. */
abstract class Aggregator {

    Aggregator(AxisNode axis, ResultNode parent) {
    }

    protected abstract State createState(DataSet in, EvalContext cs) throws Exception;

    /** Aggregates the cells of the row from index count on, in order, and returns the result. */
    DataValue evaluate(DataSet in, DataRow row, int count, boolean direction, EvalContext cs) throws Exception {
        // A fresh State per call, so nothing carries over from one row to the next.
        State state = createState(in, cs);
        AggregateResult res = state.createResult(row, count, direction);
        List<DataValue> parts = new ArrayList<>();
        // Cells before count are skipped; a count equal to row.size() aggregates nothing and
        // returns the result as created.
        for (int i = count; i < row.size(); i++) {
            // Added before aggregate runs, so parts holds every cell so far, the current one
            // included.
            parts.add(row.getCell(i));
            state.aggregate(res, row.getCell(i), parts, i, direction, count);
        }
        return res;
    }

    abstract static class State {

        private final ColumnInfo targetColumn;

        State(ColumnInfo targetColumn, EvalContext cs) {
            this.targetColumn = targetColumn;
        }

        ColumnInfo getTargetColumn() {
            return targetColumn;
        }

        public AggregateResult createResult(DataRow value, int count, boolean direction) {
            return new AggregateResult();
        }

        public abstract DataValue aggregate(AggregateResult res, DataValue input, List<DataValue> parts,
                int position, boolean direction, int count) throws Exception;
    }
}
