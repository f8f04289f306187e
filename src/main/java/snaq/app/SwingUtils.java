package snaq.app;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GraphicsConfiguration;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Utility methods for Swing-related tasks.
 */

public final class SwingUtils
{
	private static Logger log = LoggerFactory.getLogger(SwingUtils.class);

	private SwingUtils() { }

	/**
	 *  Sets the table column sizes to fit the column contents. This takes the maximum
	 *  of the header's preferred size and the preferred sizes of each cell, using
	 *  the associated table cell renderers; it also sets the preferred width of each
	 *  column to this size.
	 */
	public static void initTableColumnSizes(JTable table, TableModel model)
	{
		// The same index i addresses both the model and the table's column model, so column i of
		// the view is taken to show model column i. Each width is the larger of the header's and
		// the widest cell's preferred width.
		TableColumn column = null;
		Component comp = null;
		int headerWidth = 0;
		int cellWidth = 0;

		for (int i = 0; i < model.getColumnCount(); i++)
		{
			headerWidth = 0;
			cellWidth = 0;
			column = table.getColumnModel().getColumn(i);

			try
			{
				// Without a header renderer of its own, the header is measured with the table's
				// default String renderer. Row -1 marks the header cell.
				TableCellRenderer r = column.getHeaderRenderer();
				if (r == null)
					r = table.getDefaultRenderer(String.class);
				comp = r.getTableCellRendererComponent(table, column.getHeaderValue(), false, false, -1, i);
				headerWidth = comp.getPreferredSize().width;
			}
			catch (Exception e)
			{
				// A failure measuring the header leaves headerWidth at 0, so the column is sized
				// from its cells alone.
				e.printStackTrace();
			}

			// Every row is rendered once per column, so the cost grows with rows times columns.
			for (int j = 0; j < model.getRowCount(); j++)
			{
				comp = table.getDefaultRenderer(model.getColumnClass(i)).getTableCellRendererComponent(table, model.getValueAt(j, i), false, false, j, i);
				cellWidth = Math.max(comp.getPreferredSize().width,	cellWidth);
			}

			column.setPreferredWidth(Math.max(headerWidth, cellWidth));
		}
	}

	/**
	 * Positions a component relative to the supplied container (or the screen, if the container is null),
	 * using the supplied percentages, which are clamped to the range 0.0 to 1.0.
	 * A horizontal/vertical percentage of 0.0 corresponds to the left/top of the container;
	 * 1.0 corresponds to the right/bottom of the container.
	 * <p>
	 * Throws a NullPointerException if the component is null.
	 *
	 * @param container containing component (or null)
	 * @param component component to locate
	 * @param pctHorizontal percentage in horizontal direction
	 * @param pctVertical percentage in vertical direction
	 */
	public static void positionRelative(Container container, Component component, float pctHorizontal, float pctVertical)
	{
		// Without a graphics configuration, the default screen size is used, placed at origin 0,0.
		GraphicsConfiguration gc = component.getGraphicsConfiguration();
		Rectangle ds = (gc == null)?    new Rectangle(Toolkit.getDefaultToolkit().getScreenSize()):gc.getBounds();

		if (pctHorizontal < 0F)
			pctHorizontal = 0F;
		if (pctHorizontal > 1F)
			pctHorizontal = 1F;

		if (pctVertical < 0F)
			pctVertical = 0F;
		if (pctVertical > 1F)
			pctVertical = 1F;

		Dimension containerDim = (container != null)?container.getSize():new Dimension(ds.width,	ds.height);
		Dimension componentDim = component.getSize();
		// adjx and adjy are the space left over. If the component is larger than the container
		// they go negative and the component overhangs the left or top edge. Example: a container
		// 800 wide, a component 200 wide and 0.5 give x = container x + 300.
		int adjx = containerDim.width - componentDim.width;
		int adjy = containerDim.height - componentDim.height;

		// getLocation() is in the container's parent coordinates. These are screen coordinates
		// when the container is a top-level window.
		Point containerPos = (container != null)?container.getLocation():new Point(ds.x, ds.y);

		component.setLocation(containerPos.x + (int) (adjx * pctHorizontal), containerPos.y + (int) (adjy * pctVertical));
	}



