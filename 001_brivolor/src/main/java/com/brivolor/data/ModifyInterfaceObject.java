/*
 * Marks a serializable object that ModifyInterface operations accept and exposes its Id.
 */
package com.brivolor.data;

import java.io.Serializable;

public interface ModifyInterfaceObject extends Serializable {

    public Id getId();

}
