package com.brivolor.distributed;

import com.brivolor.exception.DataResourceException;

import java.io.Serializable;

/**
 * Instances of this class ultimately handle the requests made of
 * a <code>NetworkEngine</code>.  The <code>NetworkEngine</code>
 * simply decides which <code>ClientProtocolEngineInterface</code>
 * will handle the request.  The <code>ClientProtocolEngineInterface</code>
 * engines essentially make calls on other <code>ClientProtocolEngineInterface</code>
 * engines until eventually one makes calls on a <code>DistributedEngine</code>.
 * <p>
 * A <code>ClientProtocolEngineInterface</code> generally works as follows:
 * <ul>
 * <li>Receive a request
 * <li>Get the <a href="DistributedEngine.html">DistributedEngine</a> that can deal with it
 *	   <ul>
 * 	   <li>If this engine knows about that <code>DistributedEngine</code>, then it calls it.
 * 	   <li>If this engine does not know about that <code>DistributedEngine</code>, then
 * 		  it gets a list of the engines it can contact and sends the request to each of 
 *        those engines asking for the runtime settings for that <code>DistributedEngine</code>.
 *	   </ul>
 * </ul>
 *
 * @see NetworkEngine
 */
public interface ClientProtocolEngineInterface extends Serializable {
	/**
	 * Call a <a href="DistributedEngine.html">DistributedEngine</a>
	 * and return the results.
	 * 
	 * @access protected
	 * @param dp A <a href="DispatchPacket.html">DispatchPacket</a>
	 *        instance with enough information to contact the correct engine
	 * @return DispatchPacket The results
	 * @throws DataResourceException An error occurred
	 */
    public abstract DispatchPacket callRemote(DispatchPacket dp) throws DataResourceException;
}
