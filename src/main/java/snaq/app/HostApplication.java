package snaq.app;

import java.awt.Component;
import java.awt.event.ActionListener;
import java.awt.event.WindowListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;

import net.roydesign.app.Application;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import snaq.platform.OperatingSystem;
import snaq.platform.ResourceBundleProvider;

/**
 * A host application.
 *
 */
public abstract class HostApplication extends Application implements BundleProvider, ResourceBundleProvider
{
	static Logger log = LoggerFactory.getLogger(HostApplication.class);

	/**
	 * Passing this during construction works because the bundle is fetched only when an action is
	 * first requested.
	 */
	protected ActionManager actionManager = new ActionManager(this);
	protected Locale locale;
	private transient List hostListeners = new CopyOnWriteArrayList();

	private WindowListener documentWindowListener = new DocumentWindowListener(this);
	private DocumentListener documentListener = new TitleSyncListener(this);
	/**
	 * Keyed by document frame. An entry is put on add and removed on remove.
	 */
	private Map menuByDocument = new HashMap();
	private JMenu documentMenu;
	/**
	 * Maps each window menu action from the latest rebuild to its document. rebuildWindowMenu uses
	 * the key set to recognise its own items.
	 */
	Map menuActionTargets = new HashMap();
	private int windowMenuKeyFlags = 0;
	/**
	 * Insertion order sets the numbering of the window menu items.
	 */
	private List documentFrames = Collections.synchronizedList(new ArrayList());
	/**
	 * Written by DocumentWindowListener on activation and deactivation.
	 */
	DocumentFrame activeDocument;

	/**
	 * Protected constructor to support sub-class constructors.
	 * @param l the locale for this application
	 */
	protected HostApplication(Locale l)
	{
		super();
		this.locale = l;
	}

	/**
	 * Protected constructor to support sub-class constructors.
	 */
	protected HostApplication()
	{
		super();
		this.locale = Locale.getDefault();
	}

	/**
	 * Gets the locale for this application.
	 */
	public Locale getLocale()
	{
		return locale;
	}

	/**
	 * Adds a HostListener to this host. Listeners are notified of
	 * additions and removals of documents (including untitleds).
	 */
	public void addHostListener(HostListener listener)
	{
		hostListeners.add(listener);
	}

	private void fireHostEvent(CollectionEventType collectionEventType, DocumentFrame documentFrame)
	{
		AppEvent appEvent = new AppEvent(documentFrame);
		for (java.util.Iterator it = hostListeners.iterator(); it.hasNext(); ) {
			HostListener hostListener = (HostListener) it.next();
			switch (collectionEventType)
			{
				case DOCUMENT_ADDED:
					hostListener.documentAdded(appEvent);
					break;
				case DOCUMENT_REMOVED:
					hostListener.documentRemoved(appEvent);
					break;
			}
		}
	}

	/**
	 * Adds a document frame to this host's list. The frame
	 * will be updated with a new document close listener
	 * which will intercept window closing events.
	 * @param doc the document to add
	 */
	public void addDocumentFrame(DocumentFrame doc) {
		log.debug("addDocumentFrame:" + doc.getTitle());
		// The list holds each frame only once.
		if (! documentFrames.contains(doc))
			documentFrames.add(doc);
		// Closing is left to DocumentWindowListener, which consults canClose before removing and
		// disposing the frame.
		doc.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		doc.addWindowListener(documentWindowListener);
		doc.addDocumentListener(documentListener);
		menuByDocument.put(doc, doc.getDocumentMenu());
		// Titles are refreshed on every add and remove, because the choice of untitled format
		// depends on how many untitled documents are open.
		updateDocumentTitles();
		rebuildWindowMenu();
		fireHostEvent(CollectionEventType.DOCUMENT_ADDED, doc);
	}

	/**
	 * Removes a document frame from across this host.
	 */
	public void removeDocumentFrame(DocumentFrame doc) {
		log.debug("removeDocumentFrame:" + doc.getTitle());
		// Removing a frame that is not in the list does nothing and fires no event.
		if (! documentFrames.contains(doc))
			return;
		documentFrames.remove(doc);
		doc.removeDocumentListener(documentListener);
		doc.removeWindowListener(documentWindowListener);
		menuByDocument.remove(doc);
		updateDocumentTitles();
		rebuildWindowMenu();
		fireHostEvent(CollectionEventType.DOCUMENT_REMOVED, doc);
	}

	/**
	 * The number of open document frames.
	 */
	public int getDocumentCount() {
		return documentFrames.size();
	}

	/**
	 * Does this host have any document frames?
	 */
	public boolean hasDocuments() {
		return documentFrames.size() > 0;
	}

	/**
	 * A list of the open document frames.
	 */
	public List<DocumentFrame> getDocuments() {
		return Collections.unmodifiableList(documentFrames);
	}

	/**
	 * The active document frame.
	 */
	public DocumentFrame getActiveDocument() {
		return activeDocument;
	}

	int countUntitledDocuments() {
		// An empty list counts as one untitled document. This keeps the first untitled format for
		// a frame titled before it is registered.
		if (documentFrames.isEmpty())
			return 1;
		int untitleds = 0;
		for (java.util.Iterator it = documentFrames.iterator(); it.hasNext(); ) {
			DocumentFrame doc = (DocumentFrame) it.next();
			if (doc.getDocumentFile() == null)
				untitleds++;
		}
		return untitleds;
	}