	/**
	 * Positions a component centred horizontally within the supplied container (or the screen, if null),
	 * with its vertical centre at the golden-section point of the container's height.
	 * <p>
	 * Throws a NullPointerException if the component is null.
	 *
	 * @param container containing component (or null)
	 * @param component component to locate
	 */
	public static void positionGolden(Container container, Component component)
	{
		GraphicsConfiguration gc = component.getGraphicsConfiguration();
		Rectangle ds = (gc == null)?    new Rectangle(Toolkit.getDefaultToolkit().getScreenSize()):gc.getBounds();

		float scaleFactor = 1.618F;

		Dimension containerDim = (container != null)?container.getSize():new Dimension(ds.width,	ds.height);
		Dimension componentDim = component.getSize();
		// (1.618 - 1) / 1.618 is about 0.382, so the vertical centre sits 38% down. For a height
		// of 1000, adjv is 381, and a component 200 high gets y = container y + 281. Nothing is
		// clamped, so a tall component can start above the container.
		int adjv = (int) (containerDim.height * (scaleFactor - 1F) / scaleFactor);

		Point containerPos = (container != null)?container.getLocation():new Point(ds.x, ds.y);

		component.setLocation(containerPos.x + (int) ((containerDim.width - componentDim.width)/2F),
							  containerPos.y + (adjv - (int) (componentDim.height/2F)));
	}



	/**
	 * Positions a component on screen, using the supplied percentages.
	 * A horizontal/vertical percentage of 0.0 corresponds to the left/top
	 * of the visible screen; 1.0 corresponds to the right/bottom of the visible screen.
	 * <p>
	 * Throws a NullPointerException if the component is null.
	 *
	 * @param component component to locate
	 * @param pctHorizontal percentage in horizontal direction
	 * @param pctVertical percentage in vertical direction
	 */
	public static void positionOnScreen(Component component, float pctHorizontal, float pctVertical)
	{
		positionRelative(null, component, pctHorizontal, pctVertical);
	}

	/**
	 * Centres the component within the supplied container.
	 * Throws a NullPointerException if the component is null.
	 *
	 * @param container containing component (or null)
	 * @param component component to locate
	 */
	public static void centreRelative(Container container, Component component)
	{
		positionRelative(container, component, 0.5F, 0.5F);
	}

	/**
	 * Centres the component within the screen.
	 * Throws a NullPointerException if the component is null.
	 *
	 * @param component component to locate
	 */
	public static void centreOnScreen(Component component)
	{
		centreRelative(null, component);
	}

	/**
	 * Resizes the supplied component to a percentage of the size of the supplied container (or the screen, if no container supplied).
	 * E.g., a value of 0.5F will resize the component to 50% of the width/height of the container.
	 *
	 * @param container containing component (or null, for "on screen")
	 * @param component component to resize
	 * @param pctHorizontal percentage in horizontal direction
	 * @param pctVertical percentage in vertical direction
	 */
	public static void resizeRelative(Component container, Component component, float pctHorizontal, float pctVertical)
	{
		// A null component is ignored silently, unlike the positioning methods, which throw.
		if (component == null)
			return;
		// Only zero and negative factors are rejected. Factors above 1 make the component larger
		// than the container. Example: a 1920x1080 screen with 0.5 and 0.75 gives 960x810.
		if ((pctHorizontal <= 0F) || (pctVertical <= 0F))
			throw new IllegalArgumentException("Invalid factor");

		Dimension containerDim = (container != null)?container.getSize():Toolkit.getDefaultToolkit().getScreenSize();
		int cw = (int)(containerDim.width * pctHorizontal);
		int ch = (int)(containerDim.height * pctVertical);
		component.setSize(cw, ch);
	}

	/**
	 *  Positions a component relative to another component (or the screen origin, if null) by a given offset.
	 *  If the result does not fit within the screen bounds, the component is moved to the screen origin.
	 *  @param alignAgainst component to be aligned against (or null)
	 *  @param component component to be moved
	 *  @param xOffset offset in x direction
	 *  @param yOffset offset in y direction
	 */
	public static void positionRelativeOrZero(Component alignAgainst, Component component, int xOffset, int yOffset)
	{
		if (component == null)
			return;

		// The bounds come from alignAgainst's screen when it has one. Otherwise they are the
		// default screen size at origin 0,0.
		GraphicsConfiguration gc = (alignAgainst != null)?alignAgainst.getGraphicsConfiguration():null;
		Rectangle ds = (gc == null)?    new Rectangle(Toolkit.getDefaultToolkit().getScreenSize()):gc.getBounds();

		Point pos = (alignAgainst != null)?alignAgainst.getLocation():new Point(ds.x, ds.y);
		pos.setLocation(pos.x + xOffset, pos.y + yOffset);

		// The whole component rectangle must lie inside the bounds. Any overhang, including one
		// from a negative offset, sends the component to the top-left corner of the bounds
		// instead.
		if (ds.contains(new Rectangle(pos, component.getSize())))
		{
			component.setLocation(pos);
		}
		else
		{
			component.setLocation(ds.x, ds.y);
		}
	}

