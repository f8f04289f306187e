package snaq.games.sudoku;

import java.util.List;

/**
 * Application thread to generate new Sudoku board layouts in the background
 * to cache them for later use.
 */
final class GameGeneratorThread extends Thread {
    /**
     * Parent host reference
     */
    final GameAppHost host;

    /**
     * List of previously generated games.
     */
    private List games;

    /**
     * Create a new background thread to generate Sudoku layouts
     * @param host The hosting parent
     * @param games The lists of generated games, one per difficulty level
     */
    GameGeneratorThread(GameAppHost host, List games) {
        super();
        this.host = host;
        // Priority 4 is just below Thread.NORM_PRIORITY (5), so generation yields to the interface
        // threads.
        setPriority(4);
        this.games = games;
    } // end ctor(GameAppHost, List)

    /**
     * The cache counts as full once every queue of host.puzzleQueues holds at least two boards.
     */
    private boolean hasEnoughGames() {
        boolean cacheFull = true;
        for (int i = 0; i < host.puzzleQueues.size(); i++) {
            List<SudokuBoard> puzzleQueue = host.puzzleQueues.get(i);
            // Each queue is read under its own lock because run() appends to it under that same
            // lock.
            synchronized (puzzleQueue) {
                if (puzzleQueue.size() < 2) {
                    cacheFull = false;
                }
            }
        }
        return cacheFull;
    }

    /**
     * Start generating games.
     */
    @Override
    public void run() {
        // Boards keep coming for whatever difficulty the generator produces, so a queue that
        // already has two boards can still grow.
        while (!hasEnoughGames()) {
            BoardGenerator generator = new BoardGenerator();
            generator.setRandomized(true);
            // A failed generation is logged and retried. Nothing is queued.
            if (!generator.generate()) {
                GameAppHost.logger.warn("An problem was encountered generating a new game");
                continue;
            }
            generator.reduce();
            Difficulty diff = generator.getDifficulty();

            StringBuilder sb = new StringBuilder();
            int[] values = generator.getValues();
            // Empty cells (0) become a space, so each cell maps to exactly one character of the
            // layout string.
            for (int c = 0; c < values.length; c++) {
                sb.append(values[c] == 0 ? " " : Integer.toString(values[c]));
            }
            SudokuBoard board = new SudokuBoard(sb.toString());
            board.fixGivens();
            // The queue is chosen by Difficulty ordinal, so puzzleQueues must be ordered like
            // Difficulty.values().
            List<SudokuBoard> puzzleQueue = host.puzzleQueues.get(diff.ordinal());
            synchronized (puzzleQueue) {
                puzzleQueue.add(board);
                // The add and the notifyAll happen under one lock, so a thread waiting on this
                // queue wakes to find the board present.
                puzzleQueue.notifyAll();
                switch (diff) {
                    case SIMPLE:
                        host.postEvent("newGameSimple");
                        break;
                    case EASY:
                        host.postEvent("newGameEasy");
                        break;
                    case INTERMEDIATE:
                        host.postEvent("newGameMedium");
                        break;
                    case EXPERT:
                        host.postEvent("newGameExpert");
                        break;
                }
            }
            GameAppHost.logger.trace(String.format("Added new %s game", generator.getDifficulty()));
        }
        // The games list must hold at least one list per Difficulty value.
        for (int i = 0; i < Difficulty.values().length; i++) {
            GameAppHost.logger.debug(String.format("Storing %d games of %s level", ((List) games.get(i)).size(), Difficulty.values()[i]));
        }
        // Once the cache is full, every level plus the random choice is signalled one more time.
        host.postEvent("newGameSimple");
        host.postEvent("newGameEasy");
        host.postEvent("newGameMedium");
        host.postEvent("newGameExpert");
        host.postEvent("newGameRandom");
    } // end run()

} // end GameGeneratorThread class
