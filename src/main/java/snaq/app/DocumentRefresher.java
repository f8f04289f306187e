package snaq.app;

class DocumentRefresher implements Runnable {
	final DocumentFrame document;

	DocumentRefresher(DocumentFrame document) {
		this.document = document;
	}

	/**
	 * Refreshes the frame title; the DocumentFrame constructor queues this on the event thread.
	 */
	public void run() { document.updateTitle(); }
}
