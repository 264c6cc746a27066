/*
 * A fixed row of cells kept in the given array and read by index.
 */
package DraviNo;

/** One row of values. */
class DataRow {

  private final DataValue[] cells;

  DataRow(DataValue... cells) {
    this.cells = cells;
  }

  DataValue getCell(int index) {
    return cells[index];
  }

  int size() {
    return cells.length;
  }
}
