/*
 * Hosts one Sudoku game in a frame, with a BoardView in the centre and three text fields below it
 * for source, rating and description. Menu and popup commands arrive at actionPerformed, which
 * only the active visible window handles. It invokes the method mapped to the command and then
 * refreshes enablement through updateMenuState. Board edits snapshot the board into a MoveTask
 * before changing it and push that task on the undo stack, and undo and redo swap boards between
 * the two stacks through setPuzzle. Games are saved and loaded as four serialized objects, typed
 * in as text, drawn from the host's puzzle queues, or solved on a Solver thread.
 */
package snaq.games.sudoku;

import edu.stanford.ejalbert.BrowserLauncher;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowStateListener;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.Action;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileFilter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import snaq.app.DocumentFrame;
import snaq.app.DocumentListener;
import snaq.app.ResourceAction;
import snaq.app.SwingUtils;
import snaq.platform.PlatformResources;

/**
 * Internal window for the main Sudoku application capable of holding one document 
 * (either from a file or newly generated.)
 */
@SuppressWarnings("serial")
public class SudokuWindow extends DocumentFrame implements ActionListener, Printable {

  static Logger log = LoggerFactory.getLogger(SudokuWindow.class);

  /**
   * Text form with exactly 81 grid characters, each a digit 1-9, a space or a dot, then three
   * '#'-separated fields that may be empty. loadFromText reads the fields as rating, source and
   * description in that order, so 81 grid characters followed by '#hard#src#note' give rating
   * 'hard', source 'src' and description 'note'.
   */
  public static final String GAME_PATTERN1 = "^([1-9 .]{81})#([^#]*)#([^#]*)#([^#]*)$"; //$NON-NLS-1$
  /**
   * Same grid as GAME_PATTERN1 written as nine rows of nine characters with a comma between rows
   * and none after the last, so the grid part is exactly 9*9+8 = 89 characters.
   */
  public static final String GAME_PATTERN2 = "^((?:[1-9 .]{9},){8}[1-9 .]{9})#([^#]*)#([^#]*)#([^#]*)$"; //$NON-NLS-1$
  /**
   * Grid given as one or more three-digit groups of 1-9 separated by whitespace, with optional
   * leading whitespace and nothing between the last group and the first '#'. The possessive
   * quantifiers (*+, ++) stop the regex engine from backtracking into the groups.
   */
  public static final String GAME_PATTERN3 = "^(\\s*+(?:[1-9]{3}\\s++)*+[1-9]{3})#([^#]*)#([^#]*)#([^#]*)$"; //$NON-NLS-1$
  /**
   * Like GAME_PATTERN3, but each group is two digits 0-8 followed by a digit 1-9, so '081' matches
   * while '091' fails because 9 is outside 0-8.
   */
  public static final String GAME_PATTERN4 = "^(\\s*+(?:[0-8]{2}[1-9]\\s++)*+[0-8]{2}[1-9])#([^#]*)#([^#]*)#([^#]*)$"; //$NON-NLS-1$

  /**
   * Read by buildLayout for label text and mnemonics, so it must be assigned before buildLayout
   * runs.
   */
  protected ResourceBundle bundle;
  protected ResourceBundle actionBundle;
  /**
   * Host shared by the windows; it supplies the puzzle queues, the menu bar, the document list and
   * shutdown.
   */
  GameAppHost hostApp;

  /**
   * Static, so one listener instance serves every window.
   */
  private static WindowStateListener stateListener = new WindowStateHandler();

  private static DocumentListener windowHelper = new DocumentCloseAction();

  /**
   * Attached to whichever board is shown; setPuzzle moves it from the old board to the new one and
   * canClose detaches it.
   */
  private transient SolverListener gameListener = new SolverDialogListener(this, this);

  private transient MouseListener mouseListener = new PopupMouseListener(this);

  private transient BoardCellListener boardListener = new BoardCellListener(this);

  /**
   * Registered both as the window focus listener and on each of the three info text fields.
   */
  private transient FocusTracker focusTracker = new FocusTracker();

  private transient ActionListener popupListener = new PopupActionListener(this);

  /**
   * Read by updateMenuState to decide which cell actions apply; null disables all of them.
   */
  Position selectedSquare;

  /**
   * Raw lists of MoveTask used as stacks with the top at the end. recordUndo clears redoStack,
   * while undo and redo move entries between the two without clearing either.
   */
  private List undoStack = new ArrayList();
  private List redoStack = new ArrayList();

  /**
   * Most recently started solver thread. canClose cancels it if it is alive, and
   * actionPerformed_solve stops it before starting another.
   */
  Solver solver;

  BoardView gameComp;

  //Allow either FileDialog or open/saveChooser to be used
  transient JFileChooser openChooser;
  transient FileDialog openDialog;
  transient JFileChooser saveChooser;
  transient FileDialog saveDialog;
  transient FileFilter fileFilter;
  transient FilenameFilter filenameFilter;

  //Remember point for popup window
  Position popupPoint;

  //UI components
  private JMenuBar menuBar;
  private JPopupMenu mPopup;
  private JMenu mSub;
  private JMenuItem[] miNum;
  private JMenuItem[] miPoss;

  /**
   * Set to false in the constructor when a security manager denies print job access;
   * updateMenuState uses it to enable page layout and print.
   */
  private boolean allowedPrint = true;
  /**
   * Null until the user accepts a page layout; until then printing falls back to the printer job's
   * default page.
   */
  private PageFormat pageFormat = null;

  /**
   * Location and size saved by maximize; restore requires both to be non-null and clears them
   * afterwards.
   */
  private Dimension frameSize = null;
  private Point frameLocation = null;

  private javax.swing.JLabel labDescription;
  private javax.swing.JLabel labRating;
  private javax.swing.JLabel labSource;
  private javax.swing.JPanel pFrame;
  private javax.swing.JPanel pGame;
  private javax.swing.JPanel pInfo;
  private javax.swing.JTextField txtDescription;
  private javax.swing.JTextField txtRating;
  private javax.swing.JTextField txtSource;

  /**
   * Create new window with no initial data
   */
  public SudokuWindow(GameAppHost hostApp) {
    // A null file leads the other constructor to start with a blank board.
    this(hostApp,null);
  }

  /**
   * Create new window, loading data from specified file if non-null
   */
  public SudokuWindow(GameAppHost hostApp, File gameFile) {
    // Field initializers, including the listeners, run right after this super call, so they exist
    // before buildLayout registers focusTracker on the text fields.
    super(hostApp);
    this.hostApp = hostApp;
    // Both bundles must be set before buildLayout reads label text and mnemonics from them.
    bundle = getBundle();
    actionBundle = getBaseBundle();

    //Layout components
    buildLayout();

    //Hide mnemonics for main form fields on Mac OS
	if (isPlatformMacOS()) {
      // An index of -1 removes the underline from the mnemonic character while the mnemonic key
      // itself stays set.
      labSource.setDisplayedMnemonicIndex(-1);
      labRating.setDisplayedMnemonicIndex(-1);
      labDescription.setDisplayedMnemonicIndex(-1);
    }

    // Created after buildLayout because pGame must already exist to hold it, and before pack so
    // its preferred size counts toward the window size.
    gameComp = new BoardView();
    gameComp.addBoardListener(boardListener);
	gameComp.addMouseListener(mouseListener);
    pGame.add(gameComp, BorderLayout.CENTER);

    pack();

    //Load game from file, or start blank if none
    if (gameFile != null) {
      // On an IOException no document file is set and an error dialog names the file; the window
      // is still built and shown as normal.
      try {
        loadGame(this,gameFile);
        setDocumentFile(gameFile);
        setDocumentChanged(false);
      } catch (IOException ioe) {
        ioe.printStackTrace();
        String loadError = PlatformResources.getPlatformResourceString(bundle,"open.error.title");
        JOptionPane.showMessageDialog(this,MessageFormat.format(PlatformResources.getPlatformResourceString(
					bundle,"open.error.message"),new Object[] {gameFile.getName()}),
					loadError, JOptionPane.ERROR_MESSAGE);
      }
    } else {
      //Start with blank board
      setPuzzle(new SudokuBoard());
    }

    //Check whether printing capability available
    SecurityManager sm = System.getSecurityManager();
	// The check only happens when a security manager is installed; without one, printing stays
	// allowed.
	if (sm != null) {
	  try {
	    sm.checkPrintJobAccess();
	  } catch (SecurityException se) {
	    allowedPrint = false;
	  }
    }

	//Menu and events
	menuBar = hostApp.createMenuBar();
	setJMenuBar(menuBar);
	createPopupMenu();
	addWindowFocusListener(focusTracker);
	addWindowStateListener(stateListener);
	addDocumentListener(windowHelper);
	// Sets the initial enabled state: while the board is blank, save, undo, redo and the edit
	// actions are off.
	updateMenuState();

    // This window listens to its own actions, and actionPerformed ignores events unless this is
    // the active, visible document.
    addActionListener(this);

	//Force focus on main component
    gameComp.requestFocusInWindow();

    new StartupThread(this,this).start();
  }

