package com.brivolor.gui.awt;

import java.awt.AWTException;
import java.awt.Image;
import java.awt.PopupMenu;
import java.awt.SystemTray;
import java.awt.TrayIcon;
import java.awt.event.MouseListener;
import java.util.HashMap;

/**
 * The SystemTrayUtility class keeps icons in the desktop's system tray (java.awt.SystemTray),
 * each known by the id it was given when added.
 */
public class SystemTrayUtility {

    /**
     * Balloon message types by number: 0 none, 1 information, 2 warning, 3 error.
     */
    static final TrayIcon.MessageType[] messageTypes = {TrayIcon.MessageType.NONE,
        TrayIcon.MessageType.INFO, TrayIcon.MessageType.WARNING, TrayIcon.MessageType.ERROR};

    static final HashMap<Integer, TrayIcon> trayIcons = new HashMap<Integer, TrayIcon>();
    static int lastId = -1;

    /**
     * Whether the desktop has a system tray.
     */
    public static boolean isSupported() {
        return SystemTray.isSupported();
    }

    /**
     * Adds an icon with its tooltip and popup menu (which may be null) and returns its id.
     */
    public static int addToSystemTray(Image image, String toolTip, PopupMenu popupMenu) throws AWTException {
        return addToSystemTray(image, toolTip, popupMenu, null);
    }

    /**
     * Adds an icon with its tooltip and popup menu; the listener (which may be null) hears the
     * mouse on the icon. Returns the icon's id.
     */
    public static synchronized int addToSystemTray(Image image, String toolTip, PopupMenu popupMenu,
                                                   MouseListener listener) throws AWTException {
        TrayIcon trayIcon = new TrayIcon(image, toolTip, popupMenu);
        trayIcon.setImageAutoSize(true);
        if (listener != null) {
            trayIcon.addMouseListener(listener);
        }
        SystemTray.getSystemTray().add(trayIcon);
        lastId++;
        trayIcons.put(lastId, trayIcon);
        return lastId;
    }

    public static synchronized void setToolTip(int id, String toolTip) {
        TrayIcon trayIcon = trayIcons.get(id);
        if (trayIcon != null) {
            trayIcon.setToolTip(toolTip);
        }
    }

    /**
     * Shows a balloon message by the icon; type is one of the numbers of messageTypes.
     */
    public static synchronized void setMessage(int id, String caption, String text, int type) {
        TrayIcon trayIcon = trayIcons.get(id);
        if (trayIcon != null) {
            trayIcon.displayMessage(caption, text, messageTypes[type]);
        }
    }

    public static synchronized void removeFromSystemTray(int id) {
        TrayIcon trayIcon = trayIcons.remove(id);
        if (trayIcon != null) {
            SystemTray.getSystemTray().remove(trayIcon);
        }
    }

    /**
     * Removes every icon added here.
     */
    public static synchronized void clear() {
        for (TrayIcon trayIcon : trayIcons.values()) {
            SystemTray.getSystemTray().remove(trayIcon);
        }
        trayIcons.clear();
    }
}
