/*
 * Routes button clicks from an AboutDialog to its handlers by comparing the event source with the
 * dialog's website and close buttons.
 */
package snaq.games.sudoku;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ButtonActionListener implements ActionListener {

    final AboutDialog dialog;

    ButtonActionListener(AboutDialog dialog) {
        super();
        this.dialog = dialog;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Sources are matched by identity, and an event from any other component is ignored.
        if (e.getSource() == dialog.bWebsite) {
            dialog.onWebsite(e);
        } else if (e.getSource() == dialog.bClose) {
            dialog.onClose(e);
        }
    }

}
