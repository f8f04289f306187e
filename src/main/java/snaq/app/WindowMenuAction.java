package snaq.app;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.Iterator;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;

/**
 * Class for the Window menu that reports the titles of all open document frames and allows
 * for them to be selected via the menu with its invocation.
 * Accelerators for this menu are not stored in the standard properties file but are added
 * dynamically for the keys 1-9.
 */
final class WindowMenuAction extends AbstractAction {
    final HostApplication host;

    WindowMenuAction(HostApplication host, String name, int keyVal, int keyFlags) {
    	super(name);
        this.host = host;
        // Only values 1 to 9 with at least one modifier get an accelerator. VK_1 to VK_9 are
        // consecutive, so keyVal 3 gives VK_1 + 2, which is VK_3.
        if (keyVal >= 1 && keyVal <= 9 && keyFlags != 0) 
            putValue(ACCELERATOR_KEY,KeyStroke.getKeyStroke(KeyEvent.VK_1 + keyVal - 1,keyFlags));
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // The source must be a JMenuItem; any other source throws ClassCastException.
        Action action = ((JMenuItem)e.getSource()).getAction();
        for(Iterator iter = host.menuActionTargets.entrySet().iterator(); iter.hasNext();) {
        	Map.Entry element = (Map.Entry)iter.next();
            // WindowMenuAction inherits identity equality, so this finds the entry for exactly
            // this menu item's action.
            if (element.getKey().equals(action)) {
                DocumentFrame frame = (DocumentFrame) element.getValue();
                // The frame is raised before requesting focus so that it is visible when it takes
                // focus.
                frame.toFront();
                frame.repaint();
                frame.requestFocusInWindow();
                return;
            }
        }
    }
}
