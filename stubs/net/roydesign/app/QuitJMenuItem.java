/*
 * Stand-in for MRJAdapter's net.roydesign.app.QuitJMenuItem, which no package registry serves:
 * a plain menu item that the caller gives its action.
 */
package net.roydesign.app;

import javax.swing.JMenuItem;

public class QuitJMenuItem extends JMenuItem
{
}
