package snaq.games.sudoku;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.event.InputEvent;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.Serializable;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.SortedSet;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JComponent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Graphical representation of a Sudoku puzzle.  This component is responsible
 * for painting the current values within the puzzle.
 * 
 */
public class BoardView extends JComponent implements Serializable {
    static final long serialVersionUID = 7157453585613667741L;

    /** The logger */
    static Logger log = LoggerFactory.getLogger(BoardView.class);

    /** List of listeners for sudoku board events */
    private transient List listeners = new CopyOnWriteArrayList(); // a concurrent list
    
    /** The current puzzle state */
    SudokuBoard board;

    /** Set of highlighted candidate values */
    private transient Set highlightedCandidates = new HashSet();

    /** The board as it was before the last move, for its undo entry */
    transient SudokuBoard lastMove;

    /** Focus handling class for the board. */
    private transient BoardFocusListener focusHandler = new BoardFocusListener(this);

    /** Listener to handle changes to the board. */
    private transient BoardChangeListener boardChangeListener = new BoardChangeListener(this);

    /* Class to handle keystrokes within the board. */
    private transient BoardKeyListener keyHandler = new BoardKeyListener(this);

    /* Class to handle mouse events within the board. */
    private transient BoardMouseHandler mouseHandler = new BoardMouseHandler(this);

    /* The background color for the board */
    private Color cBackground = Color.WHITE;

    /* The color for the grid border lines */
    private Color cBorder = Color.BLACK;

    /* The color for painting fixed values in the board */
    private Color cFixed = Color.BLACK;

    /* The color for painting user-set values in the board */
    private Color cUser = Color.BLUE.darker();

    /* The color for painting candidates */
    private Color cCandidate = Color.DARK_GRAY;

    /* The color for painting highlighted candidates */
    private Color cHighlightedCandidate = Color.RED;

    /* The color for a selected position */
    private Color cSelected = Color.RED;

    /* The color for an inactive selection */
    private Color cSelectedNoFocus = Color.LIGHT_GRAY.darker();

    /* The color we paint values with during the selection process */
    private Color cChoosing = Color.GREEN.darker().darker();

    /* The stroke for painting internal board borders */
    private transient Stroke thinStroke = new BasicStroke(1f);

    /* The stroke for painting board edge borders */
    private transient Stroke borderStroke = new BasicStroke(5f);

    /* The stroke for painting 3x3 box borders and the selection mark */
    private transient Stroke thickStroke = new BasicStroke(3f);

    /** The underlying buffer to handle double-buffering. */
    private transient BufferedImage offscreenImage;

    /** The underlying graphics context to handle double-buffering. */
    private transient Graphics2D offscreenGraphics;

    /** The computed board size */
    private transient int boardSize;

    /** The computed size of a cell in the board */
    transient int cellSize;

    /** The 'x' co-ordinate of the left edge of the board */
    private transient int gridX;

    /** The 'y' co-ordinate of the top edge of the board */
    private transient int gridY;

    /** The size of a border around a cell */
    private int edgeGap = 3;

    /** The currently selected position */
    transient Position selectedCell;

    /**
     * When in "choosing" mode, this is set to true if a keystroke was entered.
     */
    transient boolean choosing;

    /**
     * Holds the pending value selected while in "choosing" mode.
     */
    transient Integer pendingValue;

    /** Holds the board as it was when the pending choice started */
    transient SudokuBoard pendingMove;

    /** Controls whether the component handles input events or not */
    private volatile boolean handleInputEvents = true;

    /** Mask used to identify the current key entry mode. Default stores a value without candidates or highlighting. */
    int keyModMask_digit = 0;

    /** Mask used to identify when entering a candidate value. */
    int keyModMask_candidate = InputEvent.CTRL_MASK;

    /** Mask used to identify when we need to highlight a candidate value. */
    int keyModMask_highlight = InputEvent.ALT_MASK;

    /* The scalable font used for displaying regular values */
    private transient Font valueFont;

    /* The scalable font used for displaying candidates */
    private transient Font candidateFont;

    /** The font metrics for the value font */
    private transient FontMetrics valueMetrics;

    /** The font metrics for the candidate font */
    private transient FontMetrics candidateMetrics;

    /** The height of the value font ascent, in pixels */
    private transient int valueAscent;

    /** The height of the candidate font ascent, in pixels */
    private transient int candidateAscent;

