/*
 * Ignores added documents; on removal it logs a trace and has the host refresh its menu state,
 * which disables document actions once none remain open.
 */
package snaq.games.sudoku;

import snaq.app.AppEvent;
import snaq.app.HostListener;

class DocumentFrameListener implements HostListener
{
	final GameAppHost host;
	
	DocumentFrameListener(final GameAppHost host)
	{
		this.host = host;
	}
	
	@Override
	public void documentAdded(final AppEvent e) {}
	
	@Override
	public void documentRemoved(final AppEvent e)
	{
		GameAppHost.logger.trace("documentFrameRemoved");
		host.updateMenuState();
	}
}
