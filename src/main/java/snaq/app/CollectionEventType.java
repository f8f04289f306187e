package snaq.app;

/**
 * Event type values fired when documents are added to or removed from a document collection.
 *
 */
enum CollectionEventType {
    /**
     * Says whether a document was added to the collection or removed from it.
     */
    DOCUMENT_ADDED, DOCUMENT_REMOVED;
    
}
