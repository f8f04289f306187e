package snaq.games.sudoku;

import java.util.EventListener;

/**
* Listener interface for receiving events from a {@code BoardView}.
*/
public interface CellEventListener extends EventListener
{
	/**
	* Invoked when the user changes which cell is currently selected.
	*/
	public void onSelect(BoardEvent e);
	
	/**
	* Invoked when the user inputs a new value into a cell.
	*/
	public void onInput(BoardEvent e);
}
