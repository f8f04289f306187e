package snaq.app;

import java.util.EventListener;

/**
 * Interface for events fired from a {@link HostApplication}.
 *
 */
public interface HostListener
	extends EventListener
{
	/**
	 * Fired when a document window is added to a host.
	 */
	public abstract void documentAdded(AppEvent e);

	/**
	 * Fired when a document window is removed from a host.
	 */
	public abstract void documentRemoved(AppEvent e);
}
