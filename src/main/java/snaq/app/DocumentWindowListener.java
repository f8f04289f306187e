/*
 * Recomputes a document frame's title when run on the event queue.
 */
package snaq.app;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class DocumentWindowListener extends WindowAdapter {
	final HostApplication host;

	DocumentWindowListener(HostApplication host) {
		this.host = host;
	}

	public void windowActivated(WindowEvent e) {
		HostApplication.log.debug("windowActivated: " + ((DocumentFrame) e.getSource()).getTitle());
		host.activeDocument = (DocumentFrame) e.getSource();
	}

	public void windowDeactivated(WindowEvent e) {
		HostApplication.log.debug("windowDeactivated: " + ((DocumentFrame) e.getSource()).getTitle());
		// Any deactivation clears the active document, so it stays null until another frame
		// activates.
		host.activeDocument = null;
	}

	public void windowClosing(WindowEvent e) {
		HostApplication.log.debug("windowClosing: " + ((DocumentFrame) e.getSource()).getTitle());
		DocumentFrame doc = (DocumentFrame) e.getWindow();
		if (! doc.canClose())
			return;
		doc.setVisible(false);
		host.removeDocumentFrame(doc);
		doc.dispose();
	}
}
