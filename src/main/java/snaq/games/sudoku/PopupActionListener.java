package snaq.games.sudoku;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenuItem;

/**
 * Simple class to handle popup menu events (clicking a number value) on the
 * component that called showPopup().  If the cell triggering the popup is
 * fixed, no event is raised.
 */
class PopupActionListener implements ActionListener {
	/** The primary window to instrument */
    final SudokuWindow owner;

    /**
     * Instantiate a new popup action listener
     * @param sw The primary window to instrument
     */
    PopupActionListener(SudokuWindow sw) {
        this.owner = sw;
    }

    /**
     * Process an action event returned from the value popup menu, and either
     * set the value or toggle the candidate at the popup position if the cell
     * is not fixed.  Any other action is ignored.
     * @param e The event to process.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        JMenuItem menuItem = (JMenuItem) e.getSource();
        // popupPoint holds the cell the popup was opened on.
        int row = owner.popupPoint.getRow();
        int col = owner.popupPoint.getCol();
        String action = menuItem.getActionCommand();
        try {
            if (action.startsWith("action_popup.number")) {
                // The digit follows the command prefix; e.g. "action_popup.number5" gives 5.
                int digit = Integer.parseInt(action.substring("action_popup.number".length()));
                // Fixed cells are skipped silently. toggleCandidate() would throw on them.
                if (!owner.gameComp.getBoard().isFixed(row, col)) {
                    owner.gameComp.getBoard().setValue(row, col, digit);
                }
            } else if (action.startsWith("action_popup.candidate")) {
                int digit = Integer.parseInt(action.substring("action_popup.candidate".length()));
                if (!owner.gameComp.getBoard().isFixed(row, col)) {
                    owner.gameComp.toggleCandidate(row, col, digit);
                }
            }
        } catch (NumberFormatException nfe) {
            // A command with a non-numeric suffix is logged and changes nothing.
            SudokuWindow.log.warn(nfe.getLocalizedMessage(), nfe);
        }
    }

} // end PopupActionListener class
