package snaq.games.sudoku;

import java.awt.FileDialog;

import javax.swing.Action;
import javax.swing.JFileChooser;

import snaq.app.ExtensionFileFilter;
import snaq.filter.ExtensionFilter;
import snaq.platform.PlatformResources;

/**
 * Creates the file dialogs of a window on the AWT event thread: the native dialogs on Mac OS,
 * file choosers elsewhere. Open and Save stay disabled until this has run.
 */
final class FileDialogInitializer implements Runnable {
    /** The thread that scheduled this initialization */
    final StartupThread thread;

    FileDialogInitializer(StartupThread thread) {
        this.thread = thread;
    }

    @Override
    public void run() {
        SudokuWindow w = thread.owner;
        if (SudokuWindow.isPlatformMacOS()) {
            w.filenameFilter = new ExtensionFilter("jsb", false);
            w.openDialog = new FileDialog(w, (String) w.hostApp.getResourceAction("open").getValue(Action.NAME), FileDialog.LOAD);
            w.openDialog.setFilenameFilter(w.filenameFilter);
            w.saveDialog = new FileDialog(w, (String) w.hostApp.getResourceAction("saveAs").getValue(Action.NAME), FileDialog.SAVE);
            w.saveDialog.setFilenameFilter(w.filenameFilter);
        } else {
            w.fileFilter = new ExtensionFileFilter(".jsb", false, PlatformResources.getPlatformResourceString(w.bundle, "file.filter.description"));
            w.openChooser = new JFileChooser();
            w.openChooser.setFileFilter(w.fileFilter);
            w.saveChooser = new JFileChooser();
            w.saveChooser.setFileFilter(w.fileFilter);
        }
        w.updateMenuState();
    }
}
