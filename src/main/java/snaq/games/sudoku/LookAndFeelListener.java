/*
 * Switches the Swing look and feel to the installed one whose name matches the chosen radio menu
 * item's text, then refreshes every open document frame so the change shows at once.
 */
package snaq.games.sudoku;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JRadioButtonMenuItem;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import snaq.app.DocumentFrame;

class LookAndFeelListener implements ActionListener {

    final GameAppHost host;

    LookAndFeelListener(GameAppHost host) {
        super();
        this.host = host;
    }

    @Override
    public void actionPerformed(ActionEvent evt) {
        // The event source must be a JRadioButtonMenuItem, or this cast throws.
        String plafName = ((JRadioButtonMenuItem) evt.getSource()).getText();
        if (plafName == null) {
            return;
        }
        // Only the first installed look and feel with a matching name is applied, and a name with
        // no match changes nothing.
        for (UIManager.LookAndFeelInfo plaf : UIManager.getInstalledLookAndFeels()) {
            if (plafName.equals(plaf.getName())) {
                GameAppHost.logger.debug("Changing Look & Feel: " + plaf.getClassName());
                try {
                    UIManager.setLookAndFeel(plaf.getClassName());

                    // Frames that already exist keep their old UI delegates until their component
                    // trees are updated.
                    for (DocumentFrame frame : host.getDocuments()) {
                        SwingUtilities.updateComponentTreeUI(frame);
                    }
                    host.updateDocumentTitles();
                    host.rebuildWindowMenu();
                } catch (Exception e) {
                    // A failure to load or apply the look and feel is logged and not thrown.
                    GameAppHost.logger.warn(e.getLocalizedMessage(), e);
                }
                return;
            }
        }
    }

}
