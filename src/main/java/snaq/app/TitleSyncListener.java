package snaq.app;

import java.util.Iterator;
import java.util.Map;

import javax.swing.Action;

/**
 * Class to keep titles in the Window menu synchronized with the document titles.
 */
class TitleSyncListener extends DocumentListenerAdapter {
    final HostApplication owner;

    TitleSyncListener(HostApplication owner) { 
    	super();
        this.owner = owner; 
    }    
    @Override
    public void fileChanged(AppEvent e) {
        // change all occurrences of the window menu action names
        DocumentFrame frame = e.getDocumentFrame();
        // Events without a host frame are ignored.
        if (frame == null) return;
        // menuActionTargets maps each WindowMenuAction to its frame. Renaming every action bound
        // to this frame keeps the Window menu entries in step with the title after a save or open.
        for (Iterator it = owner.menuActionTargets.entrySet().iterator(); it.hasNext(); ){
            Map.Entry entry = (Map.Entry) it.next();
            if (entry.getValue().equals(frame)) {
                ((WindowMenuAction) entry.getKey()).putValue(Action.NAME,frame.getDocumentTitle());
            }
        }
    }
}
