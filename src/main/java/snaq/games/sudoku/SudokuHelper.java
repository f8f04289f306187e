/*
 * Declares a package-private class with no fields, constructors or methods.
 */
package snaq.games.sudoku;

class SudokuHelper
{
}
