package snaq.app;

import java.util.EventListener;

/**
 * Listener interface to receive notifications when events occur on <code>DocumentFrame</code>
 * objects. These events fall under three categories:
 * <ol>
 *  <li>Triggered whenever a file is saved or opened from a DocumentFrame object. The 
 *  <code>AppEvent</code> being passed will be of type <code>DocumentEventType.FILE_CHANGED</code>.
 *  </li>
 *  <li>Triggered whenever a property configurable by application code --such as title, 
 *  icon, size, etc.-- is modified. The <code>AppEvent</code> will be of type 
 *  <code>DocumentEventType.DOCUMENT_CHANGED</code>.</li>
 *  <li>Triggered whenever a <code>DocumentFrame</code> object is disposed itself but
 *  before any other disposal code is run. The <code>AppEvent</code> event will be
 *  of type <code>DocumentEventType.DISPOSING</code>.</li>
 * </ol>
 *
 */
public interface DocumentListener extends EventListener {
    
    /**
     * Invoked when a file is <em>saved</em> or <em>opened</em> from the source of the given
     * <code>AppEvent</code>.
     *
     * @param e the <code>AppEvent</code> object representing the event
     */
    public void fileChanged(AppEvent e);
    
    /**
     * Invoked when a property configurable by application code is changed.
     *
     * @param e the <code>AppEvent</code> object representing the event
     */
    public void documentChanged(AppEvent e);
    
    /**
     * This event will be delivered whenever a <code>DocumentFrame</code> (and subclasses) is
     * disposed (via the <code>dispose()</code> method). This event will be raised first if
     * this <code>DocumentListener</code> is attached to a <code>DocumentFrame</code> object.
     *
     * @param e the <code>AppEvent</code> object representing the event
     */
    public void disposing(AppEvent e);
}
