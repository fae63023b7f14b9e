package com.brivolor.distributed;

import java.io.Serializable;

/**
 * Database changes replicated between load-balanced engines.
 */
public class ReplicationPacket implements Serializable
{
	static final long serialVersionUID = 1L;
}
