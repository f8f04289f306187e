/*
 * Holds a mutable row and column pair, used as 1-based grid coordinates. It steps to neighbouring
 * rows or columns with wrap-around, and compares by value, so positions can serve as set or map
 * keys as long as they are not mutated while stored.
 */
package snaq.games.sudoku;

import java.io.Serializable;

/** Position of a cell within a sudoku board grid. */
public class Position implements Serializable, Cloneable {

    static final long serialVersionUID = -5898717166371860083L;
    
    private int row, col;

    public Position(int row, int col) {
        this.row = row;
        this.col = col;
    }

    public int getRow() {
       return row;
    }

    public int getCol() {
        return col;
    }
    // Wraps around (columns or rows) within the grid range

    public void previousRow() {
        // Steps back with wrap, e.g. row 5 gives (12 % 9) + 1 = 4, and row 1 gives (8 % 9) + 1 =
        // 9; this holds only for rows already in 1..9.
        this.row = 1 + (row + 7) % 9;
    }

    public void nextRow() {
        // Steps forward with wrap, e.g. row 9 gives 0 + 1 = 1.
        this.row = 1 + row % 9;
    }

    public void previousCol() {
        this.col = 1 + (col + 7) % 9;
    }

    public void nextCol() {
        this.col = 1 + col % 9;
    }

    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        // Comparing classes means a subclass instance never equals a Position.
        if (getClass() != obj.getClass()) {
            return false;
        }
        Position p = (Position)obj;
        if (row != p.row) {
            return false;
        }
        if (col != p.col) {
            return false;
        }
        return true;
    }

    public int hashCode() {
        int hash = 3;
        hash = 83 * hash + this.row;
        hash = 83 * hash + this.col;
        return hash;
    }

    protected Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("[row=");
        sb.append(row);
        sb.append(",col=");
        sb.append(col);
        sb.append(']');
        return sb.toString();
    }
}
