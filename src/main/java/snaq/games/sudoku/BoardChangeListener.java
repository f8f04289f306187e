package snaq.games.sudoku;

/**
 * Board handler for board cell changes, including selection of a new cell.
 * Redraws the display and clears cell choices as needed.
 */
final class BoardChangeListener implements SolverListener {
    final BoardView panel;

    BoardChangeListener(BoardView panel) {
        this.panel = panel;
    }

    @Override
    public void onSolved(CellEvent event) {
        // Only the solved cell's area is repainted.
        panel.repaint(panel.cellRect(event.getLocation()));
    }

    @Override
    public void onFailed(CellEvent event) {
        // A failure repaints the whole panel.
        panel.repaint();
    }

    @Override
    public void onCancelled(CellEvent event) {
        // nothing to do here
    }

    @Override
    public void onProgress(CellEvent event) {
        // Any progress ends choosing, and only the selected cell is repainted.
        if (panel.choosing)
            panel.choosing = false;
        if (panel.selectedCell != null)
            panel.repaint(panel.cellRect(panel.selectedCell));
    }
}