  /**
   * Return the menu to modify on this window
   */
  @Override
  protected javax.swing.JMenu getDocumentMenu() {
    return (menuBar==null) ? null : (javax.swing.JMenu)hostApp.findMenuItemByName(menuBar,"menu.window"); //$NON-NLS-1$
  }

  /**
   * Return format string for title bar
   */
  @Override
  public String getTitleFormat() {
	return PlatformResources.getPlatformResourceString(getBundle(),"window.title.format"); //$NON-NLS-1$
  }

  /**
   * Return unmodified display string
   */
  @Override
  public String getUnmodifiedFormat() {
	return PlatformResources.getPlatformResourceString(getBundle(),"document.title.unmodified"); //$NON-NLS-1$
  }

  /**
   * Return modified display string
   */
  @Override
  public String getModifiedFormat() {
	return PlatformResources.getPlatformResourceString(getBundle(),"document.title.modified"); //$NON-NLS-1$
  }

  /**
   * Return untitled display string
   */
  @Override
  public String[] getUntitledTitleFormats() {
	// Prefers document.title.untitled0 and falls back to document.title.untitled, so the result
	// always holds exactly one element; with neither resource present an exception is thrown.
	String s1 = PlatformResources.getPlatformResourceString(getBundle(),"document.title.untitled0"); //$NON-NLS-1$
	String s2 = PlatformResources.getPlatformResourceString(getBundle(),"document.title.untitled"); //$NON-NLS-1$
	if (s1 == null && s2 == null)
	  throw new RuntimeException("No valid resource found for document.title.untitled or document.title.untitled0"); //$NON-NLS-1$
	if (s1 == null)
	  return new String[] {s2};
	return new String[] {s1};
  }

  /**
   * Send game to printer
   */
  @Override
  public int print(Graphics g, PageFormat pf, int pageIndex) {
    // The whole game fits on one page, so only page index 0 exists.
    if (pageIndex > 0) return Printable.NO_SUCH_PAGE;
    Graphics2D g2 = (Graphics2D)g;
    // Moves the origin to the printable area in page units; the later scaling and centring work
    // relative to this point.
    g2.translate(pf.getImageableX(), pf.getImageableY());

    //Resize viewport to print on single page
    Dimension compSize = this.gameComp.getSize();
    double availWidth = pf.getImageableWidth();
    double availHeight = pf.getImageableHeight();
    double gameScale;
    if (compSize.width > availWidth) {
      gameScale = availWidth / compSize.width;
      g2.scale(gameScale, gameScale);
      availWidth = availWidth / gameScale;
      availHeight = availHeight / gameScale;
    }
    // Checked after the width step, with availHeight already in scaled units, so a second scale
    // multiplies onto the first.
    if (compSize.height > availHeight) {
      gameScale = availHeight / compSize.height;
      g2.scale(gameScale,gameScale);
      availWidth = availWidth / gameScale;
      availHeight = availHeight / gameScale;
    }

    //Translate startpoint to positon game centrally
    g2.translate((availWidth-compSize.width)/2, (availHeight-compSize.height)/2);

    //Print additional info
    FontMetrics metrics = g2.getFontMetrics();
    int lineHeight = metrics.getHeight();
    List additionalInfo = new ArrayList();
    String source = this.txtSource.getText();
    String rating = this.txtRating.getText();
    String description = this.txtDescription.getText();
    if (source != null && !source.equals(""))
      additionalInfo.add(PlatformResources.getPlatformResourceString(bundle,"info.source")+" "+source); //$NON-NLS-1$ //$NON-NLS-2$
    if (rating != null && !rating.equals(""))
      additionalInfo.add(PlatformResources.getPlatformResourceString(bundle,"info.rating")+" "+rating); //$NON-NLS-1$ //$NON-NLS-2$
    if (description != null && !description.equals(""))
      additionalInfo.add(PlatformResources.getPlatformResourceString(bundle,"info.description")+" "+description); //$NON-NLS-1$ //$NON-NLS-2$
    // Info lines are drawn at negative y, above the board, with the last line just above its top
    // edge; three lines start at -3, -2 and -1 line heights. They rely on the vertical centring
    // offset for their space.
    for (int i=0; i<additionalInfo.size(); i++) {
      g2.drawString((String)additionalInfo.get(i), 0, -(lineHeight*(additionalInfo.size()-i)));
    }
      
    //Print game
    g2.setClip(0,0,compSize.width,compSize.height);
    gameComp.print(g2);

    return Printable.PAGE_EXISTS;
  }

  /**
   * Create popup menu for components
   */
  private void createPopupMenu() {
	mPopup = new JPopupMenu();

	JMenuItem miClear = new JMenuItem(getResourceAction("clear")); //$NON-NLS-1$
	JMenuItem miElim = new JMenuItem(getResourceAction("eliminate")); //$NON-NLS-1$
	JMenuItem miCandidates = new JMenuItem(getResourceAction("candidates")); //$NON-NLS-1$
	miClear.addActionListener(this);
	miElim.addActionListener(this);
	miCandidates.addActionListener(this);

	mPopup.add(miClear);
	mPopup.add(miElim);
	mPopup.add(miCandidates);
	this.mSub = new JMenu(getResourceAction("popup.candidates")); //$NON-NLS-1$
	mPopup.add(mSub);

	// Nine value items go in the popup itself and nine candidate items in its submenu. Each item
	// object is created before its action is looked up, so a missing resource leaves the item
	// filled in the array but not added, and showPopup can still enable or disable it.
	this.miNum = new JMenuItem[9];
	this.miPoss = new JMenuItem[9];
	for (int i=0; i<9; i++) {
  	  try {
	  	miNum[i] = new JMenuItem();
	    miNum[i].setAction(getResourceAction("popup.number"+(i+1))); //$NON-NLS-1$
		// Value and candidate items report to popupListener rather than to actionPerformed.
		miNum[i].addActionListener(popupListener);
		mPopup.add(miNum[i]);
	  } catch (MissingResourceException mre) {
	    log.warn("Missing action resources for popup.number"+(i+1), mre);
	  }

  	  try {
	  	miPoss[i] = new JMenuItem();
	    miPoss[i].setAction(getResourceAction("popup.candidate"+(i+1))); //$NON-NLS-1$
		miPoss[i].addActionListener(popupListener);
		mSub.add(miPoss[i]);
	  } catch (MissingResourceException mre) {
	    log.warn("Missing action resources for popup.candidate"+(i+1), mre);
	  }
	}
  }

  /**
   * Set additional source information for record
   */
  void setSourceText(String text) {
    txtSource.setText(text);
  }

  /**
   * Set additional rating information for record
   */
  void setRatingText(String text) {
    txtRating.setText(text);
  }