	/**
	 * Retrieves the class name of the Look and Feel with the given name.
	 * If no such L & F is installed, <code>null</code> is returned.
	 */
	public static String getLookAndFeelClassName(String lafName)
	{
		// Null or empty names return null without querying UIManager.
		if ((lafName == null) || lafName.equals(""))
			return null;

		UIManager.LookAndFeelInfo[] lf = UIManager.getInstalledLookAndFeels();

		for (int i = 0; i < lf.length; i++)
		{
			// The match is on the display name, exact and case-sensitive. The first installed
			// entry with that name wins.
			if (lf[i].getName().equals(lafName))
				return(lf[i].getClassName());
		}

		return null;
	}

  /**
   * Displays a modal JOptionPane dialog containing a throwable's stack trace message.
   * @param maxLines the maximum number of stack trace elements to show
   */
  public static void showExceptionDialog(Throwable e, int maxLines, Container parent, String title) {
    StringBuilder stackTrace = new StringBuilder();
    // The printable trace already holds each cause in turn.
    stackTrace.append(getPrintableStackTrace(e, maxLines));
    // Twenty rows with zero columns lets the width follow the text. The monospaced font keeps the
    // tab-indented frames aligned.
    JTextArea text = new JTextArea(20, 0);
    text.setFont(new Font("Monospaced", Font.PLAIN, 12));
    text.setText(stackTrace.toString());
    JScrollPane detailPane = new JScrollPane(text);
    // The dialog is modal, so this returns only after the user dismisses it.
    JOptionPane.showMessageDialog(parent, detailPane, title, JOptionPane.ERROR_MESSAGE);
  }

  /**
   * The output starts with the throwable's toString, followed by one tab-indented line per frame
   * and then each cause recursively. maxLines 0 means no limit, and a negative value prints no
   * frames. Example: 30 frames with maxLines 10 give 10 frame lines and "... 20 more".
   */
  public static String getPrintableStackTrace(Throwable e, int maxLines) {
    StringBuilder stackTrace = new StringBuilder();
    stackTrace.append(e.toString());
    stackTrace.append('\n');
    StackTraceElement[] elements = e.getStackTrace();
    for (int i = 0; i < elements.length && (maxLines == 0 || i < maxLines); i++) {
      stackTrace.append('\t');
  		stackTrace.append(elements[i].toString());
  		stackTrace.append('\n');
  	}
  	if (maxLines > 0 && elements.length > maxLines) {
    	stackTrace.append("\t... ");
      stackTrace.append(Integer.toString(elements.length - maxLines));
      stackTrace.append(" more");
      stackTrace.append('\n');
  	}
    if (e.getCause() != null) {
      stackTrace.append("Caused by:\n");
      stackTrace.append(getPrintableStackTrace(e.getCause(), maxLines));
    }
    return stackTrace.toString();
  }

  /**
   * Recursively enables or disables all components in a container hierarchy,
   * optionally setting the enabled state of their actions if possible.
   *
   * @param container the container that needs its component enabled state changed
   * @param enabled the enabled state of the components: true for enabled,
   * false for disabled
   * @param includeActions if true, the action associated with a component that
   * has its own <code>getAction()</code> method will be enabled or disabled
   * instead of the component itself
   */
  @SuppressWarnings("unchecked")
  public static void setEnabledComponents(Container container, boolean enabled, boolean includeActions) {
  	// Only these types are probed for getAction by reflection. Any other component is always
  	// enabled or disabled directly.
  	Class[] actionClasses = {AbstractButton.class, JComboBox.class, JTextField.class};
  	Component[] comps = container.getComponents();
  	for (int i = 0; i < comps.length; i++) {
  		Class cl = comps[i].getClass();
  		// Components that are not JComponents are skipped, along with everything inside them.
  		if (JComponent.class.isAssignableFrom(cl)) {
  			boolean done = false;
    		if (includeActions) {
    			try {
						for (int h = 0; !done && h < actionClasses.length; h++) {
							if (actionClasses[h].isAssignableFrom(cl)) {
								java.lang.reflect.Method meth = actionClasses[h].getMethod("getAction");
								Object action = meth.invoke(comps[i]);
								// When the component has an action, only the action is toggled and
								// its children are not visited. A Swing component bound to an
								// action follows the action's enabled state.
								if (action != null) {
  								((Action)action).setEnabled(enabled);
  								log.debug((enabled?"Enabled ":"Disabled ")+"action "+((Action)action).getValue(Action.NAME));
  								done = true;
  							}
  						}
  					}
					}
					catch (Exception ex) { ex.printStackTrace(); }
				}
				// This is reached when actions are excluded, when the component has no action, or
				// when the reflective call failed before done was set. Children are processed
				// before the container itself.
				if (!done) {
					JComponent jc = (JComponent)comps[i];
					setEnabledComponents(jc, enabled, includeActions);
					jc.setEnabled(enabled);
    		}
    	}
    }
  }

