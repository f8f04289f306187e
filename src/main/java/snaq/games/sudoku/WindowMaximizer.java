package snaq.games.sudoku;

import javax.swing.JFrame;

import snaq.app.DocumentFrame;

class WindowMaximizer implements Runnable {

    final DocumentFrame window;
    final SudokuWindow owner;

    WindowMaximizer(SudokuWindow owner, DocumentFrame window) {
        super();
        this.owner = owner;
        this.window = window;
    }

    @Override
    public void run() {
        // Iconifies the given document frame when this Runnable is run.
        window.setExtendedState(JFrame.ICONIFIED);
    }

}