  /**
   * Build UI components
   */
  private void buildLayout() {
    pFrame = new javax.swing.JPanel();
    pGame = new javax.swing.JPanel();
    pInfo = new javax.swing.JPanel();
    labSource = new javax.swing.JLabel();
    txtSource = new javax.swing.JTextField();
    txtSource.addFocusListener(focusTracker);
    labRating = new javax.swing.JLabel();
    txtRating = new javax.swing.JTextField();
    txtRating.addFocusListener(focusTracker);
    labDescription = new javax.swing.JLabel();
    txtDescription = new javax.swing.JTextField();
    txtDescription.addFocusListener(focusTracker);

    // The close button does not close the window by itself; closing is left to code, where
    // canClose can offer to save first.
    setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
    pFrame.setBorder(javax.swing.BorderFactory.createEmptyBorder(5, 5, 5, 5));
    pFrame.setLayout(new java.awt.BorderLayout());

    pGame.setBorder(javax.swing.BorderFactory.createEmptyBorder(5, 5, 5, 5));
    pGame.setLayout(new java.awt.BorderLayout());

    pFrame.add(pGame, java.awt.BorderLayout.CENTER);

    // The info row follows the host locale, so it runs right to left for such locales.
    pInfo.setComponentOrientation(java.awt.ComponentOrientation.getOrientation(hostApp.getLocale()));
    pInfo.setLayout(new java.awt.GridBagLayout());

    // charAt(0) takes the first character of the resource as the mnemonic, so an empty resource
    // string throws here.
    labSource.setDisplayedMnemonic(PlatformResources.getPlatformResourceString(bundle,"info.source.mnemonic").charAt(0)); //$NON-NLS-1$
    labSource.setLabelFor(txtSource);
    labSource.setText(PlatformResources.getPlatformResourceString(bundle,"info.source")); //$NON-NLS-1$
    // Row 0 holds the source label and field, then the rating label and field; the two fields
    // stretch horizontally with weights 0.6 and 0.4. Row 1 holds the description label and a field
    // spanning three columns.
    java.awt.GridBagConstraints gridBagConstraints1 = new java.awt.GridBagConstraints();
    gridBagConstraints1.gridx = 0;
    gridBagConstraints1.gridy = 0;
    gridBagConstraints1.anchor = GridBagConstraints.WEST;
    gridBagConstraints1.insets = new java.awt.Insets(5,5,5,5);
    pInfo.add(labSource, gridBagConstraints1);

    java.awt.GridBagConstraints gridBagConstraints2 = new java.awt.GridBagConstraints();
    gridBagConstraints2.gridx = 1;
    gridBagConstraints2.gridy = 0;
    gridBagConstraints2.fill = java.awt.GridBagConstraints.HORIZONTAL;
    gridBagConstraints2.anchor = GridBagConstraints.WEST;
    gridBagConstraints2.weightx = 0.6;
    gridBagConstraints2.insets = new java.awt.Insets(5,5,5,5);
    pInfo.add(txtSource, gridBagConstraints2);

    labRating.setDisplayedMnemonic(PlatformResources.getPlatformResourceString(bundle,"info.rating.mnemonic").charAt(0)); //$NON-NLS-1$
    labRating.setLabelFor(txtRating);
    labRating.setText(PlatformResources.getPlatformResourceString(bundle,"info.rating")); //$NON-NLS-1$
    java.awt.GridBagConstraints gridBagConstraints3 = new java.awt.GridBagConstraints();
    gridBagConstraints3.gridx = 2;
    gridBagConstraints3.gridy = 0;
    gridBagConstraints3.anchor = GridBagConstraints.WEST;
    gridBagConstraints3.insets = new java.awt.Insets(5,5,5,5);
    pInfo.add(labRating, gridBagConstraints3);

    java.awt.GridBagConstraints gridBagConstraints4 = new java.awt.GridBagConstraints();
    gridBagConstraints4.gridx = 3;
    gridBagConstraints4.gridy = 0;
    gridBagConstraints4.fill = java.awt.GridBagConstraints.HORIZONTAL;
    gridBagConstraints4.anchor = GridBagConstraints.WEST;
    gridBagConstraints4.weightx = 0.4;
    gridBagConstraints4.insets = new java.awt.Insets(5,5,5,5);
    pInfo.add(txtRating, gridBagConstraints4);

    labDescription.setDisplayedMnemonic(PlatformResources.getPlatformResourceString(bundle,"info.description.mnemonic").charAt(0)); //$NON-NLS-1$
    labDescription.setLabelFor(txtDescription);
    labDescription.setText(PlatformResources.getPlatformResourceString(bundle,"info.description")); //$NON-NLS-1$
    java.awt.GridBagConstraints gridBagConstraints5 = new java.awt.GridBagConstraints();
    gridBagConstraints5.gridx = 0;
    gridBagConstraints5.gridy = 1;
    gridBagConstraints5.anchor = GridBagConstraints.WEST;
    gridBagConstraints5.insets = new java.awt.Insets(5,5,5,5);
    pInfo.add(labDescription, gridBagConstraints5);

    java.awt.GridBagConstraints gridBagConstraints6 = new java.awt.GridBagConstraints();
    gridBagConstraints6.gridx = 1;
    gridBagConstraints6.gridy = 1;
    gridBagConstraints6.gridwidth = 3;
    gridBagConstraints6.fill = java.awt.GridBagConstraints.HORIZONTAL;
    gridBagConstraints6.anchor = GridBagConstraints.WEST;
    gridBagConstraints6.weightx = 1.0;
    gridBagConstraints6.insets = new java.awt.Insets(5,5,5,5);
    pInfo.add(txtDescription, gridBagConstraints6);

    pFrame.add(pInfo, java.awt.BorderLayout.SOUTH);

    getContentPane().add(pFrame, java.awt.BorderLayout.CENTER);
  }

  //// Actions ////

  /**
   * Capture action events and match with action command
   */
  @Override
  public void actionPerformed(ActionEvent ae) {
    // Only the active, visible document handles commands, so each command is carried out on one
    // window.
    if (!isActiveDocument() || !isVisible()) return;
    String actionId = ae.getActionCommand();

    //Invoke method directly
    try {
      log.debug("ActionCommand="+actionId); //$NON-NLS-1$
      // Looks up and calls the method mapped to this action command; updateMenuState runs only
      // after a successful call.
      ResourceAction.invokeDefaultActionMethod(this, ae);
      updateMenuState();
    } catch (NoSuchMethodException nsme) {
      log.warn("No method found for action command: "+actionId); //$NON-NLS-1$
    } catch (Exception e) {
      // Logs the cause rather than the outer exception, so the failure raised inside the invoked
      // method is what appears in the log.
      Throwable cause = e.getCause();
      log.warn(cause.getLocalizedMessage(),cause);
    }
  }

  /**
   * Create a new window
   */
  public void actionPerformed_new(ActionEvent ae) {
    // 'new' stays disabled until updateMenuState runs again and re-enables it along with the other
    // always-on actions.
    disableActions("new"); //$NON-NLS-1$

    SudokuWindow w2 = new SudokuWindow(this.hostApp);
    w2.setSize(this.getSize());
    // The new window is offset from this one by the larger of the top and left insets.
    int gap = Math.max(this.getInsets().top,this.getInsets().left);
    SwingUtils.positionRelativeOrZero(this, w2, gap, gap);
    w2.setVisible(true);
  }

  /**
   * Create a new game from the simple pool
   */
  public void actionPerformed_newGameSimple(ActionEvent ae) {
    //Reuse current window if blank
    boolean openNew = (isDocumentChanged() || !gameComp.getBoard().isBlank());

    // A window with changes or a non-blank board is kept and a new window is opened; otherwise w2
    // is this window and it is reused.
    SudokuWindow w2 = (openNew) ? new SudokuWindow(this.hostApp) : this;
    // Takes the head of the SIMPLE queue, indexed by the enum ordinal. The action disables itself
    // once that queue is empty, so it is no longer offered from the menu.
    SudokuBoard board = hostApp.puzzleQueues.get(Difficulty.SIMPLE.ordinal()).remove(0);
    if (hostApp.puzzleQueues.get(Difficulty.SIMPLE.ordinal()).isEmpty()) disableActions("newGameSimple"); //$NON-NLS-1$
    w2.setPuzzle(board);
    w2.setSourceText(hostApp.getAppName());
    w2.setRatingText(bundle.getString("skill.simple")); //$NON-NLS-1$
    if (!openNew) {
      setPuzzle(board);
    } else {
      w2.setSize(this.getSize());
      int gap = Math.max(this.getInsets().top,this.getInsets().left);
      SwingUtils.positionRelativeOrZero(this, w2, gap, gap);
      w2.setVisible(true);
    }
    // Asks the host to start its generator after every draw.
    hostApp.startGenerator();
  }