    /**
     * Create a new view canvas to display a Sudoku game
     *
     */
    public BoardView() {
        // Listeners are attached before the first board is set. Creating an empty board means
        // painting never sees a null board.
        addFocusListener(focusHandler);
        addKeyListener(keyHandler);
        addMouseMotionListener(mouseHandler);
        addMouseListener(mouseHandler);
        setFocusable(true);
        setBoard(new SudokuBoard());
    }

    /**
     * Change the board being displayed.  Removes the old board from the list of
     * listeners, and replaces it with the new board.
     * @param board The board to display.
     */
    public void setBoard(SudokuBoard board) {
        // Detaching from the previous board means its later changes no longer reach this view.
        if (this.board != null) this.board.removeListener(boardChangeListener);
        this.board = board;
        // The board must not be null. A null argument fails here with NullPointerException after
        // this.board has already been replaced.
        this.board.addListener(boardChangeListener);
        repaint();
    }

    /**
     * Returns the current SudokuBoard instance being displayed.
     * @return the current game state
     */
    public SudokuBoard getBoard() {
        return this.board;
    }

    /**
     * Compute the optimal component size, allowing for outside margins
     * @param cellSize The size of each cell in pixels
     * @return A Dimension object representing the optimal component size.
     */
    protected Dimension computeSize(int cellSize) {
        // Example: cellSize 60 with zero insets gives 540 x 540.
        assert cellSize > 0;
        Insets insets = this.getInsets();
        int minWidth = 9 * cellSize;
        minWidth += insets.left + insets.right;
        int minHeight = 9 * cellSize;
        minHeight += insets.top + insets.bottom;
        return new Dimension(minWidth, minHeight);
    }

    /**
     * Make an effort to clean up anything we can.
     */
    @Override
    protected void finalize() {
        // disengage the listeners
        this.removeKeyListener(keyHandler);
        this.removeMouseMotionListener(mouseHandler);
        this.removeMouseListener(mouseHandler);
        // unregister listeners added directly to the board component
        if (board != null) board.removeListener(boardChangeListener);
        // Releases the offscreen buffer built by renderGrid().
        if (offscreenGraphics != null) offscreenGraphics.dispose();
        if (offscreenImage != null) offscreenImage.flush();
    }

    /**
     * Return whether this component is ready to handle input events or not.
     * @return true if the component handles input events, false otherwise
     */
    public boolean isHandleInputEvents() {
        return this.handleInputEvents;
    }

    /**
     * Add a listener to this view to get notified of events.
     * @param listener The listener to add.
     */
    public synchronized void addBoardListener(CellEventListener listener) {
        this.listeners.add(listener);
    }

    /**
     * Signal the current square selection has changed.
     * @param newLoc the new location that is selected, or null if none.
     */
    protected void fireSelectionChanged(Position newLoc) {
        // The lock guards only the emptiness check. Listeners run outside it over a copy-on-write
        // snapshot, so a listener added during dispatch is not called for this event.
        synchronized (this) {
            if (listeners.isEmpty()) return;
        }
        BoardEvent bev = newLoc == null ?
            new BoardEvent(this, BoardEventType.SELECTION_CHANGED) :
            new BoardEvent(this, BoardEventType.SELECTION_CHANGED, newLoc);
        for (CellEventListener listener : (List<CellEventListener>) listeners) {
            listener.onSelect(bev);
        }
    } // end fireSelectionChanged(Position)

    /**
     * Signal the value at the specified location has changed.
     * @param position The location that was changed.
     * @param value The new value.
     */
    protected void fireValueChanged(final Position position, final Integer value) {
        assert position != null;
        synchronized (this) {
            if (listeners.isEmpty()) return;
        }
        
        // The value argument is not carried by the event; only the position is.
        final BoardEvent event = new BoardEvent(this, BoardEventType.SQUARE_VALUE_CHANGED, position);

        for (CellEventListener listener : (List<CellEventListener>) listeners) {
            listener.onInput(event);
        }
        
    } // end fireValueChanged(Position, Integer)

    /**
     * Returns the minimum size for displaying the SudokuBoard game.
     * @return A Dimension representing the target minimum game size.
     */
    @Override
    public Dimension getMinimumSize() {
        // 40-pixel cells give 360 x 360 plus insets.
        return computeSize(40);
    }

    /**
     * Return the preferred size for the SudokuBoard game.
     * @return A Dimension representing the target preferred game size.
     */
    @Override
    public Dimension getPreferredSize() {
        // 60-pixel cells give 540 x 540 plus insets.
        return computeSize(60);
    }

