/*
 * Drives the window's file, text input, print, About and close actions through GuiSupport. The
 * tests queue the reply to each prompt with GuiSupport.answer before the action that asks, and
 * read the texts the program has shown from GuiSupport.messages. PlayTest.windowWith gives a
 * window that already holds a puzzle, and GuiSupport.newWindow gives one with a blank board.
 */
package snaq.games.sudoku;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.EventQueue;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.concurrent.Callable;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Open, Save, text input, printing, About, closing a window and quitting. */
class FileTest {
    @TempDir
    Path dir;

    /**
     * Finds the showing label with this text and returns the text field it is the label for.
     */
    static JTextField field(SudokuWindow w, String label) {
        return (JTextField) ((JLabel) GuiSupport.findShowing(w, JLabel.class, label)).getLabelFor();
    }

    /**
     * Joins the Rating, Source and Description fields with '#', the same order that the text input
     * reads after the layout.
     */
    static String info(final SudokuWindow w) throws Exception {
        return GuiSupport.onEdt(new Callable<String>() {
            public String call() {
                return field(w, "Rating:").getText() + "#" + field(w, "Source:").getText() + "#" + field(w, "Description:").getText();
            }
        });
    }

    @Test
    void saveAsWritesGameThatOpenReadsBack() throws Exception {
        // The menu disables Save As for a blank board; its handler refuses one too.
        final SudokuWindow blank = GuiSupport.newWindow();
        // The message count is taken first, so the refusal can be found at the next index.
        int before = GuiSupport.messages.size();
        GuiSupport.onEdt(new Callable<Object>() {
            public Object call() {
                assertFalse(blank.hostApp.getResourceAction("saveAs").isEnabled());
                blank.actionPerformed_saveAs(null);
                return null;
            }
        });
        assertEquals("A blank board cannot be saved.", GuiSupport.messages.get(before));

        final SudokuWindow w = PlayTest.windowWith(PlayTest.PUZZLE);
        GuiSupport.onEdt(new Callable<Object>() {
            public Object call() {
                w.setSourceText("Classic");
                w.setRatingText("Easy");
                field(w, "Description:").setText("Morning puzzle");
                return null;
            }
        });
        // The name is given without an extension; the save adds ".jsb", which is the file checked
        // next.
        GuiSupport.answer(dir.resolve("morning").toFile());
        GuiSupport.click(w, "saveAs");
        File file = dir.resolve("morning.jsb").toFile();
        assertTrue(file.isFile());
        assertEquals("morning.jsb - Sudoku", w.getTitle());

        // A second Save As to the existing file is answered No at the replace prompt, and the
        // unchanged length shows nothing was written.
        long size = file.length();
        GuiSupport.answer(file);
        GuiSupport.answer(Integer.valueOf(JOptionPane.NO_OPTION));
        GuiSupport.click(w, "saveAs");
        assertEquals("morning.jsb already exists. Replace it?", GuiSupport.messages.get(GuiSupport.messages.size() - 1));
        assertEquals(size, file.length());

        // A fresh window reads the file back: the layout, the fixed givens, the three info fields
        // and the title must all match what was saved.
        SudokuWindow opened = GuiSupport.newWindow();
        GuiSupport.answer(file);
        GuiSupport.click(opened, "open");
        assertEquals(PlayTest.PUZZLE, SolverTest.layout(opened));
        assertTrue(opened.gameComp.getBoard().isFixed(1, 1));
        assertEquals("Easy#Classic#Morning puzzle", info(opened));
        assertEquals("morning.jsb - Sudoku", opened.getTitle());
    }

    @Test
    void openRefusesFilesThatAreNotGames() throws Exception {
        // The first file holds a board followed by an object that is not a String; the second is
        // plain text, not an object stream at all.
        File refused = dir.resolve("refused.jsb").toFile();
        ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(refused));
        out.writeObject(new SudokuBoard(PlayTest.PUZZLE));
        out.writeObject(new File("not a string"));
        out.close();
        File text = dir.resolve("text.jsb").toFile();
        Files.write(text.toPath(), "hello".getBytes("UTF-8"));

