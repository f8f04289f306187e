package snaq.games.sudoku;

import java.util.EventObject;

/**
 * Represents an event raised by a board view, carrying the event type and
 * optionally the board location concerned.
 * @see CellEventListener
 */
public class BoardEvent extends EventObject {
    static final long serialVersionUID = 5279393300302975411L;

    /** The event type */
    private BoardEventType type;
    /** The board location signalled in the context of this event */
    private Position location;

    /**
     * Instantiate a new cell event object.
     * @param boardView The board being altered.
     * @param type The type of event.
     */
    public BoardEvent(final BoardView boardView, BoardEventType type) {
        // EventObject rejects a null source with IllegalArgumentException.
        super(boardView);
        this.type = type;
    }

    /**
     * Instantiate a new cell event object.
     * @param boardView The board being altered.
     * @param type The type of cell change that occurred.
     * @param loc The position where the cell change occurred.
     */
    public BoardEvent(BoardView boardView, BoardEventType type, Position loc) {
        this(boardView, type);
        // The location stays null for events created without one, such as a cleared selection.
        this.location = loc;
    }

    /**
     * Returns the cause of the event.
     * @return The object that caused the event.
     */
    public BoardView getBoardComponent() {
        // The cast always holds because both constructors take a BoardView as the source.
        return (BoardView) super.getSource();
    }

    /**
     * Return a String representation of this object: the class name, the
     * event type and the location.
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        // Example: snaq.games.sudoku.BoardEvent[type=SQUARE_CLICKED,loc=null].
        builder.append(getClass().getName()).append("[type=").append(type);
        builder.append(",loc=").append(location).append(']');
        return builder.toString();
    }

} // end BoardEvent class
