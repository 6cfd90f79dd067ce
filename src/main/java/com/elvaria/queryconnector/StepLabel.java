package com.elvaria.queryconnector;

import javax.swing.JLabel;

/**
 * The label of one step in the wizard's steps list; the wizard bolds the current one.
 */
public class StepLabel extends JLabel {
}
