package snaq.games.sudoku;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

/**
 * Lets the user pick a digit by pressing in the selected cell and dragging vertically; the cell
 * shows the digit under the pointer until release commits or reverts it.
 */
final class BoardMouseHandler implements MouseListener, MouseMotionListener
{
	final BoardView boardView;
	
	BoardMouseHandler(final BoardView bv)
	{
		boardView = bv;
	}
	
	@Override
	public void mouseClicked(final MouseEvent e) {}
	
	@Override
	public void mouseEntered(final MouseEvent e) {}
	
	@Override
	public void mouseExited(final MouseEvent e) {}
	
	@Override
	public void mousePressed(final MouseEvent e)
	{
		if (!boardView.hasFocus() || !boardView.isEnabled() || !boardView.isHandleInputEvents())
			return;
		
		if (e.getButton() != MouseEvent.BUTTON1)
			return;
		
		// Fixed cells and presses with no selected cell never start a choice.
		if (boardView.selectedCell == null || boardView.board.isFixed(boardView.selectedCell))
			return;
		
		if (!boardView.choosing)
		{
			boardView.choosing = true;
			// pendingValue is what gets restored if the pointer leaves the cell or the release
			// lands elsewhere.
			boardView.pendingValue = boardView.board.getValue(boardView.selectedCell);
			boardView.pendingMove = new SudokuBoard(boardView.board);
			// Showing the digit for the press point at once avoids waiting for the first movement.
			mouseDragged(e);
		}
	}
	
	@Override
	public void mouseReleased(final MouseEvent e)
	{
		// Only a release that ends a choice started by mousePressed has anything to commit.
		if (!boardView.hasFocus() || !boardView.isEnabled() || !boardView.isHandleInputEvents() || !boardView.choosing)
			return;
		
		// Copy current number into cell.
		int x = e.getX();
		int y = e.getY();
		Position cell = boardView.cellAt(x, y);
		
		if (cell != null)
		{
			if (cell.equals(boardView.selectedCell))
			{
				// The board as it was at the press is kept for the undo entry.
				boardView.lastMove = boardView.pendingMove;
				Integer selectedValue = boardView.board.getValue(cell);
				// Fires only when the value differs from the one held before the press; an empty
				// starting cell always fires, even if it is still empty.
				if (boardView.pendingValue == null || !boardView.pendingValue.equals(selectedValue))
					boardView.fireValueChanged(cell, selectedValue);
			}
			else
			{
				// Restore previous value to square.
				boardView.board.setValue(boardView.selectedCell, boardView.pendingValue);
			}
			boardView.repaint(boardView.cellRect(cell));
		}
		else if (boardView.selectedCell != null && boardView.pendingValue != null)
		{
			boardView.board.setValue(boardView.selectedCell, boardView.pendingValue);
		}
		// Choice state is reset on every release, so the next press starts fresh.
		boardView.choosing = false;
		boardView.pendingValue = null;
		boardView.pendingMove = null;
		
		// Force repaint of hidden number display for selected cell.
		boardView.repaint(boardView.cellRect(boardView.selectedCell));
	}
	
	@Override
	public void mouseDragged(final MouseEvent e)
	{
		if (!boardView.hasFocus() || !boardView.isEnabled() || !boardView.isHandleInputEvents())
			return;
		
		if (!boardView.choosing)
			return;
		
		int x = e.getX();
		int y = e.getY();
		Position cell = boardView.cellAt(x, y);
		
		// Mouse has moved out of selected cell; revert to previously held digit.
		if (cell == null || !cell.equals(boardView.selectedCell))
		{
			boardView.board.setValue(boardView.selectedCell, boardView.pendingValue);
			boardView.repaint(boardView.cellRect(boardView.selectedCell));
			return;
		}
		
		// Temporarily show number under mouse in selected cell.
		y = y - boardView.cellRect(boardView.selectedCell).y;
		if (y < 0 || y > boardView.cellSize)
		{
			// Mouse not in drag zone.
			boardView.board.setValue(boardView.selectedCell, boardView.pendingValue);
			boardView.repaint(boardView.cellRect(boardView.selectedCell));
			return;
		}
		// Determine number corresponding to mouse position.
		y = 9 - y / (boardView.cellSize / 9);
		if (y <= 0 || y > 9)
			y = 0;
		boardView.board.setValue(boardView.selectedCell, y==0 ? null : Integer.valueOf(y));
		boardView.repaint(boardView.cellRect(boardView.selectedCell));
	}
	
	@Override
	public void mouseMoved(final MouseEvent e)
	{
		// Without focus the move still selects, and the view then asks for focus below.
		if (!boardView.isEnabled() || !boardView.isHandleInputEvents())
			return;
		
		// Work out square.
		Position lastSelCell = boardView.selectedCell;
		boardView.selectedCell = boardView.cellAt(e.getX(), e.getY());
		// Returns when the cell under the pointer has not changed, including when both are null.
		if ((boardView.selectedCell == null || boardView.selectedCell.equals(lastSelCell)) &&
			(lastSelCell == null || lastSelCell.equals(boardView.selectedCell)))
		{
			return;
		}
		
		if (!boardView.hasFocus())
			boardView.requestFocusInWindow();
		
		// Refresh display as necessary.
		if (lastSelCell != null)
			boardView.repaint(boardView.cellRect(lastSelCell));
		if (boardView.selectedCell != null)
			boardView.repaint(boardView.cellRect(boardView.selectedCell));
		
		// Send event.
		boardView.fireSelectionChanged(boardView.selectedCell);
	}
}
