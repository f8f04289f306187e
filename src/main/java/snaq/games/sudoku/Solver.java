package snaq.games.sudoku;

import java.awt.EventQueue;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Thread that finds the solution of a board: first by the logical steps of a {@link Deducer},
 * then, where those leave the board unsolved, by the backtracking of a {@link SolverTask}. Both
 * work on a copy, so nothing reaches the board until the solution is accepted on the event thread.
 * Listeners are told of each stage on the event thread.
 */
public class Solver extends Thread {
    /** Kinds of notification, delivered by {@link SolverNotifier}. */
    static final int START = 0, SOLVED = 1, NO_SOLUTION = 2, FINISH = 3, TERMINATED = 4;

    /** The board to solve */
    private SudokuBoard board;
    /** The copy that the deducer and the backtracking fill */
    private SudokuBoard work;
    private Deducer deducer;
    private SolverTask task;
    private List listeners = new CopyOnWriteArrayList();
    /** Cells found, the deduced ones first, in the order they were found */
    private List hints = new ArrayList();
    private volatile boolean cancelled = false;
    private volatile boolean terminated = false;
    /** Set on the event thread once onFinish has gone out. */
    private boolean finished = false;
    /** Set on the event thread once the listeners have been told of terminate(). */
    private boolean toldTerminated = false;

    /**
     * Create a solver for the board; the copy it works on is taken here, on the caller's thread.
     * @param board The board to solve.
     */
    public Solver(SudokuBoard board) {
        super();
        this.board = board;
        this.work = new SudokuBoard(board);
        this.deducer = new Deducer(work);
        this.task = new SolverTask(work);
    }

    public void addListener(GridListener listener) {
        listeners.add(listener);
    }

    public void removeListener(GridListener listener) {
        listeners.remove(listener);
    }

    /**
     * Ask the solver to stop; it then reports no result, only onFinish. The deducer and the
     * backtracking return soon after.
     */
    public void cancel() {
        cancelled = true;
        deducer.cancel();
        task.cancel();
    }

    /**
     * Stop the solver for good: nothing it finds reaches the board or a listener, and the
     * listeners are told at once that the board could not be solved, then get onFinish.
     */
    public void terminate() {
        terminated = true;
        cancel();
        EventQueue.invokeLater(new SolverNotifier(this, TERMINATED));
        EventQueue.invokeLater(new SolverNotifier(this, FINISH));
    }

    /**
     * Return the cells found, the one a player would find next first.
     * @return an unmodifiable List of CellValue objects
     */
    public List getHints() {
        return Collections.unmodifiableList(hints);
    }

    @Override
    public void run() {
        EventQueue.invokeLater(new SolverNotifier(this, START));
        deducer.run();
        hints.addAll(deducer.getMoves());
        // A contradiction found by the deducer means there is no solution.
        if (!deducer.isFailed() && !deducer.isSolved() && !cancelled) {
            task.run();
            hints.addAll(task.getFilledCells());
        }
        if (!cancelled) {
            // The backtracking keeps any clash already on the board, so only a valid board counts.
            EventQueue.invokeLater(new SolverNotifier(this, work.isValid() ? SOLVED : NO_SOLUTION));
        }
        EventQueue.invokeLater(new SolverNotifier(this, FINISH));
    }

    /**
     * Deliver one notification to the listeners; runs on the event thread. A solution is first
     * written into the empty cells of the board.
     */
    void notifyListeners(int kind) {
        // After terminate(), a finish that the run queued before the TERMINATED notice waits for
        // the one that terminate() queues behind it.
        if (finished || (terminated && kind != TERMINATED && (kind != FINISH || !toldTerminated))) {
            return;
        }
        if (kind == FINISH) {
            finished = true;
        } else if (kind == TERMINATED) {
            toldTerminated = true;
        } else if (kind == SOLVED) {
            for (Iterator it = hints.iterator(); it.hasNext();) {
                CellValue cell = (CellValue) it.next();
                if (board.getValue(cell.getLocation()) == null) {
                    board.setValue(cell.getLocation(), cell.getDigit());
                }
            }
        }
        SolverEvent evt = new SolverEvent(this);
        for (Iterator it = listeners.iterator(); it.hasNext();) {
            GridListener listener = (GridListener) it.next();
            switch (kind) {
                case START:
                    listener.onStart(evt);
                    break;
                case SOLVED:
                    listener.onSolved(evt);
                    break;
                case NO_SOLUTION:
                case TERMINATED:
                    listener.onFailed(evt);
                    break;
                default:
                    listener.onFinish(evt);
            }
        }
    }

} // end Solver class
