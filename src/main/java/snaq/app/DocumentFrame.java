package snaq.app;

import java.awt.EventQueue;
import java.awt.Toolkit;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.io.File;
import java.text.MessageFormat;
import java.util.List;
import java.util.ResourceBundle;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JFrame;
import javax.swing.JMenu;

import snaq.platform.OperatingSystem;
import snaq.platform.ResourceBundleProvider;

/**
 * A document-oriented window class. This class embodies windows that
 * can be both document-titled and closed independently of the application.
 * @see #getDocumentMenu()
 */
public abstract class DocumentFrame extends JFrame implements ResourceBundleProvider {
	/**
	 * Copy-on-write lets a listener add or remove listeners while an event is being fired.
	 */
	private transient List listeners = new CopyOnWriteArrayList();
	private HostApplication hostApp;
	private File documentFile;
	private boolean addedToHost = false;
	private String documentTitle;
	private boolean documentChanged;
	/**
	 * Untitled documents are numbered from 1. This is package-visible so a new frame can read the
	 * numbers of the others.
	 */
	int untitledDocumentNumber;

	/**
	 * Constructs a document frame.
	 * @param hostApp the host application
	 */
	protected DocumentFrame(HostApplication hostApp) {
		this.hostApp = hostApp;
		// hostApp must be non-null here, since the numbering reads its document list.
		this.untitledDocumentNumber = nextUntitledNumber();
		// Deferred to the event thread so the title is built after the subclass constructor has
		// finished. Overridden format methods can then rely on the subclass fields.
		EventQueue.invokeLater(new DocumentRefresher(this)); // to ensure the title parts are set up ahead of time
	}

	private int nextUntitledNumber() {
		// Numbers continue after the highest untitled number still open, so gaps are not reused:
		// with untitled 1 and 3 open, the next is 4. With no untitled document open, the result is
		// 1.
		if (hostApp.getDocumentCount() == 0)
			return 1;
		int num = 0;
		for (java.util.Iterator it = hostApp.getDocuments().iterator(); it.hasNext(); ) {
			DocumentFrame doc = (DocumentFrame) it.next();
			if (doc.getDocumentFile() == null) { // untitled
				num = Math.max(num, doc.untitledDocumentNumber);
			}
		}
		return num + 1;
	}

	/**
	 * Called when a Closing event is generated on this component.
	 * Returning true will enable the host to remove the frame
	 * from its list of documents and dispose the window.
	 * @return true if the window should close, else false
	 */
	protected abstract boolean canClose();

	/**
	 * Simulates a close event by requesting the operation.
	 */
	protected void requestClose() {
		// The event is queued rather than dispatched, so closing happens later. It still goes
		// through canClose via the host's window listener.
		WindowEvent we = new WindowEvent(this, WindowEvent.WINDOW_CLOSING);
		Toolkit.getDefaultToolkit().getSystemEventQueue().postEvent(we);
	}

	/**
	 * Sets the visible property of the frame. If the frame has not yet been
	 * added to its host's document list, it is added, if it is not already in the list.
	 * @param b the visibility of the frame
	 */
	@Override
	public void setVisible(boolean b) {
		// The frame registers with its host on the first setVisible call, even setVisible(false).
		if (! addedToHost) {
			if (! hostApp.getDocuments().contains(this)) {
				hostApp.addDocumentFrame(this);
				addedToHost = true;
			}
		}
		super.setVisible(b);
	}

	/** Gets the document File attached to this document. */
	public File getDocumentFile() { return documentFile; }

	public ResourceBundle getBundle() {
		return hostApp.getBundle();
	}

	protected ResourceBundle getBaseBundle() {
		return hostApp.getBaseBundle();
	}

	protected String getTitleOverride() { return null; }

	/** Sets the document File attached to this document. */
	public void setDocumentFile(File doc) {
		documentFile = doc;
		updateTitle();
		// A macOS-only root pane property that ties the window to its file.
		if (isPlatformMacOS())
			getRootPane().putClientProperty("Window.documentFile", doc);
		fireDocumentEvent(DocumentEventType.FILE_CHANGED);
	}

	/**
	 * Updates the title of the frame. This should not be called except from HostApplication.
	 */
	final void updateTitle() {
		// A non-null title override replaces both the file name and the untitled formats.
		String docTitle = getTitleOverride();
		if (docTitle == null) {
			if (documentFile == null) {
				String[] ugts = getUntitledTitleFormats();
				if (ugts.length == 0)
					throw new RuntimeException("Method getUntitledTitleFormats() returns no format strings");
				String format;
				// Example with the formats "Untitled" and "Untitled {0}": a lone document numbered
				// 1 shows "Untitled". Once a second untitled document exists, or this one is
				// numbered above 1, "Untitled {0}" is used.
				if (ugts.length != 1 && (untitledDocumentNumber != 1 || hostApp.countUntitledDocuments() > 1))
					format = ugts[1];
				else
					format = ugts[0];
				docTitle = MessageFormat.format(format, Integer.toString(untitledDocumentNumber));
			} else
				docTitle = documentFile.getName();
		}
		this.documentTitle = docTitle;
		Object[] titleArgs = new Object[] {documentTitle};
		// The state-specific format marks a changed document; the Window menu keeps the plain
		// document title.
		String shownTitle;
		if (isDocumentChanged())
			shownTitle = MessageFormat.format(getModifiedFormat(), titleArgs);
		else
			shownTitle = MessageFormat.format(getUnmodifiedFormat(), titleArgs);
		// The title format receives {0}, the marked document title, and {1}, the application name.
		setTitle(MessageFormat.format(getTitleFormat(), new Object[] {shownTitle, hostApp.getAppName()}));
	}

