package snaq.app;

/**
 * Class for event types for document, document frame components.
 *
 */
enum DocumentEventType {
    /**
     * Each constant matches one DocumentListener method: fileChanged, documentChanged and
     * disposing.
     */
    FILE_CHANGED, DOCUMENT_CHANGED, DISPOSING;
}
