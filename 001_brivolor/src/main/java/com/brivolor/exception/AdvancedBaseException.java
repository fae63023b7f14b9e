/*
 * Extends BaseException with a static helper that renders a throwable and each cause beneath it as
 * text. Every constructor except the no-argument one funnels into the three-argument one, which
 * stores the description, the wrapped throwable and the type. The helper walks getCause() links
 * until it reaches null. For each level it writes the class name, a level number counting from 1,
 * the message when there is one, and the stack frames.
 */
package com.brivolor.exception;

/**
 * The AdvancedBaseException is the same as the BaseException, with a helper
 * that renders a throwable and its whole chain of causes as text.
 */
public class AdvancedBaseException extends BaseException {

    static final long serialVersionUID = -571607076091681545L;

    public AdvancedBaseException() {
        super();
    }

    public AdvancedBaseException(String description) {
        // Defaults the type to ERROR when only a description is given.
        this(description, ERROR);
    }

    public AdvancedBaseException(String description, byte type) {
        this(description, null, type);
    }

    public AdvancedBaseException(String description, Throwable originalThrowable) {
        this(description, originalThrowable, ERROR);
    }

    /**
     * The type is copied from the wrapped exception; without one it is ERROR.
     */
    public AdvancedBaseException(String description, BaseException originalThrowable) {
        this(description, originalThrowable, originalThrowable == null ? ERROR : originalThrowable.getType());
    }

    public AdvancedBaseException(String description, Throwable originalThrowable, byte type) {
        super(description, originalThrowable, type);
    }

    /**
     * Returns null for a null throwable; otherwise it writes one block per throwable in the cause
     * chain. Example: an exception wrapping an IOException gives a block marked LEVEL #: 1 for the
     * outer exception, then one marked LEVEL #: 2 for the IOException.
     */
    public static String getStringFromThrowable(Throwable t) {
        StringBuffer objResult = null;
        Throwable objCurException = null;

        if (t == null) {
            return null;
        }
        objResult = new StringBuffer();
        objCurException = t;
        int count = 0;
        while (objCurException != null) {
            int intNumCurExceptionStackTraceElements = 0;
            StackTraceElement[] arrCurExceptionStackTraceElements = null;
            arrCurExceptionStackTraceElements = objCurException.getStackTrace();
            // A null stack trace array counts as zero frames, so that level gets only its header
            // lines.
            if (arrCurExceptionStackTraceElements != null)
                intNumCurExceptionStackTraceElements = arrCurExceptionStackTraceElements.length;
            else {
                intNumCurExceptionStackTraceElements = 0;
            }
            objResult.append("EXCEPTION TYPE: ");
            objResult.append(objCurException.getClass().getName());
            // Uses the platform line separator, so the text differs between operating systems.
            String ls = System.getProperty("line.separator");
            objResult.append(ls);

            objResult.append("LEVEL #: ");
            objResult.append((count + 1));
            objResult.append(ls);

            String msg = objCurException.getMessage();
            // The MESSAGE line is left out entirely when getMessage() returns null, rather than
            // printing the word null.
            if (msg != null) {
                objResult.append("MESSAGE: ");
                objResult.append(msg);
                objResult.append(ls);
            }

            objResult.append("STACK TRACE: ");
            objResult.append(ls);

            String stackMsg = null;
            for (int intCurExceptionStackTraceElementIndex = 0; intCurExceptionStackTraceElementIndex < intNumCurExceptionStackTraceElements; intCurExceptionStackTraceElementIndex++) {
                StackTraceElement objCurStackTraceElement = null;

                objCurStackTraceElement = arrCurExceptionStackTraceElements[intCurExceptionStackTraceElementIndex];
                objResult.append("\tat ");
                stackMsg = objCurStackTraceElement.toString();
                objResult.append(stackMsg);
                objResult.append(ls);
            }
            // For a BaseException, getCause() is the final override that returns the stored
            // originalThrowable, so the walk follows that field.
            objCurException = objCurException.getCause();
            count++;
        }
        // trim() removes the line separator left after the last frame of the deepest cause.
        return objResult.toString().trim();
    }
}
