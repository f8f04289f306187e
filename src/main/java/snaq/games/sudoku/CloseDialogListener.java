/*
 * Closes the AboutDialog on any action it receives, whatever its source.
 */
package snaq.games.sudoku;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class CloseDialogListener implements ActionListener {

    final AboutDialog dialog;

    CloseDialogListener(AboutDialog dialog) {
        super();
        this.dialog = dialog;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // The event is not passed on, so onClose receives null.
        dialog.onClose(null);
    }
}
