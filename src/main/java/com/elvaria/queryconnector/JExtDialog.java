package com.elvaria.queryconnector;

import java.awt.Dialog;
import java.text.MessageFormat;
import java.util.ResourceBundle;

import javax.swing.JDialog;

/**
 * Base dialog of the library: a JDialog that can center itself on the screen and reads its texts
 * from the languages bundle.
 */
public class JExtDialog extends JDialog {

    private static final ResourceBundle BUNDLE = ResourceBundle.getBundle("com/elvaria/queryconnector/languages"); // NOI18N

    public JExtDialog(Dialog owner, boolean modal) {
        super(owner, modal);
    }

    /**
     * Places the dialog, at its current size, in the middle of the screen.
     */
    public void centerOnScreen() {
        setLocationRelativeTo(null);
    }

    /**
     * Returns the text of key in the languages bundle.
     */
    protected String tr(String key) {
        return BUNDLE.getString(key);
    }

    /**
     * Returns the text of key in the languages bundle with {0}, {1}... replaced by args.
     */
    protected String tr(String key, Object... args) {
        return MessageFormat.format(BUNDLE.getString(key), args);
    }
}