    /**
     * Indicate this component is opaque; e.g. anything outside of the puzzle
     * border should be filled with the background color.
     * @return whether we're opaque or not
     */
    @Override
    public boolean isOpaque() {
        return true;
    }

    /**
     * Regenerate the display fonts, for example when rescaling.
     */
    protected void rebuildFonts() {
        // The grid must be rebuilt first: fontFor() and getFontMetrics() use the new
        // offscreenGraphics sized to the current boardSize.
        renderGrid();
        // update the font to match the size
        this.valueFont = new Font(Font.SANS_SERIF, Font.BOLD, (int) (this.cellSize * 0.8f));
        this.candidateFont = fontFor(this.offscreenGraphics, this.cellSize, this.edgeGap);
        this.valueMetrics  = this.offscreenGraphics.getFontMetrics(this.valueFont);
        this.candidateMetrics = this.offscreenGraphics.getFontMetrics(this.candidateFont);
        this.valueAscent = valueMetrics.getAscent();
        this.candidateAscent = candidateMetrics.getAscent();
    } // end rebuildFonts()

    /**
     * Render the board grid layout into a new offscreen buffer of the current
     * board size, releasing the previous buffer.
     */
    protected void renderGrid() {
        if (offscreenGraphics != null) offscreenGraphics.dispose();
        if (offscreenImage != null) offscreenImage.flush();

        // Only valid once the component is displayable, since createImage returns null otherwise.
        offscreenImage = (BufferedImage) createImage(boardSize, boardSize);
        offscreenGraphics = offscreenImage.createGraphics();
        offscreenGraphics.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);

        // clear the offscreen image with the background color
        offscreenGraphics.setColor(cBackground);
        offscreenGraphics.fillRect(0, 0, boardSize, boardSize);

