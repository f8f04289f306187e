package snaq.games.sudoku;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/**
 * Lets the user play the board from the keyboard: arrow keys move the selection, digits fill the
 * selected cell (or toggle a candidate or highlight, by modifier), and Delete, Backspace, Space or
 * 0 clear it.
 */
final class BoardKeyListener extends KeyAdapter
{
	final BoardView boardView;
	
	BoardKeyListener(final BoardView bv)
	{
		boardView = bv;
	}
	
	@Override
	public void keyPressed(final KeyEvent e)
	{
		if (!boardView.isEnabled() || !boardView.isHandleInputEvents())
			return;
		
		int code = e.getKeyCode();
		if (code == KeyEvent.VK_UP || code == KeyEvent.VK_DOWN || code == KeyEvent.VK_LEFT || code == KeyEvent.VK_RIGHT)
		{
			moveSelection(code);
			return;
		}
		
		Position cell = boardView.selectedCell;
		if (cell == null)
			return;
		
		if (code >= KeyEvent.VK_1 && code <= KeyEvent.VK_9)
		{
			int digit = code - KeyEvent.VK_0;
			// The modifiers are the InputEvent masks the view holds for each entry mode.
			int modifiers = e.getModifiers();
			if (modifiers == boardView.keyModMask_digit)
			{
				if (!boardView.board.isFixed(cell))
					input(cell, Integer.valueOf(digit));
			}
			else if (modifiers == boardView.keyModMask_candidate)
			{
				if (!boardView.board.isFixed(cell))
					boardView.toggleCandidate(cell, digit);
			}
			else if (modifiers == boardView.keyModMask_highlight)
			{
				boardView.toggleHighlight(digit);
				boardView.repaint();
			}
		}
		else if (code == KeyEvent.VK_DELETE || code == KeyEvent.VK_BACK_SPACE || code == KeyEvent.VK_SPACE || code == KeyEvent.VK_0)
		{
			if (!boardView.board.isFixed(cell))
				input(cell, null);
		}
	}
	
	/**
	 * Sets the value of the cell, keeping the board as it was in the view's last move for the undo
	 * entry, as the mouse does.
	 */
	private void input(final Position cell, final Integer value)
	{
		boardView.lastMove = new SudokuBoard(boardView.board);
		boardView.board.setValue(cell, value);
		boardView.repaint(boardView.cellRect(cell));
		boardView.fireValueChanged(cell, value);
	}
	
	/**
	 * Moves the selection one cell in the direction of the arrow key, wrapping at the edges; with
	 * no selection, the first cell is selected.
	 */
	private void moveSelection(final int code)
	{
		Position lastSelCell = boardView.selectedCell;
		Position cell;
		if (lastSelCell == null)
			cell = new Position(1, 1);
		else
		{
			cell = new Position(lastSelCell.getRow(), lastSelCell.getCol());
			if (code == KeyEvent.VK_UP)
				cell.previousRow();
			else if (code == KeyEvent.VK_DOWN)
				cell.nextRow();
			else if (code == KeyEvent.VK_LEFT)
				cell.previousCol();
			else
				cell.nextCol();
			boardView.repaint(boardView.cellRect(lastSelCell));
		}
		boardView.selectedCell = cell;
		boardView.repaint(boardView.cellRect(cell));
		boardView.fireSelectionChanged(cell);
	}
}