  /**
   * Create a new game from the easy pool
   */
  public void actionPerformed_newGameEasy(ActionEvent ae) {
    //Reuse current window if blank
    boolean openNew = (isDocumentChanged() || !gameComp.getBoard().isBlank());

    // Same flow as actionPerformed_newGameSimple, but drawing from the EASY queue and labelling
    // the rating with skill.easy.
    SudokuWindow w2 = (openNew) ? new SudokuWindow(this.hostApp) : this;
    SudokuBoard board = hostApp.puzzleQueues.get(Difficulty.EASY.ordinal()).remove(0);
    if (hostApp.puzzleQueues.get(Difficulty.EASY.ordinal()).isEmpty()) disableActions("newGameEasy"); //$NON-NLS-1$
    w2.setPuzzle(board);
    w2.setSourceText(hostApp.getAppName());
    w2.setRatingText(bundle.getString("skill.easy")); //$NON-NLS-1$
    if (!openNew) {
      setPuzzle(board);
    } else {
      w2.setSize(this.getSize());
      int gap = Math.max(this.getInsets().top,this.getInsets().left);
      SwingUtils.positionRelativeOrZero(this, w2, gap, gap);
      w2.setVisible(true);
    }
    hostApp.startGenerator();
  }

  /**
   * Create a new game from the medium pool
   */
  public void actionPerformed_newGameMedium(ActionEvent ae) {
    //Reuse current window if blank
    boolean openNew = (isDocumentChanged() || !gameComp.getBoard().isBlank());

    // The medium action draws from the INTERMEDIATE queue, and its action id is newGameMedium.
    SudokuWindow w2 = (openNew) ? new SudokuWindow(this.hostApp) : this;
    SudokuBoard board = hostApp.puzzleQueues.get(Difficulty.INTERMEDIATE.ordinal()).remove(0);
    if (hostApp.puzzleQueues.get(Difficulty.INTERMEDIATE.ordinal()).isEmpty()) disableActions("newGameMedium"); //$NON-NLS-1$
    w2.setPuzzle(board);
    w2.setSourceText(hostApp.getAppName());
    w2.setRatingText(bundle.getString("skill.medium")); //$NON-NLS-1$
    if (!openNew) {
      setPuzzle(board);
    } else {
      w2.setSize(this.getSize());
      int gap = Math.max(this.getInsets().top,this.getInsets().left);
      SwingUtils.positionRelativeOrZero(this, w2, gap, gap);
      w2.setVisible(true);
    }
    hostApp.startGenerator();
  }

  /**
   * Create a new game from the expert pool
   */
  public void actionPerformed_newGameExpert(ActionEvent ae) {
    //Reuse current window if blank
    boolean openNew = (isDocumentChanged() || !gameComp.getBoard().isBlank());
    // Same flow as the other difficulty actions, using the EXPERT queue and the skill.expert
    // rating text.
    SudokuWindow w2 = (openNew) ? new SudokuWindow(this.hostApp) : this;
    SudokuBoard board = hostApp.puzzleQueues.get(Difficulty.EXPERT.ordinal()).remove(0);
    if (hostApp.puzzleQueues.get(Difficulty.EXPERT.ordinal()).isEmpty()) disableActions("newGameExpert"); //$NON-NLS-1$
    w2.setPuzzle(board);
    w2.setSourceText(hostApp.getAppName());
    w2.setRatingText(bundle.getString("skill.expert")); //$NON-NLS-1$
    if (!openNew) {
      setPuzzle(board);
    } else {
      w2.setSize(this.getSize());
      int gap = Math.max(this.getInsets().top,this.getInsets().left);
      SwingUtils.positionRelativeOrZero(this, w2, gap, gap);
      w2.setVisible(true);
    }
    hostApp.startGenerator();
  }

  /**
   * Create a new game from the random selection
   */
  public void actionPerformed_newGameRandom(ActionEvent ae) {
    // Picks a queue index uniformly in 0..size-1 and draws again until the chosen queue has a
    // puzzle; with four queues and Math.random() returning 0.6, the index is 2. The rating shows
    // skill.random whichever queue supplied the puzzle.
    int queueIndex = (int)(Math.random() * hostApp.puzzleQueues.size());
    while (hostApp.puzzleQueues.get(queueIndex).isEmpty()) queueIndex = (int)(Math.random() * hostApp.puzzleQueues.size());
    // newGameRandom is disabled on every use, not only when a queue runs empty.
    disableActions("newGameRandom"); //$NON-NLS-1$

    //Reuse current window if blank
    boolean openNew = (isDocumentChanged() || !gameComp.getBoard().isBlank());

    SudokuWindow w2 = (openNew) ? new SudokuWindow(this.hostApp) : this;
    SudokuBoard board = hostApp.puzzleQueues.get(queueIndex).remove(0);
    w2.setPuzzle(board);
    w2.setSourceText(hostApp.getAppName());
    w2.setRatingText(bundle.getString("skill.random")); //$NON-NLS-1$
    if (!openNew) {
      setPuzzle(board);
    } else {
      w2.setSize(this.getSize());
      int gap = Math.max(this.getInsets().top,this.getInsets().left);
      SwingUtils.positionRelativeOrZero(this, w2, gap, gap);
      w2.setVisible(true);
    }
    hostApp.startGenerator();
  }

  /**
   * Open existing file
   */
  public void actionPerformed_open(ActionEvent ae) {
    // Offers to save unsaved changes first. YES saves and falls through to NO, so the open goes
    // ahead whatever the save result; CANCEL or closing the dialog aborts.
    if (isDocumentChanged()) {
      String title = PlatformResources.getPlatformResourceString(bundle,"dialog.new.save.title"); //$NON-NLS-1$
	  String message = PlatformResources.getPlatformResourceString(bundle,"dialog.new.save.message"); //$NON-NLS-1$
      int response = JOptionPane.showConfirmDialog(
	    this, message, title, JOptionPane.YES_NO_CANCEL_OPTION);
      switch (response) {
	    case JOptionPane.CANCEL_OPTION:
        case JOptionPane.CLOSED_OPTION: return;
        case JOptionPane.YES_OPTION:
		  actionPerformed_save(ae);
        case JOptionPane.NO_OPTION:
          break;
        default:
          return;
	  }
    }

	//Handle mac os x file dialog
    File file = null;
    // Mac OS uses the AWT FileDialog and other platforms the JFileChooser; a null directory or
    // file from the dialog means it was cancelled.
    if (isPlatformMacOS()) {
      log.trace("isMac"); //$NON-NLS-1$
      SwingUtils.centreRelative(this, openDialog);
      openDialog.setVisible(true);
      String dir = openDialog.getDirectory();
	  String fil = openDialog.getFile();
	  if (dir != null && fil != null)
		file = new File(dir,fil);
    } else {
      log.trace("isMac NOT"); //$NON-NLS-1$
	  SwingUtils.centreRelative(this, openChooser);
	  int choice = openChooser.showOpenDialog(this);
	  if (choice == JFileChooser.APPROVE_OPTION)
		file = openChooser.getSelectedFile();
    }

    //Load
    if (file != null && file.exists() && !file.isDirectory()) {
      // Only existing regular files are loaded, so a cancelled dialog leaves file null and nothing
      // happens. The document file and the unchanged flag are set only after a successful load.
      try {
        loadGame(this,file);
        setDocumentFile(file);
        setDocumentChanged(false);
	    if (!isVisible()) setVisible(true);
      } catch (SecurityException sece) {
  	    log.warn(sece.getLocalizedMessage(),sece);
        String loadError = PlatformResources.getPlatformResourceString(bundle,"dialog.open.error.title");
        JOptionPane.showMessageDialog(this,MessageFormat.format(PlatformResources.getPlatformResourceString(
					bundle,"dialog.open.error.message"),new Object[] {file.getName()}),
					loadError, JOptionPane.ERROR_MESSAGE);
      } catch (Exception e) {
  	    log.warn(e.getLocalizedMessage(),e);
        String loadError = PlatformResources.getPlatformResourceString(bundle,"dialog.open.error.title");
        JOptionPane.showMessageDialog(this,MessageFormat.format(PlatformResources.getPlatformResourceString(
					bundle,"dialog.open.error.message"),new Object[] {file.getName()}),
					loadError, JOptionPane.ERROR_MESSAGE);
      }
    }
  }

