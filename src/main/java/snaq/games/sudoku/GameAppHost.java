package snaq.games.sudoku;

import edu.stanford.ejalbert.BrowserLauncher;

import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.Action;
import javax.swing.ButtonGroup;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JSeparator;
import javax.swing.KeyStroke;
import javax.swing.UIManager;
import javax.swing.UIManager.LookAndFeelInfo;

import net.roydesign.app.AboutJMenuItem;
import net.roydesign.app.QuitJMenuItem;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import snaq.app.DocumentFrame;
import snaq.app.HostApplication;
import snaq.app.HostListener;
import snaq.app.ResourceAction;
import snaq.app.SwingUtils;
import snaq.platform.OperatingSystem;

/**
* Puzzle host application for Sudoku puzzles.
*/
public class GameAppHost extends HostApplication implements ActionListener
{
	static Logger logger = LoggerFactory.getLogger(GameAppHost.class);
	private Thread gameThread;
	/**
	 * One list per Difficulty, indexed by ordinal; the same lists go to GameGeneratorThread, and
	 * the new-game actions take puzzles from their front.
	 */
	List<List<SudokuBoard>> puzzleQueues = new ArrayList<List<SudokuBoard>>();
	/** A listener to ensure that action state is maintained correctly. */
	private HostListener documentListener = new DocumentFrameListener(this);
	/**
	 * Static, so every menu bar built in this process shares one look-and-feel listener, created
	 * on first use.
	 */
	private static ActionListener lookAndFeelListener;
	/** Instance of this applications host. */
	static GameAppHost instance;
	/**
	* An invisible frame that will host the menus on the Mac.
	* This is necessary because when no document frames are open, all of the menu items
	* in the menubar get disabled even though they are not explicitly disabled.
	* When no document frames are open, events are picked up by this frame-less object instead
	* where they are then passed to this class to handle.
	*/
	private static JFrame hiddenFrame;
	/** Menu bar to be shared (on Mac only) amongst all frame-less document windows. */
	private static JMenuBar macMenuBar;
	
	/** Constructor uses the default Locale. */
	public GameAppHost()
	{
		this(Locale.getDefault());
	}
	
	/**
	* Constructor using {@code Locale}.
	* @param locale
	*/
	public GameAppHost(final Locale locale)
	{
		super(locale);
		// Set required shortcut keyboard modifier to be compatible with Mac OS too.
		setShortcutKeyMask(InputEvent.ALT_MASK | Toolkit.getDefaultToolkit().getMenuShortcutKeyMask());
		addHostListener(documentListener);
		setupMacFrame();
		
		// Create one puzzle queue per difficulty level. Each is locked on itself, as the generator
		// thread that fills it does.
		for (int i = 0; i < Difficulty.values().length; i++)
			puzzleQueues.add(Collections.synchronizedList(new ArrayList<SudokuBoard>()));
		// A new-game action is enabled by the generator once its queue holds a puzzle.
		disableActions("newGameSimple", "newGameEasy", "newGameMedium", "newGameExpert", "newGameRandom");
		
		// Begin puzzle generation process.
		startGenerator();
	}
	
	/**
	 * Starts a thread only if none exists or the last one has ended, so calling this after each
	 * new game does not start a second live thread.
	 */
	final void startGenerator()
	{
		if (gameThread == null || !gameThread.isAlive())
		{
			gameThread = new GameGeneratorThread(this, puzzleQueues);
			gameThread.start();
		}
	}
	
	private void setupMacFrame()
	{
		// Set up menu for Mac OS (to ensure it stays enabled at all times).
		if (isPlatformMacOS())
		{
			// The frame stays visible but zero-sized, undecorated and far off-screen, so its menu
			// bar works while the user sees no window.
			hiddenFrame = new JFrame();
			hiddenFrame.setLocation(10000, 10000);
			hiddenFrame.setUndecorated(true);
			hiddenFrame.setSize(0, 0);
			hiddenFrame.setVisible(true);
			macMenuBar = createMenuBar();
			// Actions from the shared bar reach actionPerformed, which ignores them while any
			// document frame is open.
			addActionListener(this);
			hiddenFrame.setJMenuBar(macMenuBar);
		}
	}
	
	/** @inheritDoc */
	@Override
	public String getAppName()
	{
		return getBundle().getString("app.name");
	}
	
	/** Returns the application version. */
	public String getVersion()
	{
		return "2.0";
	}
	