	public String getDocumentTitle() { return documentTitle; }

	public abstract String getTitleFormat();

	public abstract String getUnmodifiedFormat();

	public abstract String getModifiedFormat();

	/**
	 * Retrieves the MessageFormat strings describing the appearance of unsaved document titles.
	 * The first is used when there is a single untitled document numbered 1 (or when only one string
	 * is returned); the second is used otherwise. The document number is supplied as
	 * the <code>{0}</code> argument. For instance:
	 * <pre>
	 * "Untitled",
	 * "Untitled {0}"
	 * </pre>
	 * The default implementation throws a RuntimeException (with an appropriate message).
	 */
	public String[] getUntitledTitleFormats() {
		// Subclasses that show untitled documents must override this, because updateTitle calls it
		// whenever no file is set.
		throw new RuntimeException("Not implemented; override in sub-class.");
	}

	/**
	 * Returns the menu to which the host adds items for its open document windows,
	 * or null if there is none.
	 */
	protected abstract JMenu getDocumentMenu();

	/**
	 * Recovers the document-changed state.
	 */
	protected boolean isDocumentChanged() { return documentChanged; }

	/**
	 * Is this document active at the moment?
	 */
	protected boolean isActiveDocument() {
		// Returns false when no document is active, since the active document is then null.
		return equals(hostApp.getActiveDocument());
	}

	/**
	 * Sets the document changed state, and updates the title.
	 * @param b true for a changed document; false for unchanged
	 */
	public void setDocumentChanged(boolean b) {
		boolean prev = documentChanged;
		documentChanged = b;
		// The title and the macOS property are refreshed on every call, but listeners hear only of
		// an actual change of state.
		updateTitle();
		if (HostApplication.isPlatformMacOS())
			getRootPane().putClientProperty("Window.documentModified", b);
		if (prev != b)
			fireDocumentEvent(DocumentEventType.DOCUMENT_CHANGED);
	}

	/**
	 * Adds a document listener to the listener list.
	 * Listeners will be notified of document events.
	 * @param l a DocumentListener
	 */
	public void addDocumentListener(DocumentListener l) {
		listeners.add(l);
	}

	/**
	 * Removes a document listener from the listener list.
	 * Notification of document events will cease.
	 * @param l a DocumentListener
	 */
	public void removeDocumentListener(DocumentListener l) {
		listeners.remove(l);
	}

	private void fireDocumentEvent(DocumentEventType documentEventType) {
		AppEvent appEvent = new AppEvent(this);
		// Every listener receives the same event object, whose source is this frame.
		for (java.util.Iterator it = listeners.iterator(); it.hasNext(); ) {
			DocumentListener listener = (DocumentListener) it.next();
			switch (documentEventType) {
				case FILE_CHANGED:
					listener.fileChanged(appEvent);
					break;
				case DOCUMENT_CHANGED:
					listener.documentChanged(appEvent);
					break;
				case DISPOSING:
					listener.disposing(appEvent);
					break;
			}
		}
	}

	/**
	 *  Returns true if the RunTime environment's O/S is any version of MacOS.
	 */
	public static boolean isPlatformMacOS(){
		return OperatingSystem.isMacOS();
	}

	/**
	 *  Returns true if the RunTime environment's O/S is any version of Windows.
	 */
	public static boolean isPlatformWindows(){
		return OperatingSystem.isWindows();
	}

	/**
	 *  Returns true if the RunTime environment's O/S is any version of Linux.
	 */
	public static boolean isPlatformLinux(){
		return OperatingSystem.isLinux();
	}

	/**
	 * Gets a resource action. Calls through to the host.
	 */
	protected ResourceAction getResourceAction(String key) {
		return hostApp.getResourceAction(key);
	}

	/**
	 * Disables the actions (throughout the whole host) having the specified keys. Calls through to the host.
	 */
	protected void disableActions(String... keys) {
		hostApp.disableActions(keys);
	}

	/**
	 * Enables the actions associated with the specified keys throughout the application. Calls through to the host.
	 */
	public void enableActions(String... keys) {
		hostApp.enableActions(keys);
	}

	/**
	 * Adds an action listener to all actions managed by the host. Calls through to the host.
	 */
	protected void addActionListener(ActionListener l) {
		hostApp.addActionListener(l);
	}

	/**
	 * Alters the state of the actions at the host. Calls through to the host.
	 */
	protected void setActionsEnabled(boolean b, String... keys) {
		hostApp.setActionsEnabled(b, keys);
	}

}
