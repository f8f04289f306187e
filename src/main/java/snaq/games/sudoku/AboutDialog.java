package snaq.games.sudoku;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.text.MessageFormat;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

import snaq.platform.PlatformResources;

/**
 * Dialog showing the application name, version, author and web site, with buttons to visit the
 * site and to close; Escape closes it too.
 */
public class AboutDialog extends JDialog {
    static final long serialVersionUID = 1L;

    /** The host application described */
    final GameAppHost host;
    JButton bWebsite;
    JButton bClose;

    /**
     * Create the dialog.
     * @param host The host application to describe
     * @param owner The owner frame, or null
     * @param modal Whether the dialog is modal
     */
    public AboutDialog(GameAppHost host, Frame owner, boolean modal) {
        super(owner, modal);
        this.host = host;
        ResourceBundle bundle = host.getBundle();
        setTitle(MessageFormat.format(PlatformResources.getPlatformResourceString(bundle, "about.title"), new Object[] {host.getAppName()}));

        JPanel pText = new JPanel(new GridLayout(0, 1));
        pText.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        pText.add(new JLabel(host.getAppName()));
        pText.add(new JLabel(MessageFormat.format(PlatformResources.getPlatformResourceString(bundle, "about.version"), new Object[] {host.getVersion()})));
        pText.add(new JLabel(MessageFormat.format(PlatformResources.getPlatformResourceString(bundle, "about.author"), new Object[] {host.getAuthor()})));
        pText.add(new JLabel(host.getWebsite()));

        ActionListener buttonListener = new ButtonActionListener(this);
        bWebsite = new JButton(PlatformResources.getPlatformResourceString(bundle, "about.website"));
        bWebsite.addActionListener(buttonListener);
        bClose = new JButton(PlatformResources.getPlatformResourceString(bundle, "about.close"));
        bClose.addActionListener(buttonListener);
        JPanel pButtons = new JPanel();
        pButtons.add(bWebsite);
        pButtons.add(bClose);

        getContentPane().add(pText, BorderLayout.CENTER);
        getContentPane().add(pButtons, BorderLayout.SOUTH);
        getRootPane().setDefaultButton(bClose);
        getRootPane().registerKeyboardAction(new CloseDialogListener(this),
            KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
        setResizable(false);
        pack();
    }

    /**
     * Open the web site, as the host's website action does.
     * @param e The button event.
     */
    void onWebsite(ActionEvent e) {
        host.actionPerformed_website(e);
    }

    /**
     * Close the dialog.
     * @param e The button event, or null.
     */
    void onClose(ActionEvent e) {
        dispose();
    }

} // end AboutDialog class