	/** Returns the application author. */
	public String getAuthor()
	{
		return "Alex Morgan";
	}
	
	/** Returns the application website. */
	public String getWebsite()
	{
		return "http://www.puzzles.example/";
	}
	
	/** @inheritDoc */
	@Override
	public ResourceBundle getBundle()
	{
		// ResourceBundle caches loaded bundles, so looking one up on every call costs little; the
		// host locale selects the variant.
		return ResourceBundle.getBundle("snaq.games.sudoku.GameBundle", getLocale());
	}
	
	/** @inheritDoc */
	@Override
	public ResourceBundle getBaseBundle()
	{
		return ResourceBundle.getBundle("snaq.games.sudoku.GameActionBundle", getLocale());
	}
	
	/**
	 * Builds a fresh menu bar on each call. On Mac OS, Quit, About and the View menu are left out
	 * of the menus.
	 */
	JMenuBar createMenuBar()
	{
		JMenuBar menuBar = new JMenuBar();
		List<Component> items = new ArrayList<Component>();
		JMenu menu;
		
		// "File" menu
		menu = new JMenu();
		menu.setAction(getResourceAction("menu.file"));
		items.add(new JMenuItem(getResourceAction("new")));
		// Filled with the difficulty items further down, once the File menu is complete.
		JMenu menuNew = new JMenu(getResourceAction("newGame"));
		items.add(menuNew);
		items.add(new JMenuItem(getResourceAction("open")));
		items.add(new JMenuItem(getResourceAction("save")));
		items.add(new JMenuItem(getResourceAction("saveAs")));
		items.add(new JMenuItem(getResourceAction("close")));
		items.add(new JSeparator());
		items.add(new JMenuItem(getResourceAction("pageLayout")));
		items.add(new JMenuItem(getResourceAction("print")));
		QuitJMenuItem quit = getQuitJMenuItem();
		quit.setAction(getResourceAction("quit"));
		// Quit item automatically goes in right place on Mac.
		if (!isPlatformMacOS())
		{
			items.add(new JSeparator());
			items.add(quit);
		}
		for (Component item : items)
			menu.add(item);
		menuBar.add(menu);
		
		// "New" menu
		items.clear();
		items.add(new JMenuItem(getResourceAction("newGameSimple")));
		items.add(new JMenuItem(getResourceAction("newGameEasy")));
		items.add(new JMenuItem(getResourceAction("newGameMedium")));
		items.add(new JMenuItem(getResourceAction("newGameExpert")));
		items.add(new JMenuItem(getResourceAction("newGameRandom")));
		for (Component item : items)
			menuNew.add(item);
		
		// "Edit" menu
		items.clear();
		menu = new JMenu();
		menu.setAction(getResourceAction("menu.edit"));
		items.add(new JMenuItem(getResourceAction("undo")));
		items.add(new JMenuItem(getResourceAction("redo")));
		items.add(new JSeparator());
		items.add(new JMenuItem(getResourceAction("input")));
		items.add(new JMenuItem(getResourceAction("fix")));
		items.add(new JSeparator());
		items.add(new JMenuItem(getResourceAction("clear")));
		items.add(new JMenuItem(getResourceAction("clearCandidates")));
		items.add(new JMenuItem(getResourceAction("eliminate")));
		items.add(new JMenuItem(getResourceAction("candidates")));
		items.add(new JSeparator());
		items.add(new JMenuItem(getResourceAction("clearAll")));
		items.add(new JMenuItem(getResourceAction("clearAllCandidates")));
		items.add(new JMenuItem(getResourceAction("eliminateAll")));
		items.add(new JMenuItem(getResourceAction("candidatesAll")));
		for (Component item : items)
			menu.add(item);
		menuBar.add(menu);
		
		// "Tools" menu
		items.clear();
		menu = new JMenu();
		menu.setAction(getResourceAction("menu.tools"));
		items.add(new JMenuItem(getResourceAction("hint")));
		items.add(new JMenuItem(getResourceAction("solve")));
		for (Component item : items)
			menu.add(item);
		menuBar.add(menu);
		
		// "View" menu; only used for Look-and-Feel choices on non-Mac platforms.
		if (!isPlatformMacOS())
		{
			items.clear();
			menu = new JMenu();
			menu.setAction(getResourceAction("menu.view"));
			JMenu lnfMenu = new JMenu();
			lnfMenu.setAction(getResourceAction("menu.view.lnf"));
			addLookAndFeelItems(lnfMenu);
			menu.add(lnfMenu);
			menuBar.add(menu);
		}
		
		// "Window" menu
		items.clear();
		menu = new JMenu();
		menu.setAction(getResourceAction("menu.window"));
		items.add(new JMenuItem(getResourceAction("minimize")));
		items.add(new JMenuItem(getResourceAction("minimizeAll")));
		items.add(new JMenuItem(getResourceAction("maximize")));
		items.add(new JSeparator());
		for (Component item : items)
			menu.add(item);
		menuBar.add(menu);
		
		// Handle the "About" menu item appropriately.
		// On Mac it is not added to a menu because it already exists
		// in the application menu.
		items.clear();
		AboutJMenuItem about = getAboutJMenuItem();
		// The action is set on every platform; only the Help menu placement depends on the
		// platform.
		about.setAction(getResourceAction("about"));
		// Add About menu for other platforms.
		if (!isPlatformMacOS())
		{
			menu = new JMenu();
			menu.setAction(getResourceAction("menu.help"));
			menu.add(about);
			menuBar.add(menu);
		}
		return menuBar;
	}
	
