/*
 * Checks how exceptions wrap each other. A null cause keeps the default ERROR type, and an outer
 * exception takes the type of a FriendlyException deep in its cause chain.
 * checkForFriendlyException finds that link, and the text dump reports the link's level and
 * message.
 */
package com.brivolor.exception;

import static org.junit.Assert.*;

import org.junit.Test;

public class ExceptionTest {

    @Test
    public void wrappingKeepsTypeAndFindsFriendlyCause() {
        InitializeException none = new InitializeException("start failed", null);
        assertEquals(BaseException.ERROR, none.getType());
        assertNull(none.getCause());

        FriendlyException friendly = new FriendlyException("known");
        friendly.setType(BaseException.WARNING);
        DataResourceException outer = new DataResourceException("outer", new InitializeException("mid", friendly));
        assertEquals(BaseException.WARNING, outer.getType());
        assertTrue(BaseException.checkForFriendlyException(outer));
        assertFalse(BaseException.checkForFriendlyException(new DataResourceException("plain")));

        String text = BaseException.getStringFromThrowable(outer);
        assertTrue(text.contains("LEVEL #: 3"));
        assertTrue(text.contains("MESSAGE: known"));
    }
}