        offscreenGraphics.setColor(cBorder);
        // Lines 3, 6 and 9 use the thick stroke to mark the 3x3 boxes. Line 9 sits on the outer
        // edge, which the border rectangle draws over.
        for (int x = 1; x <= 9; x++) {
            offscreenGraphics.setStroke(x % 3 == 0 ? thickStroke : thinStroke);
            offscreenGraphics.draw(new Line2D.Float(x * cellSize, 0, x * cellSize, boardSize - 1));
            offscreenGraphics.draw(new Line2D.Float(0, x * cellSize, boardSize - 1, x * cellSize));
        }
        offscreenGraphics.setStroke(borderStroke);
        // A BasicStroke is centred on the path, so part of the 5-pixel border falls outside the
        // image and is clipped.
        offscreenGraphics.draw(new Rectangle2D.Float(0, 0, boardSize - 1, boardSize - 1));
    } // end renderGrid()

    /**
     * Overridden to render the board at the center of the panel.
     * @param g The graphics to paint with.
     */
    @Override
    protected void paintComponent(Graphics g) {
        // Painting works on a copy of g so colour and stroke changes do not leak to the caller.
        Graphics2D g2d = (Graphics2D) g.create();
        int rWidth, rHeight;
        Insets insets = getInsets();
        rWidth = getWidth() - insets.right - insets.left;
        rHeight = getHeight() - insets.bottom - insets.top;
        int min = Math.min(rWidth, rHeight);

        // nothing to paint without room
        if (min <= 0) {
            g2d.dispose();
            return;
        }
        // compute the new size items
        this.cellSize = min / 9;
        int newSize = 9 * this.cellSize;

        this.gridX = insets.left + (rWidth - newSize) / 2;
        this.gridY = insets.top + (rHeight - newSize) / 2;

        // adjust fonts if scale has changed
        if (newSize != this.boardSize) {
            this.boardSize = newSize;
            rebuildFonts();
        }

        g2d.setColor(getBackground());
        g2d.fillRect(0, 0, getWidth(), getHeight());

        // A fresh image per paint keeps offscreenImage holding only the empty grid, so old values
        // and selections never accumulate in it.
        BufferedImage boardImage = (BufferedImage) createImage(newSize, newSize);

        // draw the basic grid in the offscreen buffer, then enhance
        Graphics2D boardGraphics = boardImage.createGraphics();
        boardGraphics.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
        boardGraphics.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        boardGraphics.drawImage(this.offscreenImage, 0, 0, this);
        Rectangle2D bounds = null;
        // i is the row and j the column. cellRect() uses screen coordinates to test against the
        // clip, while drawing into boardImage uses board-local coordinates.
        for (int i = 1; i <= 9; i++) {
            Rectangle bounds2  = cellRect(i, 1).union(cellRect(i, 9));
            if (!bounds2.intersection(g.getClipBounds()).isEmpty()) {
                // look at row.
                for (int j = 1; j <= 9; j++) {
                    if (!cellRect(i, j).intersection(g.getClipBounds()).isEmpty()) {
                        Integer val = board.getValue(i, j);
                        Integer[] cellCandidates = board.getCandidates(i, j);
                        // paint the candidate values first, the highlighted ones in their own color
                        if (val == null && cellCandidates != null && cellCandidates.length > 0) {
                            boardGraphics.setFont(candidateFont);
                            int x = edgeGap + (j - 1) * cellSize;
                            int y = edgeGap + candidateAscent;
                            for (Integer c : cellCandidates) {
                                boardGraphics.setColor(highlightedCandidates.contains(c) ? cHighlightedCandidate : cCandidate);
                                boardGraphics.drawString(c.toString(), x, (i - 1) * cellSize + y);
                                x += candidateMetrics.stringWidth(c.toString());
                            }
                        }
                        // Fixed values use cFixed. User values use cChoosing while a choice is
                        // pending, otherwise cUser.
                        if (val != null) {
                            Color cPaint = board.isFixed(i, j) ? cFixed
                                    : (choosing ? cChoosing : cUser);
                            boardGraphics.setColor(cPaint);
                            boardGraphics.setFont(valueFont);
                            String sVal = val.toString();
                            // Centres the digit horizontally; e.g. cellSize 60 and a 26-pixel
                            // glyph give xFill 17.
                            int xFill = (cellSize - valueMetrics.stringWidth(sVal)) / 2;
                            // position baseline; assumes cellsize - ascent >= 0
                            int yFill = valueAscent + (cellSize - valueAscent) / 2;
                            // draw value using position/cellsize
                            boardGraphics.drawString(sVal,
                                         xFill + (j - 1) * cellSize,
                                         yFill + (i - 1) * cellSize);
                        }
                    }
                }
            }
        }
        // draw selection if there is one and we aren't disabled
        if (isEnabled()) {
            if (selectedCell != null) {
                // With cSelectedNoFocus null, the selection is hidden whenever the view lacks
                // focus.
                if (hasFocus() || cSelectedNoFocus != null) {
                    boardGraphics.setColor(hasFocus() ? cSelected : cSelectedNoFocus);
                    boardGraphics.setStroke(thickStroke);
                    int xCell = selectedCell.getCol() - 1;
                    int yCell = selectedCell.getRow() - 1;
                    Rectangle2D.Float oBounds = new Rectangle2D.Float(xCell * cellSize, yCell * cellSize, cellSize, cellSize);
                    // The 3-pixel stroke is inset 2 pixels and clipped to the outer cell so it
                    // never bleeds into neighbouring cells.
                    Rectangle2D.Float iBounds = new Rectangle2D.Float(xCell * cellSize + 2, yCell * cellSize + 2, cellSize - 4, cellSize - 4);
                    boardGraphics.setClip(oBounds);
                    boardGraphics.draw(iBounds);
                    boardGraphics.setClip(null);
                }
            }
        } // end if(enabled)
        // The board is drawn at gridX/gridY so it sits centred within the insets.
        g2d.drawImage(boardImage, gridX, gridY, this);
        boardGraphics.dispose();
        boardImage.flush();
        g2d.dispose();
    } // end paintComponent(Graphics)

    /**
     * Retrieve the font to use for the candidate rendering: a plain sans-serif
     * font, shrunk until all nine digits fit within the cell.
     * @param g The graphics context we're displaying within
     * @param cellSize The size of a cell in pixels
     * @param border The margin on each side of the cell in pixels
     * @return The font to use.
     */
    protected Font fontFor(Graphics g, int cellSize, int border) {
        // size candidate font so nine values fit inside the cell borders
        int maxWidth = cellSize - (2 * border);
        // Starts at a quarter of the cell and shrinks one point at a time until all nine digits
        // fit. E.g. cellSize 60 and border 3 allow 54 pixels, starting from 15 points.
        Font cFont = new Font(Font.SANS_SERIF, Font.PLAIN, cellSize / 4);
        FontMetrics cMetrics = g.getFontMetrics(cFont);
        while (cMetrics.stringWidth("123456789") > maxWidth) {
            cFont = cFont.deriveFont(Font.PLAIN, cFont.getSize() - 1);
            cMetrics = g.getFontMetrics(cFont);
        }
        return cFont;
    } // end fontFor(Graphics, int, int)

    /**
     * Overriden to remove the selection mark from being drawn on the board.
     * @param g The graphics context to paint against.
     */
    @Override
    public void print(Graphics g) {
        // The selection is cleared only for the duration of printing, then restored.
        Position prevSelection = selectedCell;
        selectedCell = null;
        super.print(g);
        selectedCell = prevSelection;
    }

    /**
     * Toggle whether a specified candidate value is highlighted or not.
     * @param value The number to highlight.
     */
    public void toggleHighlight(int value) {
        // The int is boxed, so contains and remove work on the Integer element rather than an
        // index.
        if (highlightedCandidates.contains(value)) {
            highlightedCandidates.remove(value);
        } else {
            highlightedCandidates.add(value);
        }
    } // end toggleHighlight(int)

    /**
     * Toggles the specified cell candidate value on or off.
     * @param row (1-based) row of the cell
     * @param col (1-based) column of the cell
     * @param value the candidate value to be toggled [1 to 9]
     */
    public void toggleCandidate(int row, int col, int value) {
        // All three arguments must be 1 to 9.
        if (row < 1 || row > 9 || col < 1 || col > 9 || value < 1 || value > 9) {
            throw new IllegalArgumentException();
        } else if (board.isFixed(row, col)) {
            throw new RuntimeException("Value at specified position is fixed");
}
        SortedSet candidates = board.getCandidateSet(row, col);

        if (candidates.contains(value)) {
            candidates.remove(value);
        } else {
            candidates.add(value);
        }
        // toArray on a SortedSet follows its ordering, so candidates are written back in ascending
        // order.
        Integer[] values = (Integer[]) candidates.toArray(new Integer[0]);
        board.setCandidates(row, col, values);
    } // end toggleCandidate(int, int, int)

    /**
     * Toggles the specified cell candidate value on or off
     * @param position the cell
     * @param candidate the candidate value to be toggled [1 to 9]
     */
    public void toggleCandidate(Position position, int candidate) {
        // Row first, then column, matching toggleCandidate(int, int, int).
        toggleCandidate(position.getRow(), position.getCol(), candidate);
    }

    /**
     * Given pixel co-ordinate (x, y), return a square position at those co-ordinates.
     * @param x the x (horizontal) position (0 <= x <= maxWidth)
     * @param y the y (vertical) position (0 <= y <= maxHeight)
     * @return the position, or null if outside the board
     */
    public Position cellAt(int x, int y) {
        Position selection = null;
        // Bounds are strict, so a pixel exactly on the left or top board edge returns null.
        if (x > gridX && x < gridX + boardSize) {
            if (y > gridY && y < gridY + boardSize) {
                // deduce location from pixels
                int yPos = 1 + (y - gridY) / cellSize;
                int xPos = 1 + (x - gridX) / cellSize;
                selection = new Position(yPos, xPos);
            }
        }
        return selection;
    }

    /**
     * Retrieve the on-screen bounds for the specified cell.
     * @param row the cell row (1 to 9)
     * @param col the cell column (1 to 9)
     * @return the drawing bounds
     */
    protected Rectangle cellRect(int row, int col) {
        assert row >= 1 && row <= 9 && col >= 1 && col <= 9;
        // Example: gridX 10, cellSize 60 and col 3 give x 130.
        int x = gridX + cellSize * (col - 1);
        int y = gridY + cellSize * (row - 1);
        return new Rectangle(x, y, cellSize, cellSize);
    }

    /**
     * Retrieve the on-screen bounds for the specified cell.
     * @param position the cell position
     * @return the drawing bounds
     */
    protected Rectangle cellRect(Position position) {
        // Fails fast on null instead of inside the row/column lookup.
        if (position == null) throw new NullPointerException();
        return cellRect(position.getRow(), position.getCol());
    }

    /**
     * Returns the current selection in the board.
     * @return The square selected in the board.
     */
    public Position getSelection() {
        return this.selectedCell;
    }

    /**
     * Returns the board as it was before the last move.
     * @return The board before the last move
     */
    public SudokuBoard getLastMove() {
        return this.lastMove;
    }

} // end BoardView class
