package com.brivolor.storage;

import com.brivolor.exception.DataResourceException;
import com.brivolor.exception.FriendlyException;
import com.brivolor.exception.VetoException;
import com.brivolor.hierarchy.HierarchyActionEvent;

import java.util.ArrayList;

/**
 * This interface represents an event that will fire and return if the event should continue.
 */
public interface EventInterface 
{
    /**
     * Gets the settings for this event.
     * @return The settings for the event.
     */
    public byte [] getSettings();

    /**
     * Gets the default settings for this event.  This function will be called before this event has
     * ever been saved to the database.
     * @return The default settings for an unsaved instance of this type of event.
     * @throws DataResourceException A database error occurred.
     * 
     */
    public byte [] getEmptySettings() throws DataResourceException;
    
    /**
     * Gets the settings of this event.  This method will be called before anything has been done on 
     * the save object method of the hierarchy entity.
     * @param se The storage engine this event will be saved to.
     * @param settings The settings for this event before it is saved.
     * @return The settings that should be saved to the entity for this event.  Note:  If null is 
     * returned, this event won't be saved.
     * @throws DataResourceException A database error occurred.
     */
    public byte [] updateSettingsBeforeSave(StorageEngine se, byte [] settings) throws DataResourceException;

    /**
     * Sets the settings for this event. This will tell the configuration of this event.
     * @param settings The settings for the event.
     * @throws DataResourceException A database error occurred.
     */
    public void setSettings(byte [] settings) throws DataResourceException;

    
    /**
     * Checks to see if this type of event is applicable to the action we are taking.
     * @param se The storage engine.
     * @param source The hierarchy entity this action is being performed on.
     * @return True if this event works with this entity and false if it doesn't.
     */
    public boolean isSupported(StorageEngine se, Object source);
    
    /**
     * Runs the event for the specified action type.
     * @param se The storage engine the event is taking place in.
     * @param act The action that is taking place.  This can be null.
     * @param action The type of action that will be replaced.
     * @param event The event that triggered this function.
     * @param before True if this is firing before the action takes place and false if firing after.
     * @param source The object the action is taking place on.
     * @param oldSource The old version of the object this action is being performed on.
     * @param previousResults The results of other events that have been fired that were not the ones
     * in the ordinal position requested.  If there aren't previous results because this event is the person
     * it will be null.
     * @param previousEvents The events that were fired.  This is in the form of an array list of 
     * array lists.  The first element in each of the arrays is the pattern matched event.  If this
     * is the one that fired this particular event then you should find this event in this first array list,
     * otherwise it could actually be more then one event.  If any events are found they should be executed.
     * If no events are in this return list, do NOT add anything to it.
     * @return The result of running this event.
     * @throws DataResourceException A database error occurred.
     * @throws FriendlyException There is a message the user needs to see.
     * @throws VetoException The event we are executing is supposed to tell the hierarchy we want to stop 
     * this action.
     */    
    public Object execute(StorageEngine se, HierarchyActionEvent act, String action, 
    String event, boolean before, Object source, Object oldSource, Object [] previousResults,
    ArrayList previousEvents)
    throws DataResourceException, FriendlyException, 
    VetoException;
}