  /**
   * Save to existing file
   */
  public void actionPerformed_save(ActionEvent ae) {

    //Bounce to save as if no document current
    if (getDocumentFile() == null) {
      // With no file yet, Save As chooses one, and this method then returns.
      actionPerformed_saveAs(ae);
      return;
    }

    //Write to file
    try {
      // The changed flag is cleared only when the write succeeds; on an error it stays set, which
      // is how canClose detects a failed save.
      saveGame(this,getDocumentFile());
      setDocumentChanged(false);
    } catch (SecurityException sece) {
  	  log.warn(sece.getLocalizedMessage(),sece);
      String writeError = PlatformResources.getPlatformResourceString(bundle,"dialog.save.error.title");
      JOptionPane.showMessageDialog(this,
					MessageFormat.format(PlatformResources.getPlatformResourceString(bundle,"dialog.save.error.message"),new Object[] {getDocumentFile().getName()}),
					writeError, JOptionPane.ERROR_MESSAGE);
    } catch (IOException ioe) {
      log.warn(ioe.getLocalizedMessage(),ioe);
      String writeError = PlatformResources.getPlatformResourceString(bundle,"dialog.save.error.title");
      JOptionPane.showMessageDialog(this,
					MessageFormat.format(PlatformResources.getPlatformResourceString(bundle,"dialog.save.error.message"),new Object[] {getDocumentFile().getName()}),
					writeError, JOptionPane.ERROR_MESSAGE);
    }
  }

  /**
   * Open file dialog and save to location
   */
  public void actionPerformed_saveAs(ActionEvent ae) {
    // A blank board cannot be saved; the user gets an information message instead.
    if (gameComp.getBoard().isBlank()) {
		  String title = PlatformResources.getPlatformResourceString(bundle,"dialog.save.blank.title"); //$NON-NLS-1$
		  String message = PlatformResources.getPlatformResourceString(bundle,"dialog.save.blank.message"); //$NON-NLS-1$
      JOptionPane.showMessageDialog(this,message,title,JOptionPane.INFORMATION_MESSAGE);
		  return;
    }

	//Handle mac os x file dialog
    File file = null;
    if (isPlatformMacOS()) {
      SwingUtils.centreRelative(this, saveDialog);
      saveDialog.setVisible(true);
      String dir = saveDialog.getDirectory();
	  String fil = saveDialog.getFile();
	  if (dir != null && fil != null)
		file = new File(dir,fil);
    } else {
	  SwingUtils.centreRelative(this, saveChooser);
      int choice = saveChooser.showSaveDialog(this);
      if (choice == JFileChooser.APPROVE_OPTION)
        file = saveChooser.getSelectedFile();
	  // On the chooser path, .jsb is added when the name lacks it, so 'puzzle' and 'puzzle.txt'
	  // become 'puzzle.jsb' and 'puzzle.txt.jsb'.
	  if (file != null && !file.getName().endsWith(".jsb")) //$NON-NLS-1$
        file = new File(file.getAbsolutePath()+".jsb"); //$NON-NLS-1$
    }

    //Write to file
    if (file != null) {
      // On both paths, a name with no dot gets .jsb, so from the Mac OS dialog 'puzzle' becomes
      // 'puzzle.jsb' while 'puzzle.txt' is kept as it is.
      if (file.getName().indexOf(".") == -1) file = new File(file.getAbsolutePath()+".jsb"); //$NON-NLS-1$ //$NON-NLS-2$

      //Prompt for file overwrite
      if (file.exists()) {
        // Only YES goes on to overwrite an existing file; NO, CANCEL and closing the dialog all
        // abort the save.
        String title = PlatformResources.getPlatformResourceString(bundle,"dialog.save.overwrite.title"); //$NON-NLS-1$
	    String message = PlatformResources.getPlatformResourceString(bundle,"dialog.save.overwrite.message"); //$NON-NLS-1$
        int response = JOptionPane.showConfirmDialog(
		  this,MessageFormat.format(message,new Object[] {file.getName()}),
		  title, JOptionPane.YES_NO_CANCEL_OPTION);
        switch (response) {
          case JOptionPane.NO_OPTION:
		  case JOptionPane.CANCEL_OPTION:
          case JOptionPane.CLOSED_OPTION:
             return;
          case JOptionPane.YES_OPTION:
            break;
          default: return;
        }
      }

      //Save new file
      try {
        // The document file switches to the new name only after a successful write.
        saveGame(this,file);
        setDocumentFile(file);
        setDocumentChanged(false);
      } catch (SecurityException sece) {
  		log.warn(sece.getLocalizedMessage(),sece);
        String writeError = PlatformResources.getPlatformResourceString(bundle,"dialog.save.error.title"); //$NON-NLS-1$
        JOptionPane.showMessageDialog(this,
	  				MessageFormat.format(PlatformResources.getPlatformResourceString(bundle,"dialog.save.error.message"),new Object[] {file.getName()}), //$NON-NLS-1$
  	   				writeError, JOptionPane.ERROR_MESSAGE);
      } catch (IOException ioe) {
  		log.warn(ioe.getLocalizedMessage(),ioe);
        String writeError = PlatformResources.getPlatformResourceString(bundle,"dialog.save.error.title"); //$NON-NLS-1$
        JOptionPane.showMessageDialog(this,
	  				MessageFormat.format(PlatformResources.getPlatformResourceString(bundle,"dialog.save.error.message"),new Object[] {file.getName()}), //$NON-NLS-1$
  	   				writeError, JOptionPane.ERROR_MESSAGE);
  	  }
    }
  }

  /**
   * Close current window
   */
  public void actionPerformed_close(ActionEvent ae) {
	requestClose();
  }

  /**
   * Page layout for printing
   */
  public void actionPerformed_pageLayout(ActionEvent ae) {
	PrinterJob pj = PrinterJob.getPrinterJob();
    // pageDialog returns the format it was given if the user cancels, so cancelling keeps the
    // previous layout.
    pageFormat = pj.pageDialog(pageFormat==null ? pj.defaultPage() : pageFormat);
  }

  /**
   * Print game board via PrinterJob
   */
  public void actionPerformed_print(ActionEvent ae) {
	PrinterJob pj = PrinterJob.getPrinterJob();
    try {
      // printDialog returns false when the user cancels, and then nothing is printed.
      if (pj.printDialog()) {
	    // This window is the Printable, so its print(Graphics, PageFormat, int) renders the page.
	    pj.setPrintable(this,pageFormat==null ? pj.defaultPage() : pageFormat);
        pj.print();
      }
    } catch (PrinterException pe) {
      log.warn(pe.getLocalizedMessage(),pe);
      String printError = PlatformResources.getPlatformResourceString(bundle,"dialog.print.error.title"); //$NON-NLS-1$
      JOptionPane.showMessageDialog(this,PlatformResources.getPlatformResourceString(bundle,"dialog.print.error.message"),printError,JOptionPane.ERROR_MESSAGE); //$NON-NLS-1$
    }
  }

  /**
   * Quit the application
   */
  public void actionPerformed_quit(ActionEvent ae) {
	hostApp.shutdown();
  }