	/**
	 *  Removes the mnemonic character underlining from the supplied container's
	 *  direct sub-components (buttons, labels and tabbed pane tabs).
	 *  @param container the container to process
	 */
	@SuppressWarnings("unchecked")
	public static void removeDisplayedMnemonics(Container container)
	{
		// Only direct children are handled; nested containers are not searched.
		Class[] actionClasses = { AbstractButton.class, JLabel.class };
		Class[] intArgs = { Integer.TYPE };
		// An index of -1 means no character of the text is underlined.
		Object[] intParams = { -1 };
		Component[] comps = container.getComponents();

		for (int i = 0; i < comps.length; i++)
		{
			Class cl = comps[i].getClass();

			if (JComponent.class.isAssignableFrom(cl))
			{
				boolean done = false;

				try
				{
					for (int h = 0; !done && h < actionClasses.length; h++)
					{
						if (actionClasses[h].isAssignableFrom(cl))
						{
							java.lang.reflect.Method meth = actionClasses[h].getMethod("getDisplayedMnemonicIndex");
							Object result = meth.invoke(comps[i]);

							// Components with no displayed mnemonic are left untouched.
							if (((Integer) result).intValue() > -1)
							{
								meth = actionClasses[h].getMethod("setDisplayedMnemonicIndex", intArgs);
								meth.invoke(comps[i], intParams);
							}

							done = true;
						}
					}

					// Tabbed panes are handled tab by tab, because each tab holds its own
					// displayed mnemonic index.
					if (!done && JTabbedPane.class.isAssignableFrom(cl))
					{
						JTabbedPane jt = (JTabbedPane)comps[i];
						for (int t = 0; t < jt.getTabCount(); t++)
						{
							if (jt.getDisplayedMnemonicIndexAt(t) > -1)
								jt.setDisplayedMnemonicIndexAt(t, -1);
						}
					}
				}
				catch (Exception ex)
				{
					// A failure on one component is printed, and the remaining components are
					// still processed.
					ex.printStackTrace();
				}
			}
		}
	}

	/**
	 *  Expands or collapses a tree path and its children (to a given depth). Expected
	 *  usage would be to collapse branches to a given depth, i.e., to display
	 *  the tree with the top N levels showing for instance.
	 *  @param path the tree path to expand or collapse
	 *  @param branchLevels number of levels below the given path to process; zero or negative processes the whole branch
	 *  @param expand if true expand the branches; if false, collapse them
	 */
	public static void expandOrCollapseTreePath(JTree tree, TreePath path, int branchLevels, boolean expand)
	{
		// The starting path counts as level 0.
		expandPathAtLevel(tree, path, branchLevels, 0, expand);
	}

	/**
	 *  Recursively pathfinds to a given level in a JTree.
	 *  @param path path tree whose children we are searching for further paths
	 *  @param maxLevel deepest level to which we are expanding the tree
	 *  @param level level at which we are now searching
	 *  @param expand if true expand the branches; if false, collapse them
	 */
	private static void expandPathAtLevel(JTree tree, TreePath path, int maxLevel, int level, boolean expand)
	{
		log.trace("Exp level " + level + ", exp=" + expand);

		// Expansion stops at maxLevel. With maxLevel zero or negative, the whole branch is
		// expanded.
		if (expand && (maxLevel > 0) && (maxLevel <= level)) // if zero or negative, go all the way down the tree
			return;

		Object lastPathSection = path.getLastPathComponent();
		TreeModel m = tree.getModel();

		// Children are handled before this path, so the deepest paths are expanded or collapsed
		// first. When collapsing, only paths at level maxLevel or deeper are collapsed, and
		// shallower ones stay open. A zero or negative maxLevel collapses everything.
		if (m.getChildCount(lastPathSection) >= 0)
		{
			// Now recurse for each child
			for (int i = 0; i < m.getChildCount(lastPathSection); i++)
			{
				// Get the path of the child
				TreePath newPath = path.pathByAddingChild(m.getChild(lastPathSection, i));
				// Now dive to a lower level
				expandPathAtLevel(tree, newPath, maxLevel, level+1, expand);
			}

			// If we must collapse and are above the last level, no further action
			if (!expand && (level < maxLevel))
				return;
		}

		// Finally, expand or collapse this path
		if (expand)
		{
			tree.expandPath(path);
			log.trace("Path expanded at level "+level+"-"+path);
		}
		else
		{
			tree.collapsePath(path);
			log.trace("Path collapsed at level "+level+"-"+path);
		}
	}

}
