/*
 * Pins down a button built with (10, 10, 0, 20, 20): points at 10 on the left or top edge miss,
 * points at 30 on the right or bottom edge hit, and 31 misses.
 */
package net.quanevio.banana;

import org.junit.Test;

import static org.junit.Assert.*;

public class ButtonTest {

    @Test
    public void leftAndTopEdgesMissRightAndBottomEdgesHit() {
        Button button = new Button(10, 10, 0, 20, 20);
        assertFalse(button.isClicked(10, 20));
        assertFalse(button.isClicked(20, 10));
        assertTrue(button.isClicked(30, 30));
        assertTrue(button.isClicked(20, 20));
        assertFalse(button.isClicked(31, 20));
        assertFalse(button.isClicked(20, 31));
    }
}
