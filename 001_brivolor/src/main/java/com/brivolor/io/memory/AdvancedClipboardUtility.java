package com.brivolor.io.memory;

import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;

/**
 * Clipboard checks that ask which flavors are available without fetching the contents.
 */
public final class AdvancedClipboardUtility
{
    private AdvancedClipboardUtility()
    {
    }

    public static boolean containsImage()
    {
        return containsFlavor(DataFlavor.imageFlavor);
    }

    static boolean containsFlavor(DataFlavor flavor)
    {
        return Toolkit.getDefaultToolkit().getSystemClipboard().isDataFlavorAvailable(flavor);
    }
}