	/** Sets the accelerator modifiers passed to the window menu actions; 0 gives no accelerators. */
	protected void setWindowMenuKeyFlags(int flags) {
		windowMenuKeyFlags = flags;
	}

	/**
	 * Gets the user's home directory as a File object.
	 * @see System#getProperty(java.lang.String)
	 */
	public final File getUserHome() {
		return new File(System.getProperty("user.home"));
	}

	public abstract String getAppName();

	/**
	 *  Returns true if the RunTime environment's O/S is any version of MacOS.
	 */
	public static boolean isPlatformMacOS()
	{
		return OperatingSystem.isMacOS();
	}

	/**
	 *  Returns true if the RunTime environment's O/S is any version of Windows.
	 */
	public static boolean isPlatformWindows()
	{
		return OperatingSystem.isWindows();
	}

	/**
	 *  Returns true if the RunTime environment's O/S is any version of Linux.
	 */
	public static boolean isPlatformLinux()
	{
		return OperatingSystem.isLinux();
	}

	/**
	 *  Returns true if the RunTime environment's O/S is any version of Solaris.
	 */
	public static boolean isPlatformSolaris()
	{
		return OperatingSystem.isSolaris();
	}

	/**
	 * Gets the resource action corresponding to the specified
	 * key from the resource bundle.
	 */
	public ResourceAction getResourceAction(String key)
	{
		return actionManager.getAction(key);
	}

	/**
	 * Adds a listener to all managed actions.
	 */
	public void addActionListener(ActionListener a)
	{
		actionManager.addActionListener(a);
	}

	/**
	 * Calls <code>setEnabled(boolean)</code> for the
	 * managed actions having the specified keys.
	 */
	public void setActionsEnabled(boolean b, String... keys) {
		actionManager.setActionsEnabled(b, keys);
	}

	/**
	 * Enables the actions associated with the specified keys.
	 */
	public void enableActions(String... keys) {
		actionManager.enable(keys);
	}

	/**
	 * Disables the actions associated with the specified keys.
	 */
	public void disableActions(String... keys) {
		actionManager.disable(keys);
	}

	/**
	 * Updates the titles of the open document frames. This may be required
	 * when one or more has altered.
	 */
	public void updateDocumentTitles() {
		for (java.util.Iterator it = documentFrames.iterator(); it.hasNext(); ) {
			DocumentFrame doc = (DocumentFrame) it.next();
			doc.updateTitle();
		}
	}

	/**
	 * Rebuilds the application's window menu. Should be called each time a document is added/removed, which is called in <code>addDocumentFrame(DocumentFrame)</code>/
	 * <code>removeDocumentFrame(DocumentFrame)</code>.
	 */
	public void rebuildWindowMenu() {
		// Old items are found by their action being a key in menuActionTargets, so items the
		// subclass added itself stay in the menu. Setting the action to null detaches the item
		// from the action before the item is dropped.
		for (java.util.Iterator it = documentFrames.iterator(); it.hasNext(); ) {
			DocumentFrame doc = (DocumentFrame) it.next();
			if (doc.getDocumentMenu() != null) {
				// The component array is a snapshot, so removing items inside the loop skips none.
				Component comps[] = doc.getDocumentMenu().getMenuComponents();
				for (int c = 0; c < comps.length; c++) {
					if (comps[c] instanceof JMenuItem) {
						JMenuItem mi = (JMenuItem) comps[c];
						if (menuActionTargets.keySet().contains(mi.getAction())) {
							mi.setAction(null);
							doc.getDocumentMenu().remove(mi);
						}
					}
				}
			}
		}
		if (documentMenu != null) {
			Component comps[] = documentMenu.getMenuComponents();
			for (int c = 0; c < comps.length; c++) {
				if (comps[c] instanceof JMenuItem) {
					JMenuItem mi = (JMenuItem) comps[c];
					if (menuActionTargets.keySet().contains(mi.getAction())) {
						mi.setAction(null);
						documentMenu.remove(mi);
					}
				}
			}
		}
		// Cleared only after both menus are stripped, since the key set is what identifies the old
		// items.
		menuActionTargets.clear();

		List actions = new ArrayList();
		// Items are numbered from 1 in document list order.
		int i = 1;
		for (java.util.Iterator it = documentFrames.iterator(); it.hasNext(); ) {
			DocumentFrame doc = (DocumentFrame) it.next();
			WindowMenuAction action = new WindowMenuAction(this, doc.getDocumentTitle(), i++, windowMenuKeyFlags);
			menuActionTargets.put(action, doc);
			actions.add(action);
		}
		for (java.util.Iterator it = documentFrames.iterator(); it.hasNext(); ) {
			DocumentFrame doc = (DocumentFrame) it.next();
			if (doc.getDocumentMenu() != null) {
				// Each document's menu gets an item for every open document, including itself. All
				// menus share the same action objects.
				for (java.util.Iterator it2 = actions.iterator(); it2.hasNext(); ) {
					WindowMenuAction action = (WindowMenuAction) it2.next();
					JMenuItem mi = new JMenuItem(action);
					doc.getDocumentMenu().add(mi);
				}
			}
		}
		// The host's own menu, when set, receives items bound to the same actions.
		if (documentMenu != null) {
			for (java.util.Iterator it2 = actions.iterator(); it2.hasNext(); ) {
				WindowMenuAction action = (WindowMenuAction) it2.next();
				JMenuItem mi = new JMenuItem(action);
				documentMenu.add(mi);
			}
		}
	}
}
