package com.brivolor.storage;

import com.brivolor.exception.DataResourceException;
import com.brivolor.exception.FriendlyException;
import com.brivolor.exception.VetoException;

/**
 * The event interface is implemented only by classes that are support embedding as an event handler to a storage engine.  Supported events for a storage engine are beforeExecute, execute, and afterExecute.  Each gives input in the form of the StorageEngine object and a Java Object.
 */
public interface EventInterface {

/**
 * Counterpart of setSettings: returns the handler's current settings as a string.
 */
public String getSettings();

/**
 * Applies the handler's settings from a string and is paired with getSettings. A
 * DataResourceException reports settings that cannot be applied.
 */
public void setSettings(String xmlSettings) throws DataResourceException;

/**
 * Method to check if an event is supported.
* @param eventParent the storage engine that owns the event.
* @param sourceTemplateObject Java object representing the source template used to seed the target.
* @return boolean
*/
public boolean isSupported(final StorageEngine eventParent, final Object sourceTemplateObject);

/**
 * Method to tie into the storage engine before its execute method is run to alter the input.
* @param eventParent the storage engine that owns the event.
* @param sourceTemplateObject Java object representing the source template used to seed the target.
* @return Object Java object containing the template used to seed the target.
* @throws VetoException to cancel the operation.  This is not considered an error.
* @throws DataResourceException if there is an error.
* @throws FriendlyException if there is an error.
*/
public Object beforeExecute(final StorageEngine eventParent, final Object sourceTemplateObject) throws VetoException, DataResourceException, FriendlyException;

/**
 * Method to tie into the storage engine when its execute method is run to alter the behavior of the execution.
* @param eventParent the storage engine that owns the event.
* @param sourceTemplateObject Java object representing the source template used to seed the target.
* @return Object Java object containing the template used to seed the target.
* @throws DataResourceException if there is an error.
* @throws FriendlyException if there is an error.
*/
public Object execute(final StorageEngine eventParent, final Object sourceTemplateObject) throws DataResourceException, FriendlyException;

/**
 * Method to tie into the storage engine after its execute method is run to alter the output.
* @param eventParent the storage engine that owns the event.
* @param sourceTemplateObject Java object representing the source template used to seed the target.
* @return Object Java object containing the template used to seed the target.
* @throws DataResourceException if there is an error.
* @throws FriendlyException if there is an error.
*/
public Object afterExecute(final StorageEngine eventParent, final Object sourceTemplateObject) throws DataResourceException, FriendlyException;

}
