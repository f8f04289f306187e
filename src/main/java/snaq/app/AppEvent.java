package snaq.app;

import java.util.EventObject;

/**
* AppEvent.
*/
public class AppEvent extends EventObject
{
	/**
	* Constructs a <code>AppEvent</code> object.
	* @param owner the source of this event
	*/
	public AppEvent(final DocumentFrame owner)
	{
		super(owner);
	}
	
	/**
	* Returns the instance of the <code>DocumentFrame</code> sending this <code>AppEvent</code>.
	* This is contained in the <code>source</code> field of the event.
	* @return the <code>DocumentFrame</code> sending the <code>AppEvent</code>
	*/
	public DocumentFrame getDocumentFrame()
	{
		// EventObject refuses a null source and the constructor only takes a DocumentFrame, so the
		// cast below holds.
		Object o = getSource();
		if (o == null)
			return null;
		else
			return (DocumentFrame)o;
	}
}
