package snaq.games.sudoku;

/**
 * A digit found for a cell by the deducer or the solver.
 */
public class CellValue {
    /** The cell */
    private Position location;
    /** The digit for the cell */
    private Integer digit;

    public CellValue(int row, int col, Integer digit) {
        this.location = new Position(row, col);
        this.digit = digit;
    }

    public Position getLocation() {
        return location;
    }

    public Integer getDigit() {
        return digit;
    }

    @Override
    public String toString() {
        return location + "=" + digit;
    }

} // end CellValue class
