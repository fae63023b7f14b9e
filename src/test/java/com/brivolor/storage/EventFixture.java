package com.brivolor.storage;

import com.brivolor.EngineFolder;
import com.brivolor.data.EmptyId;
import com.brivolor.hierarchy.HierarchyActionType;
import com.brivolor.hierarchy.HierarchyFile;
import com.brivolor.hierarchy.HierarchyFolder;
import com.brivolor.io.GUIDUtility;
import com.brivolor.security.LicenseEngine;

import java.io.File;
import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;

/**
 * Test helper: "Storage Engine" (an internal database and a database volume engine) whose "Event
 * Monitor Engine" has created and seeded its tables, and a folder "Inbox" in it; events are linked
 * to actions in the monitor's tables as a user would.
 */
public class EventFixture {

    public final StorageEngine se;
    public final EventMonitorEngine eme;
    public final HierarchyFolder inbox;

    /** With keepSeed false the seeded OCR links are removed first. */
    public EventFixture(File dir, boolean keepSeed) throws Exception {
        LicenseEngine.addAutoLicense("Event Monitor Engine");
        StorageEngineInitializer sei = new StorageEngineInitializer("Storage Engine");
        sei.setEventMonitorEngineName("Event Monitor Engine");
        EngineFolder.xml(dir, "Storage Engine", sei);
        EventMonitorEngineInitializer emi = new EventMonitorEngineInitializer("Event Monitor Engine");
        emi.setStorageEngineName("Storage Engine");
        emi.setDatabaseEngineName("Database Engine");
        EngineFolder.xml(dir, "Event Monitor Engine", emi);
        LicenseEngine.addAutoLicense("Storage Engine");
        se = new StorageEngine("Storage Engine");
        eme = se.getEventMonitorEngine();
        if (!keepSeed) {
            sql("DELETE FROM es_actionEvent", null);
        }
        inbox = se.saveFolder(new HierarchyFolder(new EmptyId(), "Inbox"));
    }

    public void stop() {
        LicenseEngine.removeAutoLicense("Storage Engine");
        LicenseEngine.removeAutoLicense("Event Monitor Engine");
    }

    /** Runs one statement whose "?" takes the bytes (may be null). */
    public void sql(String sql, byte[] bytes) throws Exception {
        Connection c = eme.getDatabaseEngine().getConnection();
        try (PreparedStatement st = c.prepareStatement(sql)) {
            if (bytes != null) {
                st.setBytes(1, bytes);
            }
            st.executeUpdate();
        } finally {
            eme.getDatabaseEngine().closeConnection(c);
        }
    }

    /**
     * Adds the event of the class with the settings object (kept as Event keeps it; null for none)
     * and links it to the action, before or after it.
     */
    public void link(String name, Class<?> cls, Serializable settings, String action, boolean before) throws Exception {
        String typeId = GUIDUtility.generateGUIDString();
        String eventId = GUIDUtility.generateGUIDString();
        sql("INSERT INTO es_eventType (id,name,className,functionName) VALUES ('" + typeId + "','" + name + " type','" + cls.getName() + "','execute')", null);
        sql("INSERT INTO es_event (id,name,eventTypeId,settings) VALUES ('" + eventId + "','" + name + "','" + typeId + "',"
            + (settings == null ? "NULL)" : "?)"), settings == null ? null : Event.getSettingsFromObject(settings));
        HierarchyActionType at = eme.getActionTypeByName(action);
        String actionId = at == null ? GUIDUtility.generateGUIDString() : at.getId().toString();
        if (at == null) {
            sql("INSERT INTO es_actionType (id,name) VALUES ('" + actionId + "','" + action + "')", null);
        }
        sql("INSERT INTO es_actionEvent (id,actionTypeId,eventId,beforeAction) VALUES ('" + GUIDUtility.generateGUIDString() + "','"
            + actionId + "','" + eventId + "'," + before + ")", null);
    }

    /** Saves a new file with the bytes into the inbox. */
    public HierarchyFile save(String name, byte[] bytes, String password) throws Exception {
        HierarchyFile hf = new HierarchyFile(new EmptyId(), name);
        hf.setParent(new HierarchyFolder(inbox.getId()));
        hf.setBytes(bytes);
        hf.setEncryptionPassword(password);
        return se.saveFile(hf);
    }
}
