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
    public void onCellChanged(CellEvent event) {
        // Only the changed cell's area is repainted.
        panel.repaint(panel.cellRect(event.getLocation()));
    }

    @Override
    public void onBoardChanged(CellEvent event) {
        // A board change repaints the whole panel.
        panel.repaint();
    }

    @Override
    public void onBoardFull(CellEvent event) {
        // nothing to do here
    }

    @Override
    public void onBoardSolved(CellEvent event) {
        // A solved board ends choosing, and only the selected cell is repainted.
        if (panel.choosing)
            panel.choosing = false;
        if (panel.selectedCell != null)
            panel.repaint(panel.cellRect(panel.selectedCell));
    }
}
