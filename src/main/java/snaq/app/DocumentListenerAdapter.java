package snaq.app;

/**
 * A no-op implementation of {@link DocumentListener}.
 */
public class DocumentListenerAdapter implements DocumentListener {
	/**
	 * Empty bodies let subclasses override only the events they need.
	 */
	public void fileChanged(AppEvent e) {}
	public void documentChanged(AppEvent e) {}
	public void disposing(AppEvent e) {}
}
