/*
 * Relays board cell events to the SudokuWindow it was built with: a selection change stores the
 * new selected square, and an input records an undoable move; both then refresh the window's
 * menus.
 */
package snaq.games.sudoku;

class BoardCellListener implements CellEventListener
{
	final SudokuWindow frame;
	
	BoardCellListener(final SudokuWindow frame)
	{
		this.frame = frame;
	}
	
	@Override
	public void onSelect(final BoardEvent e)
	{
		frame.selectedSquare = e.getBoardComponent().getSelection();
		frame.updateMenuState();
	}
	
	@Override
	public void onInput(final BoardEvent e)
	{
		// Set up 'undo' for input action.
		MoveTask move = new MoveTask(frame.gameComp.getLastMove(), BoardAction.NUMBER);
		frame.recordUndo(move);
		frame.updateMenuState();
	}
}
