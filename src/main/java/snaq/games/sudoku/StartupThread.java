package snaq.games.sudoku;

import java.awt.EventQueue;

/**
 * Simple thread that runs in the background during construction and
 * schedules the file dialog initialization on the AWT event thread.
 */
final class StartupThread extends Thread {
    /** The primary panel to instrument */
    SudokuWindow panel;
    /** Reference to the containing window */
    final SudokuWindow owner;

    /**
     * Instantiate a new startup thread.
     * @param owner The window being initialized
     * @param panel The panel being initialized
     */
    StartupThread(SudokuWindow owner, SudokuWindow panel) {
        this.owner = owner;
        this.panel = panel;
        // Priority 4 is just below Thread.NORM_PRIORITY, so startup work yields to the interface.
        this.setPriority(4);
    }

    /**
     * Schedule the file dialog initialization on the AWT event thread.
     */
    @Override
    public void run() {
        // Swing work is handed to the event dispatch thread. This thread ends right after
        // scheduling it.
        EventQueue.invokeLater(new FileDialogInitializer(this));
    }
}