  /**
   * Check whether the current window may close, offering to save changes
   */
  @Override
  protected boolean canClose() {
    // Prompts only when the board has entries and the game is unsaved or changed; a blank board
    // closes without asking.
    if ((getDocumentFile() == null || isDocumentChanged()) && !gameComp.getBoard().isBlank()) {
      String title = PlatformResources.getPlatformResourceString(bundle,"dialog.quit.save.title"); //$NON-NLS-1$
	  String message = PlatformResources.getPlatformResourceString(bundle,"dialog.quit.save.message"); //$NON-NLS-1$
      int response = JOptionPane.showConfirmDialog(
	    this, message, title, JOptionPane.YES_NO_CANCEL_OPTION);
      switch (response) {
        case JOptionPane.CANCEL_OPTION:
        case JOptionPane.CLOSED_OPTION: return false;
        // YES saves and goes on to the close only once the game is saved. Cancel or closing the
        // dialog keeps the window open.
        case JOptionPane.YES_OPTION: actionPerformed_save(null);
          // The save can leave the game unsaved, for example after a cancelled Save As or a write
          // error, and the window then stays open. Otherwise YES falls through to the close steps.
          if (getDocumentFile() == null || isDocumentChanged()) return false;
        case JOptionPane.NO_OPTION:
        default: break;
	  }
	}

    //Stop any current solver
    if (solver != null && solver.isAlive()) {
      // A running solver is asked to stop before the window closes.
      solver.cancel();
    }

    //Remove listener
    if (gameComp != null) {
      SudokuBoard board = gameComp.getBoard();
      if (board != null) {
        // Detaches gameListener so this board stops reporting to the closing window.
        board.removeListener(gameListener);
      }
    }

	return true;
  }

  /**
   * Add entry to undo stack
   */
  protected void recordUndo(MoveTask move) {
    log.trace("Placing on undo stack: "+move+" (stack size: "+undoStack.size()+")");
    // Any new move discards the redo history, so redo only replays steps undone since the last
    // move.
    undoStack.add(move);
    //Wipe redo stack
    redoStack.clear();
  }

  /**
   * Undo last move
   */
  public void actionPerformed_undo(ActionEvent ae) {
    if (undoStack.isEmpty()) return;
    // Pops the most recent move. m2 snapshots the current board under the same action type before
    // that board is replaced, and goes on the redo stack so redo can bring it back.
    MoveTask m = (MoveTask)undoStack.remove(undoStack.size()-1);
    MoveTask m2 = new MoveTask(gameComp.getBoard(),m.getType());
    log.trace("Undoing: "+m);

    SudokuBoard newBoard = m.getBoard();
    // Installing m's board through setPuzzle also moves gameListener onto it.
    setPuzzle(newBoard);
    setDocumentChanged(true);

    //Add to redo stack
    redoStack.add(m2);
  }

  /**
   * Redo last undo
   */
  public void actionPerformed_redo(ActionEvent ae) {
    if (redoStack.isEmpty()) return;
    MoveTask m = (MoveTask)redoStack.remove(redoStack.size()-1);
    // Mirror of undo: the board being left goes on the undo stack, and the redo stack is not
    // cleared.
    MoveTask m2 = new MoveTask(gameComp.getBoard(),m.getType());
    log.trace("Redoing: "+m);

    SudokuBoard newBoard = m.getBoard();
    setPuzzle(newBoard);
    setDocumentChanged(true);

    //Add to undo stack
    undoStack.add(m2);
  }

  /**
   * Add a new game from text input
   */
  public void actionPerformed_input(ActionEvent ae) {
    String dialogTitle = (String)getResourceAction("input").getValue(Action.NAME); //$NON-NLS-1$
    String message = PlatformResources.getPlatformResourceString(bundle,"dialog.input.message"); //$NON-NLS-1$
    try {
      Object result = JOptionPane.showInputDialog(
        this, message, dialogTitle, JOptionPane.QUESTION_MESSAGE);
      // A null result means the dialog was cancelled; an empty string is ignored as well.
      if (result == null || result.equals("")) return;
      loadFromText((String)result);
      // Typed games have no file and are marked changed, so the next save goes through Save As.
      setDocumentFile(null);
      setDocumentChanged(true);
    } catch (RuntimeException rte) {
      log.warn(rte.getLocalizedMessage(),rte);
      // Nested guard: if the error text resources are missing, the failure is logged instead of
      // thrown.
      try {
        String inputError = PlatformResources.getPlatformResourceString(bundle,"dialog.input.error.title"); //$NON-NLS-1$
        JOptionPane.showMessageDialog(this,PlatformResources.getPlatformResourceString(bundle,"dialog.input.error.message"), //$NON-NLS-1$
	        inputError, JOptionPane.ERROR_MESSAGE);
      } catch (RuntimeException rte2) {
        //Catch error resulting from bad resource
        log.warn(rte2.getLocalizedMessage(),rte2);
      }
    }
  }

  /**
   * Fix all existing numbers
   */
  public void actionPerformed_fix(ActionEvent ae) {
    // The edit actions below all build their MoveTask from the board before changing it and record
    // it afterwards, so undo returns to the state before the edit.
    MoveTask m = new MoveTask(gameComp.getBoard(),BoardAction.FIX_NUMBERS);
    gameComp.getBoard().fixGivens();
    recordUndo(m);
    gameComp.requestFocusInWindow();
  }

  /**
   * Populate candidates for selected square
   */
  public void actionPerformed_candidates(ActionEvent ae) {
    // Cell actions do nothing when no cell is selected.
    Position sq = gameComp.getSelection();
    if (sq != null) {
      MoveTask m = new MoveTask(gameComp.getBoard(),BoardAction.POSSIBLES,sq);
      gameComp.getBoard().resetCell(sq.getRow(),sq.getCol());
      recordUndo(m);
    }
  }

  /**
   * Populate candidates for board
   */
  public void actionPerformed_candidatesAll(ActionEvent ae) {
    MoveTask m = new MoveTask(gameComp.getBoard(),BoardAction.POSSIBLES_ALL);
    gameComp.getBoard().resetAllCandidates();
    recordUndo(m);
  }

  /**
   * Eliminate duplicate numbers for current square
   */
  public void actionPerformed_eliminate(ActionEvent ae) {
    Position sq = gameComp.getSelection();
    if (sq != null) {
      MoveTask m = new MoveTask(gameComp.getBoard(),BoardAction.ELIMINATE,sq);
      gameComp.getBoard().computeCandidates(sq.getRow(),sq.getCol());
      recordUndo(m);
    }
  }

  /**
   * Eliminate duplicate numbers for entire board
   */
  public void actionPerformed_eliminateAll(ActionEvent ae) {
    MoveTask m = new MoveTask(gameComp.getBoard(),BoardAction.ELIMINATE_ALL);
    gameComp.getBoard().computeAllCandidates();
    recordUndo(m);
  }

  /**
   * Clear square contents
   */
  public void actionPerformed_clear(ActionEvent ae) {
    Position sq = gameComp.getSelection();
    if (sq != null) {
      MoveTask m = new MoveTask(gameComp.getBoard(),BoardAction.CLEAR_SQUARE,sq);
      // A null value empties the cell.
      gameComp.getBoard().setValue(sq.getRow(),sq.getCol(),null);
      recordUndo(m);
    }
  }

  /**
   * Clear candidates of current square
   */
  public void actionPerformed_clearCandidates(ActionEvent ae) {
    Position sq = gameComp.getSelection();
    if (sq != null) {
      MoveTask m = new MoveTask(gameComp.getBoard(),BoardAction.CLEAR_CANDIDATES,sq);
      // An empty array leaves the cell with no candidates.
      gameComp.getBoard().setCandidates(sq.getRow(),sq.getCol(),new Integer[0]);
      recordUndo(m);
    }
  }

