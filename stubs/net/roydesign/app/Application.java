/*
 * Stand-in for MRJAdapter's net.roydesign.app.Application, which no package registry serves.
 * Only the members that this program calls are here; on platforms other than Mac OS the menu
 * items it hands out are plain Swing items.
 */
package net.roydesign.app;

public class Application
{
	private int shortcutKeyMask;

	public Application()
	{
	}

	/** Sets the modifier mask the application uses for its menu shortcuts. */
	public void setShortcutKeyMask(int mask)
	{
		shortcutKeyMask = mask;
	}

	/** Returns a new Quit item for a menu bar; each menu bar needs its own. */
	public QuitJMenuItem getQuitJMenuItem()
	{
		return new QuitJMenuItem();
	}

	/** Returns a new About item for a menu bar; each menu bar needs its own. */
	public AboutJMenuItem getAboutJMenuItem()
	{
		return new AboutJMenuItem();
	}
}
