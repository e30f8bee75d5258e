/*
 * Feeds text to the static InputValidator, which returns the last accepted text when new input
 * fails; setUp resets it so each test starts fresh.
 */
package app.ui;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;

public class InputValidatorTest {
    @Before
    public void setUp() {
        InputValidator.reset();
    }

    @Test
    public void inputPastTheByteLimitOrPatternKeepsTheLastValidText() {
        assertEquals("AB", InputValidator.validateInput("AB", "4", "[A-Z一-龥]*"));
        // two CJK characters count two bytes each: 4 bytes fit, 5 do not
        assertEquals("一二", InputValidator.validateInput("一二", "4", "[A-Z一-龥]*"));
        // Three characters need 5 bytes, past the limit of 4, so the previous value comes back.
        assertEquals("一二", InputValidator.validateInput("一二A", "4", "[A-Z一-龥]*"));
        // Lowercase letters fail the pattern, so again the last valid text is returned.
        assertEquals("一二", InputValidator.validateInput("ab", "4", "[A-Z一-龥]*"));
    }
}