  /**
   * Clear all entries from board
   */
  public void actionPerformed_clearAll(ActionEvent ae) {
    // Same save prompt as open, but with the clearAll title. YES saves and then falls through; NO
    // and any other answer go straight on to clear, and the clear is recorded for undo.
    if (isDocumentChanged()) {
      String title = PlatformResources.getPlatformResourceString(bundle,"dialog.clearAll.save.title"); //$NON-NLS-1$
	  String message = PlatformResources.getPlatformResourceString(bundle,"dialog.new.save.message"); //$NON-NLS-1$
      int response = JOptionPane.showConfirmDialog(
	    this, message, title, JOptionPane.YES_NO_CANCEL_OPTION);
      switch (response) {
	    case JOptionPane.CANCEL_OPTION:
        case JOptionPane.CLOSED_OPTION: return;
        case JOptionPane.YES_OPTION:
		  actionPerformed_save(ae);
        case JOptionPane.NO_OPTION:
      }
	}
    MoveTask m = new MoveTask(gameComp.getBoard(),BoardAction.CLEAR_ALL);
    gameComp.getBoard().clearUnfixed();
    recordUndo(m);
    gameComp.requestFocusInWindow();
  }

  /**
   * Clear all candidates from board
   */
  public void actionPerformed_clearAllCandidates(ActionEvent ae) {
    MoveTask m = new MoveTask(gameComp.getBoard(),BoardAction.CLEAR_ALL_CANDIDATES);
    gameComp.getBoard().clearCandidatesOfFixed();
    recordUndo(m);
    gameComp.requestFocusInWindow();
  }

  /**
   * Populate candidates for current board
   */
  public void actionPerformed_hint(ActionEvent ae) {
    try {
      // The hint solver gets a new SudokuBoard built from the current one rather than the
      // displayed board, and reports through HintDialogListener. The hint and solve actions stay
      // disabled while it runs.
      solver = new Solver(new SudokuBoard(gameComp.getBoard()));
      solver.addListener(new HintDialogListener(this,this));
      disableActions("solve","hint"); //$NON-NLS-1$ //$NON-NLS-2$
      solver.start();
      // A SolverQuickStopTask runs on its own thread alongside the solver.
      new Thread(new SolverQuickStopTask(this)).start();
    } catch (Exception e) {
      log.warn(e.getLocalizedMessage(),e);
      String title = PlatformResources.getPlatformResourceString(bundle,"dialog.hint.error.title"); //$NON-NLS-1$
      JOptionPane.showMessageDialog(this,
	    PlatformResources.getPlatformResourceString(bundle,"dialog.hint.error.message"), title,JOptionPane.ERROR_MESSAGE); //$NON-NLS-1$
    }
  }

  /**
   * Solve current board
   */
  public void actionPerformed_solve(ActionEvent ae) {
    try {
      //Stop any solver currently running
      if (solver != null) {
        // An earlier solver is cancelled and given up to 2000 ms to finish. If it is still alive,
        // the exception below ends in the error dialog and no new solver starts.
        solver.cancel();
        try {
          solver.join(2000);
        } catch (InterruptedException ie) {
          log.warn(ie.getLocalizedMessage(),ie);
        }
        if (solver != null && solver.isAlive()) {
          throw new RuntimeException("Unable to stop existing solver"); //$NON-NLS-1$
        }
      }

      // Unlike hint, this solver works on the displayed board itself, so the snapshot is taken
      // first and recorded for undo once the solver has started.
      MoveTask m = new MoveTask(gameComp.getBoard(),BoardAction.SOLVE);
      solver = new Solver(gameComp.getBoard());
      solver.addListener(new SolveListener(this,this));
      disableActions("solve","hint"); //$NON-NLS-1$ //$NON-NLS-2$
	  solver.start();
      recordUndo(m);
      new Thread(new SolverStopTask(this)).start();
    } catch (Exception e) {
      log.warn(e.getLocalizedMessage(),e);
      String title = PlatformResources.getPlatformResourceString(bundle,"dialog.solve.error.title"); //$NON-NLS-1$
      JOptionPane.showMessageDialog(this,
	    PlatformResources.getPlatformResourceString(bundle,"dialog.solve.error.message"), title,JOptionPane.ERROR_MESSAGE); //$NON-NLS-1$
    }
  }

  /**
   * Minimize current window
   */
  public void actionPerformed_minimize(ActionEvent ae) {
    setExtendedState(ICONIFIED);
  }

  /**
   * Minimize all open windows
   */
  public void actionPerformed_minimizeAll(ActionEvent ae) {
	for (DocumentFrame w : hostApp.getDocuments()) {
      // One WindowMaximizer per document is queued on the event dispatch thread.
      SwingUtilities.invokeLater(new WindowMaximizer(this,w));
    }
  }

  /**
   * Maximize current window
   */
  public void actionPerformed_maximize(ActionEvent ae) {
    // Acts only from the normal state. It saves location and size for restore and gives the menu
    // item named maximize the restore action, so the same entry toggles.
    if (getExtendedState() == NORMAL) {
      frameLocation = getLocation();
      frameSize = getSize();
      setExtendedState(MAXIMIZED_BOTH);
      hostApp.findMenuItemByName(menuBar,"maximize").setAction(getResourceAction("restore")); //$NON-NLS-1$ //$NON-NLS-2$
    }
  }

  /**
   * Restore current window
   */
  public void actionPerformed_restore(ActionEvent ae) {
    // Needs the state saved by maximize; without it, the exception is caught and logged by
    // actionPerformed.
    if (frameLocation == null || frameSize == null) {
	  throw new RuntimeException("Window state not saved"); //$NON-NLS-1$
    }
    // Tests both maximized bits; after restoring, the menu entry returns to the maximize action
    // and the saved values are cleared.
    if ((getExtendedState() & MAXIMIZED_BOTH) == MAXIMIZED_BOTH) {
      setExtendedState(NORMAL);
      hostApp.findMenuItemByName(menuBar,"restore").setAction(getResourceAction("maximize")); //$NON-NLS-1$ //$NON-NLS-2$
      frameLocation = null;
      frameSize = null;
    }
  }

  /**
   * Display help
   */
  public void actionPerformed_help(ActionEvent ae) {
    throw new RuntimeException("Not yet implemented"); //$NON-NLS-1$
  }

  /**
   * Display about dialog
   */
  public void actionPerformed_about(ActionEvent ae) {
    AboutDialog ad = new AboutDialog(hostApp,this,true);
    // On Mac OS the dialog is centred relative to null; elsewhere it is centred relative to this
    // window.
    SwingUtils.centreRelative(isPlatformMacOS() ? null : this, ad);
    ad.setVisible(true);
  }

  /**
   * Launch default browser to the web site
   */
  public void actionPerformed_website(ActionEvent ae) {
	try {
	  // Any failure to open the browser shows an error with the site address filled into the
	  // message.
	  BrowserLauncher launcher = new BrowserLauncher();
	  launcher.openURLinBrowser(hostApp.getWebsite());
	} catch (Exception e) {
      MessageFormat mf = new MessageFormat(PlatformResources.getPlatformResourceString(bundle,"dialog.error.launchurl")); //$NON-NLS-1$
      Object[] params = new Object[] {hostApp.getWebsite()};
      String title = PlatformResources.getPlatformResourceString(bundle,"dialog.error.title"); //$NON-NLS-1$
      JOptionPane.showMessageDialog(this, mf.format(params), title,
      JOptionPane.ERROR_MESSAGE);
    }
  }