        SudokuWindow w = GuiSupport.newWindow();
        String title = w.getTitle();
        int before = GuiSupport.messages.size();
        GuiSupport.answer(refused);
        GuiSupport.click(w, "open");
        GuiSupport.answer(text);
        GuiSupport.click(w, "open");
        assertEquals("The game could not be read from refused.jsb.", GuiSupport.messages.get(before));
        assertEquals("The game could not be read from text.jsb.", GuiSupport.messages.get(before + 1));
        // Both opens fail, so the board stays blank and the title keeps its earlier text.
        assertTrue(w.gameComp.getBoard().isBlank());
        assertEquals(title, w.getTitle());
    }

    @Test
    void inputReadsEachTextLayoutAndRefusesOthers() throws Exception {
        // The expected layout has 5 in the first cell, 9 in the last cell, and a dot for every
        // empty cell.
        String expected = "5...............................................................................9";
        // The accepted layouts are: row-column-digit triples with extra spaces, 81 characters,
        // nine comma-separated rows, single-spaced triples, and zero-based triples such as 005 and
        // 889, which name the same two cells.
        String[] texts = {
            "  115  999#Easy#Book#One",
            "5...............................................................................9#Easy#Book#One",
            "5........,.........,.........,.........,.........,.........,.........,.........,........9#Easy#Book#One",
            "115 999#Easy#Book#One",
            "005 889#Easy#Book#One",
        };
        SudokuWindow w = GuiSupport.newWindow();
        for (String text : texts) {
            GuiSupport.answer(text);
            GuiSupport.click(w, "input");
            assertEquals(expected, SolverTest.layout(w), text);
            assertTrue(w.gameComp.getBoard().isFixed(9, 9), text);
            assertEquals("Easy#Book#One", info(w), text);
        }
        int before = GuiSupport.messages.size();
        GuiSupport.answer("12345#Easy#Book#One");
        GuiSupport.click(w, "input");
        assertEquals("The text is not a puzzle layout that can be read.", GuiSupport.messages.get(before + 1));
        // A refused text leaves the layout from the last good input in place.
        assertEquals(expected, SolverTest.layout(w));
    }

    @Test
    void printDrawsBoardAndInfoLinesOnOnePage() throws Exception {
        final SudokuWindow w = PlayTest.windowWith(PlayTest.PUZZLE);
        GuiSupport.onEdt(new Callable<Object>() {
            public Object call() {
                PageFormat pf = new PageFormat();
                BufferedImage withInfo = new BufferedImage(612, 792, BufferedImage.TYPE_INT_RGB);
                BufferedImage without = new BufferedImage(612, 792, BufferedImage.TYPE_INT_RGB);
                w.setSourceText("Classic");
                // The whole board and its info lines fit on one page, so page index 1 does not
                // exist.
                assertEquals(Printable.PAGE_EXISTS, w.print(withInfo.createGraphics(), pf, 0));
                assertEquals(Printable.NO_SUCH_PAGE, w.print(withInfo.createGraphics(), pf, 1));
                w.setSourceText("");
                w.print(without.createGraphics(), pf, 0);
                int[] a = withInfo.getRGB(0, 0, 612, 792, null, 0, 612);
                int[] b = without.getRGB(0, 0, 612, 792, null, 0, 612);
                // The only difference between the two renderings is the source text, so the images
                // can differ only if the info line is printed.
                assertFalse(Arrays.equals(a, b));
                // Both show the board: its givens are printed in black.
                int dark = 0;
                // Only the low 24 bits are compared, so a pixel counts as dark when it is pure
                // black whatever its alpha byte holds.
                for (int i = 0; i < b.length; i++) if ((b[i] & 0xffffff) == 0) dark++;
                assertTrue(dark > 1000);
                return null;
            }
        });
    }

    @Test
    void aboutShowsFiguresAndItsButtonsWork() throws Exception {
        final SudokuWindow w = GuiSupport.newWindow();
        // In round one the Website button is tried and then Escape closes the dialog; in round two
        // the Close button closes it. This shows the dialog opens again after it has been closed
        // once.
        for (int round = 0; round < 2; round++) {
            GuiSupport.activate(w);
            EventQueue.invokeLater(new Runnable() {
                public void run() { w.hostApp.findMenuItemByName(w.getJMenuBar(), "about").doClick(0); }
            });
            GuiSupport.waitFor(new Callable<Boolean>() {
                public Boolean call() { return GuiSupport.findShowing(AboutDialog.class, null) != null; }
            });
            final AboutDialog about = GuiSupport.onEdt(new Callable<AboutDialog>() {
                public AboutDialog call() { return (AboutDialog) GuiSupport.findShowing(AboutDialog.class, null); }
            });
            assertTrue(GuiSupport.findShowing(about, JLabel.class, "Version 2.0") != null);
            if (round == 0) {
                int before = GuiSupport.messages.size();
                EventQueue.invokeLater(new Runnable() {
                    public void run() { about.bWebsite.doClick(0); }
                });
                GuiSupport.waitFor(new Callable<Boolean>() {
                    public Boolean call() { return GuiSupport.messages.size() > before; }
                });
                // The website action shows a message that contains the site address.
                assertTrue(GuiSupport.messages.get(before).contains("http://www.puzzles.example/"));
                GuiSupport.onEdt(new Callable<Object>() {
                    public Object call() {
                        // Escape is sent to the button, but it is handled by the root pane's
                        // keyboard action, which fires whenever the dialog's window has focus.
                        about.bClose.dispatchEvent(new KeyEvent(about.bClose, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_ESCAPE, KeyEvent.CHAR_UNDEFINED));
                        return null;
                    }
                });
            } else {
                EventQueue.invokeLater(new Runnable() {
                    public void run() { about.bClose.doClick(0); }
                });
            }
            GuiSupport.waitFor(new Callable<Boolean>() {
                public Boolean call() { return !about.isShowing(); }
            });
        }
    }

    @Test
    void closingChangedGameAsksToSaveFirst() throws Exception {
        final SudokuWindow w = PlayTest.windowWith(PlayTest.PUZZLE);
        final GameAppHost host = GuiSupport.host();
        // Cancel at the save prompt must leave the window open and still listed among the host's
        // documents.
        GuiSupport.answer(Integer.valueOf(JOptionPane.CANCEL_OPTION));
        GuiSupport.click(w, "close");
        GuiSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() { return GuiSupport.findShowing(JOptionPane.class, null) == null && GuiSupport.messages.contains("This game has not been saved. Save it before closing?"); }
        });
        assertTrue(GuiSupport.onEdt(new Callable<Boolean>() {
            public Boolean call() { return host.getDocuments().contains(w) && w.isShowing(); }
        }));
        // Cancel at Quit's first save prompt keeps the program running; without it the JVM exits.
        int before = GuiSupport.messages.size();
        GuiSupport.answer(Integer.valueOf(JOptionPane.CANCEL_OPTION));
        // Only one message is added, so Quit stops at the first prompt rather than going on to ask
        // about other windows.
        GuiSupport.click(w, "quit");
        assertEquals(before + 1, GuiSupport.messages.size());
        // Yes, then a cancelled save dialog, keeps the window open too.
        GuiSupport.answer(Integer.valueOf(JOptionPane.YES_OPTION));
        assertTrue(GuiSupport.onEdt(new Callable<Boolean>() {
            public Boolean call() {
                // The closing event is dispatched on the event thread and handled synchronously,
                // so the window's state can be checked straight afterwards.
                w.dispatchEvent(new WindowEvent(w, WindowEvent.WINDOW_CLOSING));
                return host.getDocuments().contains(w) && w.isShowing();
            }
        }));
        // No discards the changes, so the window leaves the host's documents and is disposed.
        GuiSupport.answer(Integer.valueOf(JOptionPane.NO_OPTION));
        GuiSupport.click(w, "close");
        GuiSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() { return !host.getDocuments().contains(w) && !w.isDisplayable(); }
        });
    }
}
