package com.elvaria.queryconnector;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

/**
 * Modal dialog that lists the system's ODBC data sources and lets the user choose one. After it
 * closes, isApproved tells whether OK closed it and getSelectedDSN gives the chosen source.
 */
public class ODBCSelectorDialog extends JExtDialog {

    private boolean approved;
    private JList sourceList;

    public ODBCSelectorDialog(Dialog owner) {
        super(owner, true);
        initComponents();
        try {
            sourceList.setListData(ODBCNames.getNames().toArray());
        } catch (IOException ex) {
            // The sources could not be listed: the list stays empty.
            ExceptionDialog.show(owner, ex);
        }
        pack();
        setLocationRelativeTo(owner);
    }

    private void initComponents() {
        setTitle(tr("ODBC_SELECTOR_TITLE"));
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);

        JPanel content = new JPanel(new BorderLayout(0, 8));
        content.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
        content.add(new JLabel(tr("ODBC_SOURCES_LABEL")), BorderLayout.NORTH);

        sourceList = new JList();
        sourceList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        JScrollPane scrollPane = new JScrollPane(sourceList);
        scrollPane.setPreferredSize(new Dimension(300, 180));
        content.add(scrollPane, BorderLayout.CENTER);

        // --- Buttons: OK approves the selection, Cancel leaves it.
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT, 10, 5));
        JButton okButton = new JButton(tr("OK_BUTTON"));
        okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                approved = true;
                dispose();
            }
        });
        buttons.add(okButton);
        JButton cancelButton = new JButton(tr("CANCEL_BUTTON"));
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                dispose();
            }
        });
        buttons.add(cancelButton);
        content.add(buttons, BorderLayout.SOUTH);

        getContentPane().add(content);
    }

    public boolean isApproved() {
        return approved;
    }

    /**
     * The source chosen in the list; one with no name when nothing is chosen.
     */
    public ODBCSource getSelectedDSN() {
        return new ODBCSource((String) sourceList.getSelectedValue());
    }
}