  /**
   * Modify enabled status of menu entries
   */
  final void updateMenuState() {
    // Window actions need at least one document, open and save need their dialog or chooser, and
    // printing needs allowedPrint. new, close, quit and input are always enabled.
    setActionsEnabled(hostApp.hasDocuments(), "minimize","minimizeAll","maximize","restore"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
	setActionsEnabled(openChooser!=null || openDialog!=null,"open"); //$NON-NLS-1$
	setActionsEnabled(saveChooser!=null || saveDialog!=null,"save","saveAs"); //$NON-NLS-1$ //$NON-NLS-2$
	setActionsEnabled(allowedPrint,"pageLayout","print"); //$NON-NLS-1$ //$NON-NLS-2$
	enableActions("new","close","quit","input"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

    SudokuBoard board = gameComp.getBoard();
    String[] actions = new String[] {"save","saveAs","undo","redo","fix","clear","clearCandidates","candidates","eliminate","clearAll","clearAllCandidates","candidatesAll","eliminateAll","hint","solve"}; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$ //$NON-NLS-9$ //$NON-NLS-10$ //$NON-NLS-11$ //$NON-NLS-12$ //$NON-NLS-13$ //$NON-NLS-14$ //$NON-NLS-15$

    // A missing or blank board disables every action in the list, including save, undo and redo,
    // whatever the stacks hold.
    if (board == null || board.isBlank()) {
      disableActions(actions);
      return;
    }
    enableActions(actions);

    // No selection, or a fixed cell, disables the cell actions. On an editable cell, clear needs a
    // value and the candidate actions need an empty cell, so a cell holding 5 enables only clear.
    if (selectedSquare == null || board.isFixed(selectedSquare)) {
      disableActions("clear","clearCandidates","candidates","eliminate"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
    } else {
      setActionsEnabled(board.getValue(selectedSquare) != null,"clear"); //$NON-NLS-1$
      setActionsEnabled(board.getValue(selectedSquare) == null,"clearCandidates","candidates","eliminate"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    }

    setActionsEnabled(!undoStack.isEmpty(),"undo"); //$NON-NLS-1$
    setActionsEnabled(!redoStack.isEmpty(),"redo"); //$NON-NLS-1$
    setActionsEnabled(board.hasUserEntries(),"fix"); //$NON-NLS-1$

    // A full board offers hint and solve only when it is invalid; a partial board offers them only
    // when it has givens.
    if (board.isFull()) {
      setActionsEnabled(!board.isValid(),"hint","solve"); //$NON-NLS-1$ //$NON-NLS-2$
	} else {
      setActionsEnabled(board.hasGivens(),"hint","solve"); //$NON-NLS-1$ //$NON-NLS-2$
	}
  }

  //// Load/save ////

  /**
   * Load a game from file
   */
  private static void loadGame(SudokuWindow w, File file) throws IOException {
    ObjectInputStream oin = null;
    FileInputStream fin = null;
    try {
      fin = new FileInputStream(file);
      // Class names in the stream pass through isGameClass before resolution; any other class
      // fails with InvalidClassException, which is an IOException.
      oin = new ObjectInputStream(new BufferedInputStream(fin)) {
        @Override
        protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
          if (!isGameClass(desc.getName()))
            throw new InvalidClassException(desc.getName(), "Unexpected class in game file"); //$NON-NLS-1$
          return super.resolveClass(desc);
        }
      };
      // Objects are read in the order saveGame writes them: board, source, rating, description.
      SudokuBoard newBoard = (SudokuBoard)oin.readObject();
      String source = (String)oin.readObject();
      String rating = (String)oin.readObject();
      String description = (String)oin.readObject();

      w.setPuzzle(newBoard);
      // Null strings are shown as empty text.
      w.txtSource.setText((source==null) ? "" : source); //$NON-NLS-1$
      w.txtRating.setText((rating==null) ? "" : rating); //$NON-NLS-1$
      w.txtDescription.setText((description==null) ? "" : description); //$NON-NLS-1$
    } catch (ClassNotFoundException cnfe) {
      // Wrapped so that callers only have to handle IOException.
      throw new IOException(cnfe);
    } finally {
      // Closing oin also closes fin beneath it. fin is closed directly only if oin was never
      // built, for example when the stream header could not be read.
      if (oin != null) oin.close();
      else if (fin != null) fin.close();
    }
  }

  /**
   * Determine whether a class name may appear in a game file
   */
  private static boolean isGameClass(String name) {
    // Strips one leading '[' per array dimension. '[[I' becomes 'I', a one-letter primitive code,
    // and passes. '[Ljava.lang.Integer;' becomes 'java.lang.Integer' and is checked as a class
    // name; any other array form fails.
    String n = name;
    boolean isArray = false;
    while (n.startsWith("[")) { //$NON-NLS-1$
      n = n.substring(1);
      isArray = true;
    }
    if (isArray) {
      if (n.length() == 1) return true;
      if (n.startsWith("L") && n.endsWith(";")) n = n.substring(1, n.length() - 1); //$NON-NLS-1$ //$NON-NLS-2$
      else return false;
    }
    // Apart from names starting with 'snaq.', only classes directly in java.lang or java.util
    // pass. java.util.concurrent.Foo has package java.util.concurrent and fails, as does a name
    // with no dot, whose package is empty.
    if (n.startsWith("snaq.")) return true; //$NON-NLS-1$
    int dot = n.lastIndexOf('.');
    String pkg = (dot < 0) ? "" : n.substring(0, dot); //$NON-NLS-1$
    return pkg.equals("java.lang") || pkg.equals("java.util"); //$NON-NLS-1$ //$NON-NLS-2$
  }

  /**
   * Save a game to file
   */
  private static void saveGame(SudokuWindow w, File file) throws IOException {
    ObjectOutputStream oout = null;
    try {
      // Writes the four objects in the order loadGame reads them, so changing one side requires
      // the same change on the other.
      oout = new ObjectOutputStream(new BufferedOutputStream(new FileOutputStream(file)));
      oout.writeObject(w.gameComp.getBoard());
      oout.writeObject(w.txtSource.getText());
      oout.writeObject(w.txtRating.getText());
      oout.writeObject(w.txtDescription.getText());
    } finally {
      // Closing flushes the buffered stream, so the write is only complete once this runs.
      if (oout != null) oout.close();
    }
  }

  /**
   * Set game UI to use board
   */
  void setPuzzle(SudokuBoard board) {
    // Moves gameListener from the old board to the new one before display, so only the displayed
    // board reports to this window.
    gameComp.getBoard().removeListener(gameListener);
	board.addListener(gameListener);
    gameComp.setBoard(board);
  }

  /**
   * Create game from text format
   */
  private synchronized void loadFromText(String in) {
	//Try each supported pattern in turn
    Matcher m = null;
    // Patterns are tried in order 1 to 4. The first whole-string match is compiled again to get a
    // matcher, and m.matches() is what fills its groups.
    if (Pattern.matches(GAME_PATTERN1, in))
      m = Pattern.compile(GAME_PATTERN1).matcher(in);
    else if (Pattern.matches(GAME_PATTERN2, in))
      m = Pattern.compile(GAME_PATTERN2).matcher(in);
    else if (Pattern.matches(GAME_PATTERN3, in))
      m = Pattern.compile(GAME_PATTERN3).matcher(in);
    else if (Pattern.matches(GAME_PATTERN4, in))
      m = Pattern.compile(GAME_PATTERN4).matcher(in);

    if (m != null && m.matches()) {
      // The three text fields come in the order rating, source, description.
      String gridStr = m.group(1);
      String rating = m.group(2);
      String source = m.group(3);
      String description = m.group(4);

      //Update UI
      setPuzzle(new SudokuBoard(gridStr));
      gameComp.getBoard().fixGivens();
      txtSource.setText(source);
      txtRating.setText(rating);
      txtDescription.setText(description);
    } else {
      //Treat whole input as grid
      setPuzzle(new SudokuBoard(in));
      // In this branch the whole input went to the SudokuBoard string constructor; if that throws
      // a RuntimeException, it reaches the error dialog in actionPerformed_input.
      gameComp.getBoard().fixGivens();
      txtSource.setText(""); //$NON-NLS-1$
      txtRating.setText(""); //$NON-NLS-1$
      txtDescription.setText(""); //$NON-NLS-1$
    }
  }

  /**
   * Show popup menu for appropriate entry
   */
  void showPopup(MouseEvent me) {
    // The popup targets the current selection, which is remembered in popupPoint; with no
    // selection no menu appears.
    popupPoint = gameComp.getSelection();
    if (popupPoint == null) return;

    //Enable/disable menu depending on whether cell filled or not
    Integer value = gameComp.getBoard().getValue(popupPoint.getRow(), popupPoint.getCol());
    // The candidate submenu is enabled only for empty cells. The value item equal to the cell's
    // value is disabled, so a cell holding 4 disables the item at index 3.
    mSub.setEnabled(value == null);
    for (int i=0; i<9; i++) {
      miNum[i].setEnabled(!(value != null && value == (i+1)));
    }

    mPopup.show(gameComp,me.getX(),me.getY());
  }
}
