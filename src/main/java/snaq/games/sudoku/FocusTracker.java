package snaq.games.sudoku;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;

import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

/**
 * Follows the focus of a window and of its game info fields. The Edit and Tools actions are shared
 * by every window, so a window that gains focus sets their state from its own board; a field whose
 * text changed while it had focus marks the game modified.
 */
final class FocusTracker implements FocusListener, WindowFocusListener {
    /** The text of the focused field as it was when the field gained focus */
    private String focusText;

    @Override
    public void windowGainedFocus(WindowEvent e) {
        ((SudokuWindow) e.getWindow()).updateMenuState();
    }

    @Override
    public void windowLostFocus(WindowEvent e) {
        // nothing to do here
    }

    @Override
    public void focusGained(FocusEvent e) {
        focusText = ((JTextComponent) e.getComponent()).getText();
    }

    @Override
    public void focusLost(FocusEvent e) {
        JTextComponent field = (JTextComponent) e.getComponent();
        if (focusText != null && !focusText.equals(field.getText())) {
            focusText = field.getText();
            ((SudokuWindow) SwingUtilities.getWindowAncestor(field)).setDocumentChanged(true);
        }
    }
}
