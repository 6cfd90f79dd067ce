/*
 * Runs a five-page dialog that gathers database connection settings, checks them, takes a SQL
 * query, previews its rows and hands the result to a WizardListener. The pages are cards of one
 * CardLayout named "step0" to "step4", plus a "waiting" card. changePage shows a page, bolds the
 * matching side label and records the page in lastStep. The two slow actions, probing a connection
 * and running the preview query, run on TestConnection and QueryPreview threads, which post their
 * outcome back with SwingUtilities.invokeLater. The shared connection field is set before those
 * threads or finish read it, either by testConnection or by modifyQuery, which opens the wizard
 * straight on the query page.
 */
package com.elvaria.queryconnector;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.CDATASection;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * On finish, or on a confirmed abort, the dialog disposes itself and then notifies the listener,
 * if there is one.
 */
public class DBConnectorWizard extends JExtDialog {

    /**
     * One entry of the JDBC driver combo box, built by loadDrivers from an XML driver element; the
     * combo box displays toString, and selecting an entry copies urlExample into the URL field.
     */
    public class DriverItem {

        public final String driverClass;
        public final String driverName;
        public final String urlExample;

        /**
         * The parameter order is name, class, URL, which differs from the field order; loadDrivers
         * passes label, class and url in that order.
         */
        public DriverItem(String driverName, String driverClass, String urlExample) {
            this.driverClass = driverClass;
            this.driverName = driverName;
            this.urlExample = urlExample;
        }

        @Override
        public String toString() {
            // The combo box shows this text, so a driver named "Sample" with class
            // "org.sample.Driver" appears as "Sample (org.sample.Driver)".
            return driverName + " (" + driverClass + ")";
        }

        public String getSampleUrl() {
            return urlExample;
        }
    }

    /**
     * May be null, since the no-argument constructor passes null; both uses check it before
     * calling.
     */
    private WizardListener listener;
    /**
     * The page shown by the last changePage call. The waiting card does not change it, so
     * stopWaiting() can return to the page that was left: 1 after a failed connection test, 2
     * after a failed preview.
     */
    private int lastStep;
    /**
     * The ODBC source chosen in the selector; testConnection uses it only when the ODBC radio
     * button is selected and isValid returns true.
     */
    private ODBCSource dbSource = new ODBCSource(null);
    /**
     * Connection settings shared with the worker threads and with finish; testConnection sets it
     * before starting its probe, or modifyQuery sets it, and QueryPreview and finish read it.
     */
    private DBConnection connection;
    private JButton abortStep0;
    private JButton abortStep1;
    private JButton abortStep2;
    private JButton abortStep3;
    private JButton abortStep4;
    private JButton backToStep1Btn;
    private JButton backToStep2Btn;
    private JButton backToStep3Btn;
    private JPanel centerParameterContainer;
    private JRadioButton chooseJDBCDriver;
    /**
     * testConnection takes the ODBC path exactly when this is selected; otherwise it reads the
     * JDBC fields.
     */
    private JRadioButton chooseODBCDriver;
    private JButton configODBC;
    private JButton confirmButton;
    private ButtonGroup connectionButtonGroup;
    private JPanel dbConnectionStep;
    private JPanel dbConnectionStepButtonPanel;
    private JPanel dbConnectionStepCenterPanel;
    private JPanel driverListContainer;
    private JPanel endingStep;
    private JPanel endingStepButtonContainer;
    /**
     * Error line on the connection page; changePage blanks it, and so does each radio-button
     * change.
     */
    private JLabel errorTextStep1;
    /**
     * Error line on the query page, set by checkQuery and queryFailed.
     */
    private JLabel errorTextStep2;
    private JPanel firstStep;
    private JPanel firstStepButtonContainer;
    private JLabel jLabel1;
    private JLabel jLabel10;
    private JLabel jLabel11;
    private JLabel jLabel12;
    private JLabel jLabel13;
    private JLabel jLabel2;
    private JLabel jLabel3;
    private JLabel jLabel4;
    private JLabel jLabel5;
    private JLabel jLabel7;
    private JLabel jLabel8;
    private JLabel jLabel9;
    private JPanel jPanel1;
    private JPanel jPanel10;
    private JPanel jPanel11;
    private JPanel jPanel12;
    private JPanel jPanel13;
    private JPanel jPanel14;
    private JPanel jPanel15;
    private JPanel jPanel16;
    private JPanel jPanel17;
    private JPanel jPanel18;
    private JPanel jPanel19;
    private JPanel jPanel2;
    private JPanel jPanel20;
    private JPanel jPanel21;
    private JPanel jPanel3;
    private JPanel jPanel4;
    private JPanel jPanel5;
    private JPanel jPanel6;
    private JPanel jPanel7;
    private JPanel jPanel8;
    private JPanel jPanel9;
    /**
     * Raw JComboBox holding DriverItem objects; the casts of getSelectedItem rely on loadDrivers
     * adding nothing else.
     */
    private JComboBox jdbcDriver;
    private JTextField jdbcUrl;
    private JPanel leftParameterContainer;
    private JLabel odbcState;
    private JPanel parameterContainer;
    private JPasswordField password;
    private JPanel queryPreviewContainer;
    /**
     * Created as a ResultSetTable; a successful preview replaces its model each time.
     */
    private JTable queryResult;
    private JScrollPane queryResultScrollPane;
    private JPanel queryResultStep;
    private JPanel queryResultStepButtonContainer;
    /**
     * Its text is the query that is previewed and the one passed to the listener on finish;
     * modifyQuery fills it in.
     */
    private JTextArea querySQL;
    private JScrollPane querySQLScrollPane;
    private JPanel queryStep;
    private JPanel queryStepButtonContainer;
    private JPanel queryTextAreaContainer;
    /**
     * Read only by finish, which forwards its state to the listener.
     */
    private JCheckBox saveConnectionInfo;
    private JLabel saveInformationWarning;
    private JLabel settingsLabel;
    /**
     * The four side labels are named step1 to step4 so that setStep can find them by name.
     */
    private StepLabel step1;
    private StepLabel step2;
    private StepLabel step3;
    private StepLabel step4;
    private JLabel stepsTitle;
    private JButton testDriverClass;
    private JButton toStep1Btn;
    private JButton toStep2Btn;
    private JButton toStep3Btn;
    private JButton toStep4Btn;
    private JTextField username;
    private JPanel waitingPanel;
    private JPanel wizardContainer;
    private JPanel wizardSteps;

