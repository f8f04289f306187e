package snaq.games.sudoku;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

/**
 * Simple class to listen for popup triggers and pass them along to the
 * primary window to handle.
 */
class PopupMouseListener implements MouseListener {
    /** The window to instrument */
    final SudokuWindow owner;

    /**
     * Instantiate a new popup mouse listener
     * @param sw The primary window to instrument
     */
    PopupMouseListener(SudokuWindow sw) {
        this.owner = sw;
    }

    /**
     * Handles when a mouse enters the component.
     * @param e The mouse event to handle.
     */
    @Override
    public void mouseEntered(MouseEvent e) {
        // do nothing
    }

    /**
     * Handles when a mouse exits the component.
     * @param e The mouse event to handle.
     */
    @Override
    public void mouseExited(MouseEvent e) {
        // do nothing
    }

    /**
     * Handles when a mouse is pressed.
     * @param e The mouse event to handle.
     */
    @Override
    public void mousePressed(MouseEvent e) {
        // The popup trigger is checked on press, release and click because platforms differ in
        // which mouse event carries it. A disabled board never shows the popup.
        if (e.isPopupTrigger() && owner.gameComp.isEnabled()) {
            owner.showPopup(e);
        }
    }

    /**
     * Handles when a mouse is released.
     * @param e The mouse event to handle.
     */
    @Override
    public void mouseReleased(MouseEvent e) {
        // Release is where some platforms report the popup trigger.
        if (e.isPopupTrigger() && owner.gameComp.isEnabled()) {
            owner.showPopup(e);
        }
    }

    /**
     * Handles when a mouse is clicked.
     * @param e The mouse event to handle.
     */
    @Override
    public void mouseClicked(MouseEvent e) {
        // Checked here too, so the trigger is caught on any platform.
        if (e.isPopupTrigger() && owner.gameComp.isEnabled()) {
            owner.showPopup(e);
        }
    }

} // end PopupMouseListener class
