/*
 * Declares save, delete and lock operations on ModifyInterfaceObject instances; each one reports
 * failure through DataResourceException.
 */
package com.brivolor.data;

import com.brivolor.exception.DataResourceException;

import java.io.Serializable;

public interface ModifyInterface extends Serializable {

    public void save( ModifyInterfaceObject obj ) throws DataResourceException;

    public void delete( ModifyInterfaceObject obj ) throws DataResourceException;

    public void lock( ModifyInterfaceObject obj ) throws DataResourceException;

}
