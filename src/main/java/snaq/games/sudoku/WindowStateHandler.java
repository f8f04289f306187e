package snaq.games.sudoku;

import java.awt.Frame;
import java.awt.event.WindowEvent;
import java.awt.event.WindowStateListener;

import javax.swing.JMenuItem;

/**
 * Puts the Maximize item back in a window's menu whenever the window leaves the maximized state,
 * by the window manager as well as by Window > Restore.
 */
final class WindowStateHandler implements WindowStateListener {

    @Override
    public void windowStateChanged(WindowEvent e) {
        if ((e.getOldState() & Frame.MAXIMIZED_BOTH) == Frame.MAXIMIZED_BOTH
                && (e.getNewState() & Frame.MAXIMIZED_BOTH) != Frame.MAXIMIZED_BOTH) {
            SudokuWindow w = (SudokuWindow) e.getWindow();
            // Window > Restore has already switched the item back itself.
            JMenuItem mi = w.hostApp.findMenuItemByName(w.getJMenuBar(), "restore");
            if (mi != null) {
                mi.setAction(w.hostApp.getResourceAction("maximize"));
            }
        }
    }
}