    /**
     * The build order matters: initComponents creates the widgets that loadDrivers fills and that
     * the following lines reset.
     */
    public DBConnectorWizard(WizardListener listener) {
        // The cast picks the Dialog overload for the null owner.
        super((Dialog) null, false);
        this.listener = listener;
        initComponents();
        setSize(722, 476);
        // Adding the first driver to the empty combo box selects it, which fires
        // jdbcDriverActionPerformed and copies that driver's sample URL into jdbcUrl.
        loadDrivers();
        // initComponents leaves the placeholder "<errore>" in both error labels; they are blanked
        // before the first page appears.
        errorTextStep1.setText("");
        errorTextStep2.setText("");
        // Without this call the CardLayout would keep showing its first card, the waiting panel,
        // because that card was added first.
        changePage(0);

        // The parameter block gets 125 pixels of height on Windows and 135 elsewhere; the width of
        // 0 does not matter, because the block sits in the NORTH of a BorderLayout, which
        // stretches it to full width.
        if (OS.isWindows()) {
            parameterContainer.setPreferredSize(new Dimension(0, 125));
        } else {
            parameterContainer.setPreferredSize(new Dimension(0, 135));
        }

        // Lays the dialog out again after the height change above, then centres it.
        pack();
        centerOnScreen();
    }

    /**
     * Opens without a listener, so finishing or aborting only disposes the dialog.
     */
    public DBConnectorWizard() {
        this(null);
    }