	/**
	 * Adds one radio item per installed look and feel, system one first, in one group so only one
	 * is selected.
	 */
	void addLookAndFeelItems(final JMenu lnfMenu)
	{
		if (lookAndFeelListener == null)
			lookAndFeelListener = new LookAndFeelListener(this);
		
		List<LookAndFeelInfo> lnfInfoList = new ArrayList<LookAndFeelInfo>();
		String sysLnF = UIManager.getSystemLookAndFeelClassName();
		// Add system Look-and-Feel first so that it appears first.
		for (LookAndFeelInfo info : UIManager.getInstalledLookAndFeels())
		{
			if (info.getClassName().equals(sysLnF))
				lnfInfoList.add(info);
		}
		// Add remaining Look-and-Feels in default order.
		for (LookAndFeelInfo info : UIManager.getInstalledLookAndFeels())
		{
			if (!lnfInfoList.contains(info))
				lnfInfoList.add(info);
		}
		
		// Add the available Look-and-Feels to the menu.
		JRadioButtonMenuItem item;
		int key_offset = 0;
		int key_mask = KeyEvent.ALT_DOWN_MASK | KeyEvent.SHIFT_DOWN_MASK | Toolkit.getDefaultToolkit().getMenuShortcutKeyMask();
		ButtonGroup group = new ButtonGroup();
		for (LookAndFeelInfo info : lnfInfoList)
		{
			item = new JRadioButtonMenuItem(info.getName());
			item.addActionListener(lookAndFeelListener);
			// The first entry gets the 0 key, the next 1, and so on; VK_0 to VK_9 are consecutive
			// codes, so digit keys cover up to ten entries.
			item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_0 + key_offset++, key_mask));
			// Display names are compared, so the item for the current look and feel starts
			// checked.
			item.setSelected(UIManager.getLookAndFeel().getName().equals(info.getName()));
			group.add(item);
			lnfMenu.add(item);
		}
	}
	
	/**
	* Returns the menu item with the specified name resource key.
	* Lookup is case-sensitive.
	* @param name
	* @return menu item with specified name or <code>null</code> if not present
	*/
	JMenuItem findMenuItemByName(final JMenuBar menuBar, final String name)
	{
		ResourceAction action = getResourceAction(name);
		// A null action means no item can match, so the search is skipped.
		return action==null ? null : findMenuItemByAction(menuBar, action);
	}
	
	/**
	* Returns the menu item which uses the specified <code>ResourceAction</code>.
	* @param menuBar menubar to search within
	* @param action <code>ResourceAction</code> to search for
	* @return menu item containing <code>action</code> or <code>null</code> if not present
	* @throws NullPointerException if either argument equals <code>null</code>.
	*/
	JMenuItem findMenuItemByAction(final JMenuBar menuBar, final ResourceAction action)
	{
		if (menuBar == null)
			throw new NullPointerException("menuBar is null");
		if (action == null)
			throw new NullPointerException("action is null");
		for (int i = 0; i < menuBar.getMenuCount(); i++)
		{
			JMenuItem mi = findItemByAction(menuBar.getMenu(i), action);
			if (mi != null)
				return mi;
		}
		return null;
	}
	
	/**
	* Returns the menu item which uses the specified <code>ResourceAction</code> or its sub-items.
	* This is a recursive method which searches the whole menu tree for the specified <code>action</code>.
	* @param menu <code>JMenuItem</code> to search within
	* @param action <code>ResourceAction</code> to search for
	* @return menu item containing <code>action</code> or <code>null</code> if not present
	*/
	private JMenuItem findItemByAction(final JMenuItem menu, final ResourceAction action)
	{
		assert menu != null;
		assert action != null;
		Action a = menu.getAction();
		if (a != null)
		{
			if (a.equals(action))
				return menu;
		}
		// Recurses into submenus, so items such as newGameSimple inside the newGame submenu are
		// found; separators are skipped as they are not JMenuItems.
		if (menu instanceof JMenu)
		{
			JMenu jm = (JMenu)menu;
			for (int i = 0; i < jm.getMenuComponentCount(); i++)
			{
				Component c = jm.getMenuComponent(i);
				if (c instanceof JMenuItem)
				{
					JMenuItem mi = findItemByAction((JMenuItem)c, action);
					if (mi != null)
						return mi;
				}
			}
		}
		return null;
	}
	
	void shutdown()
	{
		logger.debug("applicationShutdown()");
		// Offer to save each open frame if necessary; a frame that may not close stops the quit.
		List l = getDocuments();
		for (Iterator it = l.iterator(); it.hasNext();)
		{
			DocumentFrame f = (DocumentFrame)it.next();
			if (!((SudokuWindow)f).canClose())
				return;
		}
		System.exit(0);
	}
	
	@Override
	public void actionPerformed(final ActionEvent e)
	{
		// Events are handled by the document frames while any are open.
		if (hasDocuments())
			return;
		
		// Pass event to host application as appropriate.
		String s = e.getActionCommand();
		logger.debug("ActionEvent from frameless menubar: " + s);
		try
		{
			// Handler methods below are named actionPerformed_ followed by the action name.
			ResourceAction.invokeDefaultActionMethod(this, e);
		}
		catch (NoSuchMethodException nsmex)
		{
			logger.warn("No method found for action command: " + s);
		}
		catch (Exception ex)
		{
			// Handler failures are logged, not propagated to the event queue.
			Throwable t = ex.getCause();
			logger.warn(t.getLocalizedMessage(), t);
		}
	}
	
	//---------- Action handling methods ------------------------------------------
	
	// File menu
	
	public void actionPerformed_new(final ActionEvent e)
	{
		disableActions("new");
		SudokuWindow s = new SudokuWindow(this);
		SwingUtils.positionOnScreen(s, 0.3f, 0.3f);
		s.setVisible(true);
	}
	
	public void actionPerformed_newGameSimple(final ActionEvent e)
	{
		SudokuWindow s = new SudokuWindow(this);
		// Takes the oldest puzzle for this difficulty; startGenerator below restarts the thread if
		// it has ended.
		s.setPuzzle(puzzleQueues.get(Difficulty.SIMPLE.ordinal()).remove(0));
		if (puzzleQueues.get(Difficulty.SIMPLE.ordinal()).isEmpty())
			disableActions("newGameSimple");
		s.setSourceText(getAppName());
		s.setRatingText(getBundle().getString("skill.simple"));
		SwingUtils.positionOnScreen(s, 0.3f, 0.3f);
		s.setVisible(true);
		startGenerator();
	}
	
	public void actionPerformed_newGameEasy(final ActionEvent e)
	{
		SudokuWindow s = new SudokuWindow(this);
		s.setPuzzle(puzzleQueues.get(Difficulty.EASY.ordinal()).remove(0));
		if (puzzleQueues.get(Difficulty.EASY.ordinal()).isEmpty())
			disableActions("newGameEasy");
		s.setSourceText(getAppName());
		s.setRatingText(getBundle().getString("skill.easy"));
		SwingUtils.positionOnScreen(s, 0.3f, 0.3f);
		s.setVisible(true);
		startGenerator();
	}
	
	public void actionPerformed_newGameMedium(final ActionEvent e)
	{
		SudokuWindow s = new SudokuWindow(this);
		s.setPuzzle(puzzleQueues.get(Difficulty.INTERMEDIATE.ordinal()).remove(0));
		if (puzzleQueues.get(Difficulty.INTERMEDIATE.ordinal()).isEmpty())
			disableActions("newGameMedium");
		s.setSourceText(getAppName());
		s.setRatingText(getBundle().getString("skill.medium"));
		SwingUtils.positionOnScreen(s, 0.3f, 0.3f);
		s.setVisible(true);
		startGenerator();
	}
	
	public void actionPerformed_newGameExpert(final ActionEvent e)
	{
		SudokuWindow s = new SudokuWindow(this);
		s.setPuzzle(puzzleQueues.get(Difficulty.EXPERT.ordinal()).remove(0));
		if (puzzleQueues.get(Difficulty.EXPERT.ordinal()).isEmpty())
			disableActions("newGameExpert");
		s.setSourceText(getAppName());
		s.setRatingText(getBundle().getString("skill.expert"));
		SwingUtils.positionOnScreen(s, 0.3f, 0.3f);
		s.setVisible(true);
		startGenerator();
	}
	
	public void actionPerformed_newGameRandom(final ActionEvent e)
	{
		// Math.random() is below 1, so the index stays in range, e.g. 0.99 times 4 queues gives 3.
		int i = (int)(Math.random() * puzzleQueues.size());
		// Redraws until a queue with a puzzle is picked, so only a difficulty that has one can be
		// chosen.
		while (puzzleQueues.get(i).isEmpty())
			i = (int)(Math.random() * puzzleQueues.size());
		disableActions("newGameRandom");
		SudokuWindow s = new SudokuWindow(this);
		s.setPuzzle(puzzleQueues.get(i).remove(0));
		s.setSourceText(getAppName());
		s.setRatingText(getBundle().getString("skill.random"));
		SwingUtils.positionOnScreen(s, 0.3f, 0.3f);
		s.setVisible(true);
		startGenerator();
	}
	
	public void actionPerformed_quit(final ActionEvent e)
	{
		shutdown();
	}
	
	public void actionPerformed_about(final ActionEvent e)
	{
		// hiddenFrame is only set on Mac OS; elsewhere the dialog gets a null owner.
		AboutDialog d = new AboutDialog(this, hiddenFrame, true);
		SwingUtils.centreOnScreen(d);
		d.setVisible(true);
	}
	
	public void actionPerformed_website(final ActionEvent e)
	{
		try
		{
			BrowserLauncher bl = new BrowserLauncher();
			bl.openURLinBrowser(getWebsite());
		}
		catch (Exception ex)
		{
			// The site address fills placeholder {0} of the localised error text.
			MessageFormat mf = new MessageFormat(getBundle().getString("dialog.error.launchurl"));
			Object[] args = {getWebsite()};
			String title = getBundle().getString("dialog.error.title");
			JOptionPane.showMessageDialog(null, mf.format(args), title, JOptionPane.ERROR_MESSAGE);
		}
	}
	
	/**
	 * Called from the generator thread when a puzzle for the action with the given key is ready;
	 * enables that action on the event thread.
	 */
	void postEvent(final String key)
	{
		EventQueue.invokeLater(new ActionEnabler(this, key));
	}
	
	/** Ensures the menu item state is correct. */
	final void updateMenuState()
	{
		if (hasDocuments())
		{
			// With documents open only these actions are turned on; others are left as they are.
			enableActions(new String[] {"close", "pageLayout", "print"});
			enableActions(new String[] {"minimize", "minimizeAll", "maximize"});
		}
		else
		{
			enableActions(new String[] {"new", "open", "about", "quit"});
			disableActions("close", "pageLayout", "print");
			disableActions("undo", "redo", "input", "fix");
			disableActions("clear", "clearCandidates", "eliminate", "candidates",
					"clearAll", "clearAllCandidates", "eliminateAll", "candidatesAll");
			disableActions("hint", "solve");
			disableActions("minimize", "minimizeAll", "maximize");
		}
	}
	
	//---------- Entry point method -----------------------------------------------
	
	/**
	* Application's entry point method.
	* @param args the command line arguments (not used).
	*/
	public static void main(String[] args)
	{
		// This must be done immediately on starting before anything else can happen.
		if (OperatingSystem.isMacOS())
		{
			// Set the Mac application menubar to be used at the top left of the screen
			// provided that no other such property has been explicitly set elsewhere.
			if (System.getProperty("apple.laf.useScreenMenuBar") == null)
				System.setProperty("apple.laf.useScreenMenuBar", "true");
			// Force About menu item to be detected otherwise the menu item text will always be "About".
			if (System.getProperty("com.apple.mrj.application.apple.menu.about.name") == null)
				System.setProperty("com.apple.mrj.application.apple.menu.about.name", "SudokuJ");
		}
		
		// Execute the application initialisation process in the EventQueue thread
		// so that it runs synchronously along with the event dispatching.
		EventQueue.invokeLater(new AppStarter());
	}
}
