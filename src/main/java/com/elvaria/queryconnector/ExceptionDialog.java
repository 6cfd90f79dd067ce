/*
 * Builds a modal error window for one exception: its toString as a label on top, the printed stack
 * trace in a read-only scrolling area, and a Close button that disposes the window. Callers use
 * only the static show, which looks up a Dialog to own the window and places it over the given
 * component.
 */
package com.elvaria.queryconnector;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.PrintWriter;
import java.io.StringWriter;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

/**
 * Modal dialog that shows an exception: its message above, its stack trace below.
 */
public class ExceptionDialog extends JExtDialog {

    private ExceptionDialog(Dialog owner, Exception ex) {
        // Modal, so setVisible in show blocks until Close or the window's close box disposes the
        // dialog.
        super(owner, true);
        setTitle(tr("EXCEPTION_DIALOG_TITLE"));
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);

        JPanel content = new JPanel(new BorderLayout(0, 8));
        content.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
        content.add(new JLabel(ex.toString()), BorderLayout.NORTH);

        StringWriter trace = new StringWriter();
        // The trace, including any causes, is written into the StringWriter instead of standard
        // error.
        ex.printStackTrace(new PrintWriter(trace));
        JTextArea traceArea = new JTextArea(trace.toString());
        traceArea.setEditable(false);
        // Moves the caret to the start so the scroll pane opens at the top of the trace rather
        // than at its end.
        traceArea.setCaretPosition(0);
        JScrollPane scrollPane = new JScrollPane(traceArea);
        scrollPane.setPreferredSize(new Dimension(560, 240));
        content.add(scrollPane, BorderLayout.CENTER);

        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT, 10, 5));
        JButton closeButton = new JButton(tr("CLOSE_BUTTON"));
        closeButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                dispose();
            }
        });
        buttons.add(closeButton);
        content.add(buttons, BorderLayout.SOUTH);

        getContentPane().add(content);
        pack();
    }

    /**
     * Shows ex over parent and returns when the user closes the dialog.
     */
    public static void show(Component parent, Exception ex) {
        // When parent is neither a Dialog nor inside one, for example a component in a JFrame,
        // owner is null and the dialog has no owner.
        Dialog owner = parent instanceof Dialog ? (Dialog) parent : (Dialog) SwingUtilities.getAncestorOfClass(Dialog.class, parent);
        ExceptionDialog dialog = new ExceptionDialog(owner, ex);
        dialog.setLocationRelativeTo(parent);
        dialog.setVisible(true);
    }
}