    /**
     * Builds every page and adds it to wizardContainer under the card name that changePage and
     * waiting show; the names must stay "waiting" and "step0" to "step4".
     */
    private void initComponents() {
        connectionButtonGroup = new ButtonGroup();
        wizardSteps = new ImagePanel();
        jPanel21 = new JPanel();
        stepsTitle = new JLabel();
        step1 = new StepLabel();
        step2 = new StepLabel();
        step3 = new StepLabel();
        step4 = new StepLabel();
        wizardContainer = new JPanel();
        waitingPanel = new JPanel();
        jLabel12 = new JLabel();
        firstStep = new JPanel();
        jPanel7 = new JPanel();
        jLabel8 = new JLabel();
        jPanel20 = new JPanel();
        jLabel9 = new JLabel();
        jLabel10 = new JLabel();
        firstStepButtonContainer = new JPanel();
        jPanel9 = new JPanel();
        abortStep0 = new JButton();
        jPanel10 = new JPanel();
        toStep1Btn = new JButton();
        dbConnectionStep = new JPanel();
        dbConnectionStepButtonPanel = new JPanel();
        jPanel8 = new JPanel();
        abortStep1 = new JButton();
        jPanel11 = new JPanel();
        toStep2Btn = new JButton();
        dbConnectionStepCenterPanel = new JPanel();
        jPanel1 = new JPanel();
        chooseODBCDriver = new JRadioButton();
        jPanel2 = new JPanel();
        jPanel3 = new JPanel();
        configODBC = new JButton();
        odbcState = new JLabel();
        jPanel5 = new JPanel();
        chooseJDBCDriver = new JRadioButton();
        jPanel6 = new JPanel();
        parameterContainer = new JPanel();
        leftParameterContainer = new JPanel();
        jLabel1 = new JLabel();
        jLabel2 = new JLabel();
        jLabel4 = new JLabel();
        jLabel5 = new JLabel();
        centerParameterContainer = new JPanel();
        driverListContainer = new JPanel();
        jdbcDriver = new JComboBox();
        testDriverClass = new JButton();
        jdbcUrl = new JTextField();
        username = new JTextField();
        password = new JPasswordField();
        jPanel4 = new JPanel();
        jLabel7 = new JLabel();
        errorTextStep1 = new JLabel();
        queryStep = new JPanel();
        queryTextAreaContainer = new JPanel();
        jLabel11 = new JLabel();
        querySQLScrollPane = new JScrollPane();
        querySQL = new JTextArea();
        errorTextStep2 = new JLabel();
        queryStepButtonContainer = new JPanel();
        jPanel12 = new JPanel();
        abortStep2 = new JButton();
        backToStep1Btn = new JButton();
        jPanel13 = new JPanel();
        toStep3Btn = new JButton();
        queryResultStep = new JPanel();
        queryPreviewContainer = new JPanel();
        jLabel3 = new JLabel();
        queryResultScrollPane = new JScrollPane();
        queryResult = new ResultSetTable();
        queryResultStepButtonContainer = new JPanel();
        jPanel14 = new JPanel();
        abortStep3 = new JButton();
        backToStep2Btn = new JButton();
        jPanel15 = new JPanel();
        toStep4Btn = new JButton();
        endingStep = new JPanel();
        jPanel16 = new JPanel();
        jLabel13 = new JLabel();
        jPanel17 = new JPanel();
        settingsLabel = new JLabel();
        saveConnectionInfo = new JCheckBox();
        saveInformationWarning = new JLabel();
        endingStepButtonContainer = new JPanel();
        jPanel18 = new JPanel();
        abortStep4 = new JButton();
        backToStep3Btn = new JButton();
        jPanel19 = new JPanel();
        confirmButton = new JButton();

        // The window's close button does not close the dialog directly; the listener below sends
        // it through abortWizard's confirmation.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        // All visible text comes from this bundle; a missing key makes getString throw
        // MissingResourceException during construction.
        ResourceBundle bundle = ResourceBundle.getBundle("com/elvaria/queryconnector/languages"); // NOI18N
        setTitle(bundle.getString("WIZARD_MAIN_LABEL")); // NOI18N
        setName("dbconnectionwizard"); // NOI18N
        setResizable(false);
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent evt) {
                formWindowClosing(evt);
            }
        });

        ((ImagePanel) wizardSteps).setImageFromPackage("queryconnector.png");
        ((ImagePanel) wizardSteps).setImageAlpha(0.30f);
        wizardSteps.setBackground(Color.WHITE);
        wizardSteps.setBorder(BorderFactory.createEtchedBorder());
        wizardSteps.setPreferredSize(new Dimension(190, 382));
        wizardSteps.setLayout(new BorderLayout());

        jPanel21.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
        jPanel21.setOpaque(false);
        // Five rows: the title and the four step labels.
        jPanel21.setLayout(new GridLayout(5, 0, 0, 5));

        stepsTitle.setFont(new Font("Tahoma", Font.BOLD, 11));
        stepsTitle.setForeground(new Color(0, 51, 102));
        stepsTitle.setText(bundle.getString("STEPS_LABEL")); // NOI18N
        jPanel21.add(stepsTitle);

        step1.setText(bundle.getString("FIRST_STEP_DB_CONNECTION")); // NOI18N
        step1.setName("step1"); // NOI18N
        jPanel21.add(step1);

        step2.setText(bundle.getString("SECOND_STEP_QUERY")); // NOI18N
        step2.setName("step2"); // NOI18N
        jPanel21.add(step2);

        step3.setText(bundle.getString("THIRD_STEP_RESULT_PREVIEW")); // NOI18N
        step3.setName("step3"); // NOI18N
        jPanel21.add(step3);

        step4.setText(bundle.getString("ENDING_STEP")); // NOI18N
        step4.setName("step4"); // NOI18N
        jPanel21.add(step4);

        wizardSteps.add(jPanel21, BorderLayout.NORTH);

        getContentPane().add(wizardSteps, BorderLayout.WEST);

        wizardContainer.setBorder(BorderFactory.createEtchedBorder());
        wizardContainer.setPreferredSize(new Dimension(600, 446));
        // Each page built below becomes a card of this layout.
        wizardContainer.setLayout(new CardLayout());

        jLabel12.setFont(new Font("Tahoma", Font.BOLD, 14));
        jLabel12.setHorizontalAlignment(SwingConstants.CENTER);
        jLabel12.setText(bundle.getString("WAITING_PLEASE_LABEL")); // NOI18N

        GroupLayout waitingPanelLayout = new GroupLayout(waitingPanel);
        waitingPanel.setLayout(waitingPanelLayout);
        waitingPanelLayout.setHorizontalGroup(
                waitingPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(waitingPanelLayout.createSequentialGroup()
                                .addContainerGap()
                                .addComponent(jLabel12, GroupLayout.DEFAULT_SIZE, 536, Short.MAX_VALUE)
                                .addContainerGap())
        );
        waitingPanelLayout.setVerticalGroup(
                waitingPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(waitingPanelLayout.createSequentialGroup()
                                .addGap(24, 24, 24)
                                .addComponent(jLabel12)
                                .addContainerGap(379, Short.MAX_VALUE))
        );

        // Added first, so this would be the visible card until the first show call.
        wizardContainer.add(waitingPanel, "waiting");

        firstStep.setLayout(new BorderLayout(0, 100));

        jPanel7.setLayout(new BorderLayout(0, 30));

        jLabel8.setFont(new Font("Tahoma", Font.BOLD, 18));
        jLabel8.setHorizontalAlignment(SwingConstants.CENTER);
        jLabel8.setText(bundle.getString("QUERY_CONNECTION_WIZARD")); // NOI18N
        jPanel7.add(jLabel8, BorderLayout.CENTER);

        jPanel20.setLayout(new GridLayout(2, 0));

        jLabel9.setHorizontalAlignment(SwingConstants.CENTER);
        jLabel9.setText(bundle.getString("START_HINT_LABEL")); // NOI18N
        jPanel20.add(jLabel9);

        jLabel10.setHorizontalAlignment(SwingConstants.CENTER);
        jLabel10.setText(bundle.getString("CANCEL_HINT_LABEL")); // NOI18N
        jPanel20.add(jLabel10);

        jPanel7.add(jPanel20, BorderLayout.SOUTH);

        firstStep.add(jPanel7, BorderLayout.CENTER);

        firstStepButtonContainer.setPreferredSize(new Dimension(854, 47));
        firstStepButtonContainer.setLayout(new BorderLayout());

        jPanel9.setLayout(new FlowLayout(FlowLayout.LEFT, 10, 5));

        abortStep0.setText(bundle.getString("CANCEL_BUTTON")); // NOI18N
        abortStep0.setPreferredSize(new Dimension(120, 25));
        abortStep0.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                abortStep0ActionPerformed(evt);
            }
        });
        jPanel9.add(abortStep0);

        firstStepButtonContainer.add(jPanel9, BorderLayout.CENTER);

        jPanel10.setLayout(new FlowLayout(FlowLayout.RIGHT, 10, 5));

        toStep1Btn.setText(bundle.getString("START_BUTTON")); // NOI18N
        toStep1Btn.setPreferredSize(new Dimension(120, 25));
        toStep1Btn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                toStep1BtnActionPerformed(evt);
            }
        });
        jPanel10.add(toStep1Btn);

        firstStepButtonContainer.add(jPanel10, BorderLayout.EAST);

        firstStep.add(firstStepButtonContainer, BorderLayout.SOUTH);

        wizardContainer.add(firstStep, "step0");

        dbConnectionStep.setLayout(new BorderLayout());

        dbConnectionStepButtonPanel.setPreferredSize(new Dimension(280, 47));
        dbConnectionStepButtonPanel.setLayout(new BorderLayout());

        jPanel8.setLayout(new FlowLayout(FlowLayout.LEFT, 10, 5));

        abortStep1.setText(bundle.getString("CANCEL_BUTTON")); // NOI18N
        abortStep1.setPreferredSize(new Dimension(120, 25));
        abortStep1.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                abortStep1ActionPerformed(evt);
            }
        });
        jPanel8.add(abortStep1);

        dbConnectionStepButtonPanel.add(jPanel8, BorderLayout.CENTER);

        jPanel11.setLayout(new FlowLayout(FlowLayout.RIGHT, 10, 5));

        toStep2Btn.setText(bundle.getString("FORWARD_BUTTON")); // NOI18N
        toStep2Btn.setPreferredSize(new Dimension(120, 25));
        toStep2Btn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                toStep2BtnActionPerformed(evt);
            }
        });
        jPanel11.add(toStep2Btn);

        dbConnectionStepButtonPanel.add(jPanel11, BorderLayout.EAST);

        dbConnectionStep.add(dbConnectionStepButtonPanel, BorderLayout.SOUTH);

        dbConnectionStepCenterPanel.setLayout(new BorderLayout());

        jPanel1.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
        jPanel1.setLayout(new BorderLayout(0, 8));

        // Both radio buttons share this group, so selecting one clears the other. ODBC starts
        // selected, which matches the JDBC fields starting disabled below.
        connectionButtonGroup.add(chooseODBCDriver);
        chooseODBCDriver.setFont(new Font("Tahoma", Font.BOLD, 11));
        chooseODBCDriver.setSelected(true);
        chooseODBCDriver.setText(bundle.getString("RADIO_ODBC_CONNECTION_TEXT")); // NOI18N
        chooseODBCDriver.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                chooseODBCDriverActionPerformed(evt);
            }
        });
        jPanel1.add(chooseODBCDriver, BorderLayout.NORTH);

        jPanel2.setLayout(new BorderLayout(0, 8));

        jPanel3.setLayout(new BorderLayout(10, 0));

        configODBC.setText(bundle.getString("SELECT_ODBC_SOURCE_BUTTON")); // NOI18N
        configODBC.setPreferredSize(new Dimension(190, 23));
        configODBC.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                configODBCActionPerformed(evt);
            }
        });
        jPanel3.add(configODBC, BorderLayout.WEST);

        odbcState.setText(bundle.getString("NOT_SELECTED_ODBC_SOURCE_LABEL")); // NOI18N
        jPanel3.add(odbcState, BorderLayout.CENTER);

        jPanel2.add(jPanel3, BorderLayout.PAGE_START);

        jPanel5.setLayout(new BorderLayout(0, 8));

        connectionButtonGroup.add(chooseJDBCDriver);
        chooseJDBCDriver.setFont(new Font("Tahoma", Font.BOLD, 11));
        chooseJDBCDriver.setText(bundle.getString("RADIO_JDBC_CONNECTION_TEXT")); // NOI18N
        chooseJDBCDriver.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                chooseJDBCDriverActionPerformed(evt);
            }
        });
        jPanel5.add(chooseJDBCDriver, BorderLayout.NORTH);

        jPanel6.setLayout(new BorderLayout());

        parameterContainer.setPreferredSize(new Dimension(100, 135));
        parameterContainer.setLayout(new BorderLayout(15, 0));

        // Four rows of labels match the four rows of centerParameterContainer, keeping each label
        // beside its field.
        leftParameterContainer.setLayout(new GridLayout(4, 0, 20, 9));

        jLabel1.setText("Driver JDBC:");
        leftParameterContainer.add(jLabel1);

        jLabel2.setText("JDBC Url:");
        leftParameterContainer.add(jLabel2);

        jLabel4.setText("Username:");
        leftParameterContainer.add(jLabel4);

        jLabel5.setText(bundle.getString("PASSWORD")); // NOI18N
        leftParameterContainer.add(jLabel5);

        parameterContainer.add(leftParameterContainer, BorderLayout.WEST);

        centerParameterContainer.setLayout(new GridLayout(4, 0, 20, 9));

        driverListContainer.setLayout(new BorderLayout(15, 0));

        jdbcDriver.setToolTipText("Driver JDBC");
        // The JDBC inputs start disabled because ODBC is the default choice;
        // chooseJDBCDriverActionPerformed enables them.
        jdbcDriver.setEnabled(false);
        jdbcDriver.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jdbcDriverActionPerformed(evt);
            }
        });
        driverListContainer.add(jdbcDriver, BorderLayout.CENTER);

        testDriverClass.setText("Test");
        testDriverClass.setPreferredSize(new Dimension(100, 23));
        testDriverClass.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                testDriverClassActionPerformed(evt);
            }
        });
        driverListContainer.add(testDriverClass, BorderLayout.EAST);

        centerParameterContainer.add(driverListContainer);

        jdbcUrl.setToolTipText(bundle.getString("SERVER_IP_TOOL_TIP")); // NOI18N
        jdbcUrl.setEnabled(false);
        centerParameterContainer.add(jdbcUrl);

        username.setToolTipText(bundle.getString("USERNAME_TOOL_TIP")); // NOI18N
        username.setEnabled(false);
        centerParameterContainer.add(username);

        password.setToolTipText(bundle.getString("PASSWORD_TOOL_TIP")); // NOI18N
        password.setEnabled(false);
        centerParameterContainer.add(password);

        parameterContainer.add(centerParameterContainer, BorderLayout.CENTER);

        jPanel6.add(parameterContainer, BorderLayout.NORTH);

        jPanel5.add(jPanel6, BorderLayout.CENTER);

        jPanel2.add(jPanel5, BorderLayout.CENTER);

        jPanel1.add(jPanel2, BorderLayout.CENTER);

        jPanel4.setLayout(new BorderLayout(0, 15));

        jLabel7.setText(bundle.getString("CONNECTION_PARAMS_COMPILATION_HINT")); // NOI18N
        jPanel4.add(jLabel7, BorderLayout.CENTER);

        errorTextStep1.setFont(new Font("Tahoma", Font.BOLD, 11));
        errorTextStep1.setForeground(new Color(255, 51, 51));
        // Placeholder text only; the constructor and changePage blank it.
        errorTextStep1.setText("<errore>");
        errorTextStep1.setToolTipText("");
        errorTextStep1.setVerticalAlignment(SwingConstants.TOP);
        errorTextStep1.setPreferredSize(new Dimension(54, 35));
        jPanel4.add(errorTextStep1, BorderLayout.SOUTH);

        jPanel1.add(jPanel4, BorderLayout.SOUTH);

        dbConnectionStepCenterPanel.add(jPanel1, BorderLayout.CENTER);

        dbConnectionStep.add(dbConnectionStepCenterPanel, BorderLayout.CENTER);

        wizardContainer.add(dbConnectionStep, "step1");

        queryStep.setLayout(new BorderLayout());

        queryTextAreaContainer.setBorder(BorderFactory.createEmptyBorder(6, 6, 6, 6));
        queryTextAreaContainer.setLayout(new BorderLayout(0, 10));

        jLabel11.setText(bundle.getString("INSERT_QUERY_LABEL")); // NOI18N
        queryTextAreaContainer.add(jLabel11, BorderLayout.NORTH);

        querySQL.setColumns(20);
        querySQL.setRows(5);
        querySQLScrollPane.setViewportView(querySQL);

        queryTextAreaContainer.add(querySQLScrollPane, BorderLayout.CENTER);

        errorTextStep2.setFont(new Font("Tahoma", Font.BOLD, 11));
        errorTextStep2.setForeground(new Color(255, 51, 51));
        errorTextStep2.setText("<errore>");
        errorTextStep2.setToolTipText("");
        errorTextStep2.setVerticalAlignment(SwingConstants.TOP);
        errorTextStep2.setPreferredSize(new Dimension(54, 35));
        queryTextAreaContainer.add(errorTextStep2, BorderLayout.SOUTH);

        queryStep.add(queryTextAreaContainer, BorderLayout.CENTER);

        queryStepButtonContainer.setPreferredSize(new Dimension(638, 47));
        queryStepButtonContainer.setLayout(new BorderLayout());

        jPanel12.setLayout(new FlowLayout(FlowLayout.LEFT, 10, 5));

        abortStep2.setText(bundle.getString("CANCEL_BUTTON")); // NOI18N
        abortStep2.setPreferredSize(new Dimension(120, 25));
        abortStep2.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                abortStep2ActionPerformed(evt);
            }
        });
        jPanel12.add(abortStep2);

        backToStep1Btn.setText(bundle.getString("BACKWARD_BUTTON")); // NOI18N
        backToStep1Btn.setPreferredSize(new Dimension(120, 25));
        backToStep1Btn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                backToStep1BtnActionPerformed(evt);
            }
        });
        jPanel12.add(backToStep1Btn);

        queryStepButtonContainer.add(jPanel12, BorderLayout.CENTER);

        jPanel13.setLayout(new FlowLayout(FlowLayout.RIGHT, 10, 5));

        toStep3Btn.setText(bundle.getString("FORWARD_BUTTON")); // NOI18N
        toStep3Btn.setPreferredSize(new Dimension(120, 25));
        toStep3Btn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                toStep3BtnActionPerformed(evt);
            }
        });
        jPanel13.add(toStep3Btn);

        queryStepButtonContainer.add(jPanel13, BorderLayout.EAST);

        queryStep.add(queryStepButtonContainer, BorderLayout.SOUTH);

        wizardContainer.add(queryStep, "step2");

        queryResultStep.setLayout(new BorderLayout(0, 5));

        queryPreviewContainer.setBorder(BorderFactory.createEmptyBorder(6, 6, 6, 6));
        queryPreviewContainer.setLayout(new BorderLayout(10, 10));

        jLabel3.setText(bundle.getString("QUERY_PREVIEW_LABEL")); // NOI18N
        queryPreviewContainer.add(jLabel3, BorderLayout.NORTH);

        queryResultScrollPane.setPreferredSize(new Dimension(452, 202));

        // Starts with an empty model; querySuccess swaps in the result model.
        queryResult.setModel(new DefaultTableModel(
                new Object[][]{

                },
                new String[]{

                }
        ));
        queryResultScrollPane.setViewportView(queryResult);

        queryPreviewContainer.add(queryResultScrollPane, BorderLayout.CENTER);

        queryResultStep.add(queryPreviewContainer, BorderLayout.CENTER);

        queryResultStepButtonContainer.setPreferredSize(new Dimension(638, 47));
        queryResultStepButtonContainer.setLayout(new BorderLayout());

        jPanel14.setLayout(new FlowLayout(FlowLayout.LEFT, 10, 5));

        abortStep3.setText(bundle.getString("CANCEL_BUTTON")); // NOI18N
        abortStep3.setPreferredSize(new Dimension(120, 25));
        abortStep3.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                abortStep3ActionPerformed(evt);
            }
        });
        jPanel14.add(abortStep3);

        backToStep2Btn.setText(bundle.getString("BACKWARD_BUTTON")); // NOI18N
        backToStep2Btn.setPreferredSize(new Dimension(120, 25));
        backToStep2Btn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                backToStep2BtnActionPerformed(evt);
            }
        });
        jPanel14.add(backToStep2Btn);

        queryResultStepButtonContainer.add(jPanel14, BorderLayout.CENTER);

        jPanel15.setLayout(new FlowLayout(FlowLayout.RIGHT, 10, 5));

        toStep4Btn.setText(bundle.getString("FORWARD_BUTTON")); // NOI18N
        toStep4Btn.setPreferredSize(new Dimension(120, 25));
        toStep4Btn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                toStep4BtnActionPerformed(evt);
            }
        });
        jPanel15.add(toStep4Btn);

        queryResultStepButtonContainer.add(jPanel15, BorderLayout.EAST);

        queryResultStep.add(queryResultStepButtonContainer, BorderLayout.SOUTH);

        wizardContainer.add(queryResultStep, "step3");

        endingStep.setLayout(new BorderLayout(0, 40));

        jPanel16.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        jPanel16.setLayout(new BorderLayout(0, 15));

        jLabel13.setFont(new Font("Tahoma", Font.PLAIN, 14));
        jLabel13.setHorizontalAlignment(SwingConstants.CENTER);
        jLabel13.setText(bundle.getString("ENDING_STEP_LABEL")); // NOI18N
        jPanel16.add(jLabel13, BorderLayout.CENTER);

        jPanel17.setLayout(new GridLayout(3, 0));

        settingsLabel.setFont(new Font("Tahoma", Font.BOLD, 11));
        settingsLabel.setText(bundle.getString("SETTINGS_LABEL")); // NOI18N
        jPanel17.add(settingsLabel);

        saveConnectionInfo.setText(bundle.getString("RADIO_SAVE_CONNECTION_INFO")); // NOI18N
        jPanel17.add(saveConnectionInfo);

        saveInformationWarning.setText(bundle.getString("SAVE_CONNECTION_WARNING")); // NOI18N
        jPanel17.add(saveInformationWarning);

        jPanel16.add(jPanel17, BorderLayout.SOUTH);

        endingStep.add(jPanel16, BorderLayout.CENTER);

        endingStepButtonContainer.setPreferredSize(new Dimension(646, 47));
        endingStepButtonContainer.setLayout(new BorderLayout());

        jPanel18.setLayout(new FlowLayout(FlowLayout.LEFT, 10, 5));

        abortStep4.setText(bundle.getString("CANCEL_BUTTON")); // NOI18N
        abortStep4.setPreferredSize(new Dimension(120, 25));
        abortStep4.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                abortStep4ActionPerformed(evt);
            }
        });
        jPanel18.add(abortStep4);

        backToStep3Btn.setText(bundle.getString("BACKWARD_BUTTON")); // NOI18N
        backToStep3Btn.setPreferredSize(new Dimension(120, 25));
        backToStep3Btn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                backToStep3BtnActionPerformed(evt);
            }
        });
        jPanel18.add(backToStep3Btn);

        endingStepButtonContainer.add(jPanel18, BorderLayout.CENTER);

        jPanel19.setLayout(new FlowLayout(FlowLayout.RIGHT, 10, 5));

        confirmButton.setText(bundle.getString("END_BUTTON")); // NOI18N
        confirmButton.setPreferredSize(new Dimension(120, 25));
        confirmButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                confirmButtonActionPerformed(evt);
            }
        });
        jPanel19.add(confirmButton);

        endingStepButtonContainer.add(jPanel19, BorderLayout.EAST);

        endingStep.add(endingStepButtonContainer, BorderLayout.SOUTH);

        wizardContainer.add(endingStep, "step4");

        getContentPane().add(wizardContainer, BorderLayout.CENTER);

        // Packs once all cards exist; the constructor packs again after adjusting the parameter
        // height.
        pack();
    }

    private void toStep1BtnActionPerformed(ActionEvent evt) {
        changePage(1);
    }

    private void abortStep1ActionPerformed(ActionEvent evt) {
        abortWizard();
    }

    private void abortStep0ActionPerformed(ActionEvent evt) {
        abortWizard();
    }

    /**
     * Forward from the connection page does not switch pages itself. testConnection either writes
     * an error or shows the waiting card and probes the connection on a thread.
     */
    private void toStep2BtnActionPerformed(ActionEvent evt) {
        testConnection();
    }

    private void abortStep2ActionPerformed(ActionEvent evt) {
        abortWizard();
    }

    /**
     * Forward from the query page runs checkQuery, which moves on only when the preview query
     * succeeds.
     */
    private void toStep3BtnActionPerformed(ActionEvent evt) {
        checkQuery();
    }

    /**
     * Back from the query page; modifyQuery disables this button when a stored query is being
     * edited.
     */
    private void backToStep1BtnActionPerformed(ActionEvent evt) {
        changePage(1);
    }

    /**
     * Acts only for the button that is now selected: it clears any earlier connection error and
     * switches which controls are enabled.
     */
    private void chooseJDBCDriverActionPerformed(ActionEvent evt) {
        JRadioButton btn = (JRadioButton) evt.getSource();

        if (btn.isSelected()) {
            this.errorTextStep1.setText("");
            setODBCEnable(false);
            setJDBCEnable(true);
        }
    }

    private void chooseODBCDriverActionPerformed(ActionEvent evt) {
        JRadioButton btn = (JRadioButton) evt.getSource();

        if (btn.isSelected()) {
            this.errorTextStep1.setText("");
            setODBCEnable(true);
            setJDBCEnable(false);
        }
    }

    /**
     * When ODBCNames reports support, this opens the DSN selector and reads its result as soon as
     * setVisible returns. A cancelled selector leaves dbSource and the label unchanged. An
     * approved but invalid choice still replaces dbSource and resets the label to the not-selected
     * text, so testConnection will then refuse the ODBC path.
     */
    private void configODBCActionPerformed(ActionEvent evt) {
        if (ODBCNames.isSupportedOS()) {
            ODBCSelectorDialog sel = new ODBCSelectorDialog(this);

            sel.setVisible(true);

            if (sel.isApproved()) {
                dbSource = sel.getSelectedDSN();

                if (dbSource.isValid()) {
                    odbcState.setText(dbSource.toString());
                } else {
                    odbcState.setText(tr("NOT_SELECTED_ODBC_SOURCE_LABEL"));
                }
            }
        } else {
            JOptionPane.showMessageDialog(this, tr("ODBC_UNSUPPORTED_OS"), tr("INFO_DIALOG_TITLE"), JOptionPane.INFORMATION_MESSAGE);
        }
    }

    /**
     * Replaces any URL the user typed with the selected driver's sample URL; a null selection
     * clears the field.
     */
    private void jdbcDriverActionPerformed(ActionEvent evt) {
        DriverItem item = (DriverItem) jdbcDriver.getSelectedItem();

        if (item != null) {
            jdbcUrl.setText(item.getSampleUrl());
        } else {
            jdbcUrl.setText("");
        }
    }

    private void abortStep3ActionPerformed(ActionEvent evt) {
        abortWizard();
    }

    private void backToStep2BtnActionPerformed(ActionEvent evt) {
        changePage(2);
    }

    /**
     * The preview page moves on without any further check.
     */
    private void toStep4BtnActionPerformed(ActionEvent evt) {
        changePage(4);
    }

    private void abortStep4ActionPerformed(ActionEvent evt) {
        abortWizard();
    }

    private void backToStep3BtnActionPerformed(ActionEvent evt) {
        changePage(3);
    }

    private void confirmButtonActionPerformed(ActionEvent evt) {
        finish();
    }

    /**
     * Checks only that Class.forName can load the driver class; no connection is opened. Only
     * ClassNotFoundException becomes the error message.
     */
    private void testDriverClassActionPerformed(ActionEvent evt) {
        try {
            DriverItem driver = (DriverItem) jdbcDriver.getSelectedItem();

            if (driver != null) {
                Class.forName(driver.driverClass);
                JOptionPane.showMessageDialog(this, tr("DRIVER_LOADED_CORRECTLY", driver.driverClass), tr("INFO_DIALOG_TITLE"), JOptionPane.INFORMATION_MESSAGE);
            } else {
                JOptionPane.showMessageDialog(this, tr("SELECT_DRIVER"), tr("ERROR_DIALOG_TITLE"), JOptionPane.ERROR_MESSAGE);
            }
        } catch (ClassNotFoundException ex) {
            JOptionPane.showMessageDialog(this, tr("DRIVER_LOADING_ERROR"), tr("ERROR_DIALOG_TITLE"), JOptionPane.ERROR_MESSAGE);
        }
    }

    private void formWindowClosing(WindowEvent evt) {
        abortWizard();
    }

    // -------------------------------------
    // Private methods                     
    // -------------------------------------    
    private void loadDrivers() {
        // Reads every driver element of the bundled jdbc_drivers.xml resource and adds one
        // DriverItem per element, in document order. Any failure, such as a missing resource or a
        // driver without one of its child elements, ends the loop and is shown in an exception
        // dialog; drivers added before the failure stay in the list.
        try {
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(getClass().getResourceAsStream("/com/elvaria/queryconnector/jdbc_drivers.xml"));

            // getElementsByTagName searches all descendants, not only direct children.
            NodeList drivers = doc.getDocumentElement().getElementsByTagName("driver");

            for (int i = 0; i < drivers.getLength(); i++) {
                Element currentDriver = (Element) drivers.item(i);

                String label = getCDATASection(currentDriver, "label");
                String klass = getCDATASection(currentDriver, "class");
                String url = getCDATASection(currentDriver, "url");

                jdbcDriver.addItem(new DriverItem(label, klass, url));
            }
        } catch (Exception ex) {
            ExceptionDialog.show(this, ex);
        }
    }

    /**
     * Returns the text of the first CDATA child of the first descendant with the given name, or ""
     * when that element holds only plain text. When no such element exists, el is null and the
     * loop throws; loadDrivers catches the exception.
     */
    private String getCDATASection(Element node, String name) {
        Element el = (Element) node.getElementsByTagName(name).item(0);

        for (int i = 0; i < el.getChildNodes().getLength(); i++) {
            if (el.getChildNodes().item(i) instanceof CDATASection) {
                CDATASection content = (CDATASection) el.getChildNodes().item(i);

                // getWholeText also joins any text nodes logically adjacent to this section.
                return content.getWholeText();
            }
        }

        return "";
    }

    /**
     * Resets all four side labels so that only the one setStep bolds next is bold.
     */
    private void clearStepLabels() {
        step1.setFont(step1.getFont().deriveFont(Font.PLAIN));
        step2.setFont(step2.getFont().deriveFont(Font.PLAIN));
        step3.setFont(step3.getFont().deriveFont(Font.PLAIN));
        step4.setFont(step4.getFont().deriveFont(Font.PLAIN));
    }

    /**
     * Matches by component name, not position; the title label has no name, so it is never bolded.
     */
    private void setStep(int step) {
        String stepName = "step" + step;

        for (int i = 0; i < jPanel21.getComponentCount(); i++) {
            Component comp = jPanel21.getComponent(i);

            // Bolds the step label in jPanel21 whose name is "step" + step. The cast assumes
            // such a component is a JLabel. No label is named "step0", so page 0 bolds nothing.
            if (stepName.equals(comp.getName())) {
                JLabel label = (JLabel) comp;

                label.setFont(label.getFont().deriveFont(Font.BOLD));
            }
        }
    }

    /**
     * The only place that writes lastStep. Every switch to a step page, including the return from
     * waiting, goes through here and blanks both error labels, so callers that report an error
     * must set the label after calling it, as connectionFailed and queryFailed do.
     */
    private void changePage(int step) {
        clearStepLabels();
        setStep(step);
        errorTextStep1.setText("");
        errorTextStep2.setText("");

        CardLayout card = (CardLayout) wizardContainer.getLayout();

        this.lastStep = step;

        // The card names are "step0" to "step4"; a step outside 0 to 4 matches no card, and
        // CardLayout then keeps the current card.
        card.show(wizardContainer, "step" + step);
    }

    /**
     * Switches all four JDBC inputs together; the Test button is left as it is.
     */
    private void setJDBCEnable(boolean state) {
        jdbcDriver.setEnabled(state);
        jdbcUrl.setEnabled(state);
        username.setEnabled(state);
        password.setEnabled(state);
    }

    private void setODBCEnable(boolean state) {
        configODBC.setEnabled(state);
    }

    /**
     * Shows the waiting card without touching lastStep or the step labels, so the side list still
     * bolds the page being left.
     */
    private void waiting() {
        CardLayout card = (CardLayout) wizardContainer.getLayout();

        card.show(wizardContainer, "waiting");
    }

    /**
     * Leaves the waiting card for the given page; stopWaiting() returns to lastStep instead.
     */
    private void stopWaiting(int step) {
        changePage(step);
    }

    private void stopWaiting() {
        this.stopWaiting(this.lastStep);
    }

    private void abortWizard() {
        // "No", or closing the question, leaves the wizard open.
        if (JOptionPane.showConfirmDialog(this, tr("ABORT_WIZARD_CONFIRM_QUESTION"), tr("ABORT_CONFIRM_DIALOG_TITLE"), JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
            dispose();

            if (listener != null) {
                listener.wizardAborted();
            }
        }
    }

    /**
     * Reachable only from page 4, which is reached after a successful preview, so connection has
     * been set by then. The listener receives the current query text, the connection's settings
     * and the state of the save checkbox.
     */
    private void finish() {
        dispose();

        if (listener != null) {
            listener.wizardCompleted(querySQL.getText(), connection.getDriver(), connection.getJdbcUrl(), connection.getUsername(), connection.getPassword(), saveConnectionInfo.isSelected());
        }
    }

    /**
     * Validates the chosen connection kind. When the input is valid it shows the waiting card and
     * starts a TestConnection thread; otherwise it stays on the page with an error text. The JDBC
     * checks run in order: empty URL, then no driver, then the username, which must be non-empty
     * and contain no space. With a URL and a driver, "sa" passes, while "my user" gets the
     * username error.
     */
    private void testConnection() {
        if (chooseODBCDriver.isSelected()) {
            if (dbSource.isValid()) {
                waiting();
                connection = new DBConnection(dbSource);
                // The probe runs on a new thread; the waiting card stays up until
                // connectionSuccess or connectionFailed is posted back.
                new TestConnection(connection).start();
            } else {
                errorTextStep1.setText(tr("INVALID_ODBC_LABEL"));
            }
        } else {
            errorTextStep1.setText("");

            if (jdbcUrl.getText().equals("")) {
                errorTextStep1.setText(tr("JDBC_URL_REQUIRED"));
            } else if (jdbcDriver.getSelectedItem() == null) {
                errorTextStep1.setText(tr("SELECT_DRIVER"));
            } else if (!username.getText().equals("") && !username.getText().contains(" ")) {
                DriverItem driver = (DriverItem) jdbcDriver.getSelectedItem();

                waiting();
                // The password characters become a String here and are passed as entered, even
                // when empty.
                connection = new DBConnection(driver.driverClass, jdbcUrl.getText(), username.getText(), new String(password.getPassword()));
                new TestConnection(connection).start();
            } else {
                errorTextStep1.setText(tr("INVALID_OR_REQUIRED_USERNAME"));
            }
        }
    }

    /**
     * Runs on the event thread after a successful probe.
     */
    private void connectionSuccess() {
        stopWaiting(2);
    }

    /**
     * stopWaiting returns to lastStep, page 1, and blanks the error labels, so the error text has
     * to be set after it.
     */
    private void connectionFailed(Exception ex) {
        stopWaiting();
        errorTextStep1.setText(tr("CONNECTION_FAILED"));
        ExceptionDialog.show(this, ex);
    }

    private void showError(String msg) {
        JOptionPane.showMessageDialog(this, msg, tr("ERROR_DIALOG_TITLE"), JOptionPane.ERROR_MESSAGE);
    }

    /**
     * Only an exactly empty text is rejected; a query of spaces or newlines alone goes on to the
     * database.
     */
    private void checkQuery() {
        errorTextStep2.setText("");
        String query = querySQL.getText();

        if (query.equals("")) {
            errorTextStep2.setText(tr("QUERY_REQUIRED"));
        } else {
            try {
                waiting();
                // Errors from running the query arrive later through queryFailed; this catch
                // covers only creating and starting the thread.
                new QueryPreview().start();
            } catch (Exception ex) {
                stopWaiting();
                ExceptionDialog.show(this, ex);
            }
        }
    }

    /**
     * Runs on the event thread; the new model replaces the previous preview before page 3 appears.
     */
    private void querySuccess(ResultSetTableModel tableModel) {
        queryResult.setModel(tableModel);

        stopWaiting(3);
    }

    /**
     * lastStep is 2 here, so the user lands back on the query page with the error shown.
     */
    private void queryFailed(Exception ex) {
        stopWaiting();
        errorTextStep2.setText(tr("QUERY_FAILED"));
        ExceptionDialog.show(this, ex);
    }

    /**
     * Entry point for editing a stored query. It first loads the query's driver class, so an
     * unknown class shows an exception dialog and leaves the wizard unchanged. Otherwise the SQL
     * and the connection are taken from the IQuery, Back is disabled so page 1 cannot be reached,
     * and page 2 is shown without a connection test.
     */
    public void modifyQuery(IQuery query) {
        try {
            Class.forName(query.getDriverClass());
            querySQL.setText(query.getQuery());
            connection = new DBConnection(query);
            backToStep1Btn.setEnabled(false);
            changePage(2);
        } catch (Exception ex) {
            ExceptionDialog.show(this, ex);
        }
    }

    // -------------------------------------
    // Private classes                     
    // -------------------------------------    
    private class TestConnection extends Thread {

        private DBConnection conn;

        protected TestConnection(DBConnection conn) {
            this.conn = conn;
        }

        @Override
        public void run() {
            try {
                // Opening and closing the connection is the whole test; no statement runs.
                Connection con = conn.getConnection();

                con.close();
                // Success moves straight to the query page (2), on the event thread.
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        connectionSuccess();
                    }
                });
            } catch (Exception ex) {
                // The stack trace goes to standard error; the user sees the failure through
                // connectionFailed.
                ex.printStackTrace();

                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        connectionFailed(ex);
                    }
                });
            }
        }
    }

    /**
     * Runs the SQL on a connection obtained from the shared connection field and turns the rows
     * into a ResultSetTableModel away from the event thread.
     */
    private class QueryPreview extends Thread {

        // The SQL is read from the text area on the event thread, when the preview is requested.
        private final String sql = querySQL.getText();

        @Override
        public void run() {
            try {
                ResultSetTableModel tableModel;

                // The table model is built while the result set is still open; the set, the
                // statement and the connection are closed after it, or when a step fails.
                try (Connection con = connection.getConnection(); Statement stmt = con.createStatement(); ResultSet res = stmt.executeQuery(sql)) {
                    tableModel = new ResultSetTableModel(res);
                }
                // tableModel is definitely assigned once before this point, which lets the
                // anonymous class capture it.
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        querySuccess(tableModel);
                    }
                });
            } catch (Exception ex) {
                // The stack trace goes to standard error; queryFailed reports the failure to the
                // user on the event thread.
                ex.printStackTrace();

                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        queryFailed(ex);
                    }
                });
            }
        }
    }
}
