/*
 * Checks the puzzles of BoardGenerator: randomized generators must produce puzzles with exactly
 * one solution, counted by brute force without the generator's deducer, with fewer than 40 givens,
 * and covering all four Difficulty levels; two unrandomized generators must produce the same
 * puzzle.
 */
package snaq.games.sudoku;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.EnumSet;
import java.util.Set;

import org.junit.jupiter.api.Test;

/** The puzzles that the generator thread queues. */
class BoardGeneratorTest {

    /** Counts the solutions of the grid, stopping at two. */
    static int countSolutions(int[] g, int from) {
        // Skips the filled cells from the given index; passing the last cell means the grid is
        // complete, so it counts as one solution.
        int cell = from;
        while (cell < 81 && g[cell] != 0) cell++;
        if (cell == 81) return 1;
        int count = 0;
        // Stopping once the count reaches two is enough to tell a unique puzzle from one with
        // several solutions.
        for (int d = 1; d <= 9 && count < 2; d++) {
            boolean free = true;
            for (int i = 0; i < 81 && free; i++) {
                // The cells are row-major, so i / 9 is the row and i % 9 the column; i / 27 is the
                // band of three rows and i % 9 / 3 the stack of three columns. For example, cells
                // 30 and 40 both have band 1 and stack 1, so they share a box.
                boolean peer = i / 9 == cell / 9 || i % 9 == cell % 9
                    || (i / 27 == cell / 27 && i % 9 / 3 == cell % 9 / 3);
                free = !(peer && g[i] == d);
            }
            if (free) {
                g[cell] = d;
                count += countSolutions(g, cell + 1);
                g[cell] = 0;
            }
        }
        return count;
    }

    @Test
    void puzzlesOfEveryLevelHaveOneSolution() {
        Set<Difficulty> levels = EnumSet.noneOf(Difficulty.class);
        // The generator draws its target number of givens at random, so up to 200 puzzles are made
        // until every level has appeared.
        for (int n = 0; n < 200 && levels.size() < 4; n++) {
            BoardGenerator generator = new BoardGenerator();
            generator.setRandomized(true);
            assertTrue(generator.generate());
            generator.reduce();
            int[] values = generator.getValues();
            int givens = 0;
            for (int v : values) if (v != 0) givens++;
            Difficulty level = generator.getDifficulty();
            levels.add(level);
            // The count runs on a copy, so the values used for the message stay as the generator
            // gave them.
            assertEquals(1, countSolutions(values.clone(), 0), level + " with " + givens + " givens");
            assertTrue(givens < 40);
        }
        assertEquals(EnumSet.allOf(Difficulty.class), levels);
    }

    @Test
    void unrandomizedGeneratorRepeatsItsPuzzle() {
        // With randomization off, each generator starts from the same fixed seed, so both runs
        // follow the same random choices.
        int[][] puzzles = new int[2][];
        for (int i = 0; i < 2; i++) {
            BoardGenerator generator = new BoardGenerator();
            generator.setRandomized(false);
            generator.generate();
            generator.reduce();
            puzzles[i] = generator.getValues();
        }
        assertArrayEquals(puzzles[0], puzzles[1]);
    }
}
