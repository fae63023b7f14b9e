package com.brivolor.io;

import java.io.Serializable;

/**
 * An empty serializable object, used as a lock.
 */
public class SerialObject implements Serializable
{
	static final long serialVersionUID = 1L;
}
