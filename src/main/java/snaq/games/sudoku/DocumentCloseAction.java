package snaq.games.sudoku;

import snaq.app.AppEvent;
import snaq.app.DocumentListenerAdapter;

/**
* DocumentCloseAction.
*/
class DocumentCloseAction extends DocumentListenerAdapter
{
	/** @inheritDoc */
	@Override
	public void documentChanged(final AppEvent e)
	{
		((SudokuWindow)e.getDocumentFrame()).updateMenuState();
	}
}
