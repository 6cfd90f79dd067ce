/*
 * Checks the wizard's frame around its pages: the welcome page and title, which step label is
 * bold, the confirmation behind every Cancel button and the window's close box, and the Back
 * buttons from page 4 down to page 1. Listener calls are collected in events, so an empty list
 * shows that nothing was reported.
 */
package com.elvaria.queryconnector;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Font;
import java.awt.event.WindowEvent;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * The wizard's frame: the welcome page, the steps list, Cancel and Back.
 */
class WizardFrameTest extends WizardTestBase {

    /**
     * Joins, in order, the names of the step labels whose font is bold; with step1 current the
     * result is step1, and with no step current it is an empty string.
     */
    private String boldSteps() {
        return onEdt(() -> {
            StringBuilder bold = new StringBuilder();
            for (String step : new String[]{"step1", "step2", "step3", "step4"}) {
                if ((((JLabel) field(step)).getFont().getStyle() & Font.BOLD) != 0) {
                    bold.append(step);
                }
            }
            return bold.toString();
        });
    }

    @Test
    void opensOnTheWelcomePageAndBoldsTheCurrentStep() {
        assertEquals(0, page());
        assertEquals(TEXT.getString("WIZARD_MAIN_LABEL"), wizard.getTitle());
        assertEquals("", boldSteps());

        click("toStep1Btn");

        assertEquals(1, page());
        assertEquals("step1", boldSteps());
    }

    @Test
    void cancelAsksFirstOnEveryPageAndClosingTheWindowToo() {
        String title = TEXT.getString("ABORT_CONFIRM_DIALOG_TITLE");
        // One Cancel button for each page from 0 to 4; all five are pressed while the wizard is on
        // the welcome page, and No must leave it open there.
        for (String cancel : new String[]{"abortStep0", "abortStep1", "abortStep2", "abortStep3", "abortStep4"}) {
            click(cancel);
            assertEquals(TEXT.getString("ABORT_WIZARD_CONFIRM_QUESTION"), message(awaitDialog(title)));
            press(awaitDialog(title), NO);
            assertTrue(wizard.isDisplayable(), cancel);
            assertEquals(0, page());
        }
        // Answering No never reaches the listener.
        assertEquals(List.of(), events);

        // A WINDOW_CLOSING event, like a click on the close box, goes through the same
        // confirmation.
        SwingUtilities.invokeLater(() -> wizard.dispatchEvent(new WindowEvent(wizard, WindowEvent.WINDOW_CLOSING)));
        press(awaitDialog(title), YES);

        // Yes disposes the wizard and reports aborted exactly once.
        assertFalse(wizard.isDisplayable());
        assertEquals(List.of("aborted"), events);
    }

    @Test
    void backButtonsReturnToThePageBefore() throws Exception {
        connectJdbc(peopleDatabase(), "");
        preview("select name from person");
        awaitPage(3);
        click("toStep4Btn");
        assertEquals("step4", boldSteps());

        // Each Back button moves one page down; reaching page 1 also moves the bold mark back to
        // step1.
        click("backToStep3Btn");
        assertEquals(3, page());
        click("backToStep2Btn");
        assertEquals(2, page());
        click("backToStep1Btn");
        assertEquals(1, page());
        assertEquals("step1", boldSteps());
    }
}
