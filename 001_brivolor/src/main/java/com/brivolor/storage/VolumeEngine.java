package com.brivolor.storage;

import com.brivolor.data.Id;
import com.brivolor.data.StringId;
import com.brivolor.data.StringValue;
import com.brivolor.data.TimestampValue;
import com.brivolor.distributed.DistributedEngine;
import com.brivolor.distributed.NetworkEngineInitializer;
import com.brivolor.engine.Engine;
import com.brivolor.engine.EngineRegistry;
import com.brivolor.engine.XMLEngine;
import com.brivolor.exception.DataResourceException;
import com.brivolor.exception.InitializeException;

import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A store of file bytes addressed by a path and an id under a mount. Every write, move and delete
 * is copied to the replicated volume engines named in the initializer, and reads fall back to
 * them.
 */
public abstract class VolumeEngine extends DistributedEngine {

	/**
	 * How long the delete queue waits between two tries, in milliseconds.
	 */
	public static final long DELETE_QUEUE_INTERVAL = 60000L;

	// The queued deletes by engine name, path and id: {volume engine, path, id}
	private static final Map<String, Object[]> deleteQueue = new LinkedHashMap<String, Object[]>();
	private static Thread deleteQueueThread = null;

	public VolumeEngine() {
	}

	public VolumeEngine(String name) throws InitializeException {
		super(name);
	}

	public VolumeEngine(String name, String xmlString) throws InitializeException {
		super(name, xmlString);
	}

	public VolumeEngine(String name, NetworkEngineInitializer dei) throws InitializeException {
		super(name, dei);
	}

	protected void initializeCallback() throws InitializeException {
	}

	public abstract long saveBytes(String path, Id id, byte[] bytes) throws DataResourceException;

	public abstract byte[] getBytes(String path, Id id) throws DataResourceException;

	public abstract byte[] getBytes(String path, Id id, long maxBytesToRead) throws DataResourceException;

	public abstract byte[] getBytes(String path, Id id, long maxBytesToRead, long index) throws DataResourceException;

	public abstract byte[] getBytes(String path, Id id, long maxBytesToRead, long index, boolean checkReplicatedVolumes) throws DataResourceException;

	public abstract InputStream getInputStream(String path, Id id, boolean checkReplicatedVolumes) throws DataResourceException;

	public abstract TimestampValue getLastModifiedDate(String path, Id id) throws DataResourceException;

	public abstract TimestampValue getLastModifiedDate(String path, Id id, boolean checkReplicatedVolumes) throws DataResourceException;

	public abstract TimestampValue[] getLastModifiedDates(String[] paths, Id[] ids, boolean checkReplicatedVolumes) throws DataResourceException;

	public abstract long getByteSize(String path, Id id) throws DataResourceException;

	public abstract long getByteSize(String path, Id id, boolean checkReplicatedVolumes) throws DataResourceException;

	public abstract long[] getByteSizes(String[] paths, Id[] ids, boolean checkReplicatedVolumes) throws DataResourceException;

	public abstract void moveBytes(String oldPath, String newPath, Id id) throws DataResourceException;

	public abstract String deleteBytes(String path, Id id) throws DataResourceException;

	public abstract String deleteBytes(String path, Id id, boolean removeEmptyParent) throws DataResourceException;

	public abstract String deleteBytes(String path, Id id, boolean removeEmptyParent, boolean shred) throws DataResourceException;

	/**
	 * The path of the file on the volume: the mount name, the path and the id.
	 */
	public abstract String getFullPath(String path, Id id) throws DataResourceException;

	/**
	 * Every file under the mount, relative to it ("path/id").
	 */
	public abstract String[] getPathNames() throws DataResourceException;

	public abstract String[] getDirectoryNames(String parentDirectory) throws DataResourceException;

	public abstract long getFreeSpace();

	public abstract long getTotalSpace();

	/**
	 * Copies every file of this volume, as getPathNames lists it, to the replicated volume engines.
	 * The ".writing" and ".deleted" stubs that the volume engines leave beside a file are not
	 * files of the volume and are not copied.
	 *
	 * @return the number of files copied
	 */
	public String replicate() throws DataResourceException {
		if (getReplicatedVolumeEngineCount() <= 0) {
			return "0";
		}
		String[] names = getPathNames();
		int count = 0;
		for (int i = 0; names != null && i < names.length; i++) {
			String name = StringValue.replaceAll(names[i], "\\", "/");
			if (name.endsWith(".writing") || name.endsWith(".deleted")) {
				continue;
			}
			int slash = name.lastIndexOf('/');
			String path = (slash < 0) ? "" : name.substring(0, slash);
			Id id = new StringId(name.substring(slash + 1));
			saveReplicatedBytes(path, id, getBytes(path, id, 0L, 0L, false));
			count++;
		}
		return String.valueOf(count);
	}

	/**
	 * Queues a delete that failed, for example because the file was in use, so that it is tried
	 * again later. The queue is tried every DELETE_QUEUE_INTERVAL milliseconds by one background
	 * thread, started with the first queued delete.
	 */
	public static void addToDeleteQueue(VolumeEngine ve, String path, Id id) {
		synchronized (deleteQueue) {
			deleteQueue.put(ve.getName() + "\n" + path + "\n" + id, new Object[] {ve, path, id});
			if (deleteQueueThread == null) {
				deleteQueueThread = new Thread("Volume Engine Delete Queue") {
					public void run() {
						while (true) {
							try {
								Thread.sleep(DELETE_QUEUE_INTERVAL);
							} catch (InterruptedException ie) {
								return;
							}
							retryDeleteQueue();
						}
					}
				};
				deleteQueueThread.setDaemon(true);
				deleteQueueThread.start();
			}
		}
	}

	/**
	 * Tries every queued delete again. A delete that succeeds leaves the queue, one that fails is
	 * tried the next time, and one whose volume engine is no longer registered is dropped.
	 *
	 * @return the number of deletes still queued
	 */
	public static int retryDeleteQueue() {
		String[] keys;
		Object[][] deletes;
		synchronized (deleteQueue) {
			keys = deleteQueue.keySet().toArray(new String[0]);
			deletes = deleteQueue.values().toArray(new Object[0][]);
		}
		for (int i = 0; i < keys.length; i++) {
			Object[] delete = deletes[i];
			VolumeEngine ve = (VolumeEngine)delete[0];
			try {
				if (EngineRegistry.getEngine(ve.getName()) == ve) {
					ve.deleteBytes((String)delete[1], (Id)delete[2]);
				}
				synchronized (deleteQueue) {
					deleteQueue.remove(keys[i]);
				}
			} catch (DataResourceException dre) {
				ve.log(dre, "warning");
			}
		}
		synchronized (deleteQueue) {
			return deleteQueue.size();
		}
	}

	public String getMountName() {
		return ((VolumeEngineInitializer)getProperties()).getMountName();
	}

	public void setMountName(String value) {
		((VolumeEngineInitializer)getProperties()).setMountName(value);
	}

	/**
	 * The mount name with its %tags% expanded.
	 */
	public String getExpandedMountName() {
		String mountName = getMountName();
		if (mountName == null) {
			return null;
		}
		return StringValue.expandString(mountName);
	}

	public boolean getIgnoreDeletes() {
		return ((VolumeEngineInitializer)getProperties()).getIgnoreDeletes();
	}

	public boolean getAbortReplicationOnSaveBytesFailure() {
		return ((VolumeEngineInitializer)getProperties()).getAbortReplicationOnSaveBytesFailure();
	}

	public boolean getAbortReplicationOnMoveBytesFailure() {
		return ((VolumeEngineInitializer)getProperties()).getAbortReplicationOnMoveBytesFailure();
	}

	public boolean getAbortReplicationOnDeleteBytesFailure() {
		return ((VolumeEngineInitializer)getProperties()).getAbortReplicationOnDeleteBytesFailure();
	}

	public int getReplicatedVolumeEngineCount() {
		String[] names = ((VolumeEngineInitializer)getProperties()).getReplicatedVolumeEngineNames();
		return (names == null) ? 0 : names.length;
	}

	/**
	 * The replicated volume engines, started from their XML when they are not running.
	 */
	protected VolumeEngine[] getReplicatedVolumeEngines() throws DataResourceException {
		String[] names = ((VolumeEngineInitializer)getProperties()).getReplicatedVolumeEngineNames();
		VolumeEngine[] engines = new VolumeEngine[(names == null) ? 0 : names.length];
		for (int i = 0; i < engines.length; i++) {
			Engine e = EngineRegistry.getEngine(names[i]);
			try {
				if (e == null || !e.isAvailable()) {
					e = XMLEngine.startEngineFromXML(names[i]);
					if (e instanceof DatabaseVolumeEngine) {
						((DatabaseVolumeEngine)e).createTables();
					}
				}
			} catch (InitializeException ie) {
				throw new DataResourceException(ie.getMessage(), ie);
			}
			if (!(e instanceof VolumeEngine)) {
				throw new DataResourceException("'" + names[i] + "' is not a valid volume engine.");
			}
			engines[i] = (VolumeEngine)e;
		}
		return engines;
	}

	protected void saveReplicatedBytes(String path, Id id, byte[] bytes) throws DataResourceException {
		VolumeEngine[] engines = getReplicatedVolumeEngines();
		for (int i = 0; i < engines.length; i++) {
			engines[i].saveBytes(path, id, bytes);
		}
	}

	protected void moveReplicatedBytes(String oldPath, String newPath, Id id) throws DataResourceException {
		VolumeEngine[] engines = getReplicatedVolumeEngines();
		for (int i = 0; i < engines.length; i++) {
			engines[i].moveBytes(oldPath, newPath, id);
		}
	}

	protected void deleteReplicatedBytes(String path, Id id, boolean removeEmptyParent, boolean shred) throws DataResourceException {
		VolumeEngine[] engines = getReplicatedVolumeEngines();
		for (int i = 0; i < engines.length; i++) {
			engines[i].deleteBytes(path, id, removeEmptyParent, shred);
		}
	}

	/**
	 * A read from one volume engine.
	 */
	private interface Read<T> {
		T from(VolumeEngine engine) throws DataResourceException;
	}

	/**
	 * Reads from the first replicated volume engine that answers; the last failure is thrown when
	 * none does.
	 */
	private <T> T readReplicated(Read<T> read) throws DataResourceException {
		VolumeEngine[] engines = getReplicatedVolumeEngines();
		DataResourceException last = new DataResourceException("No replicated volume engine is set for '" + getName() + "'.");
		for (int i = 0; i < engines.length; i++) {
			try {
				return read.from(engines[i]);
			} catch (DataResourceException dre) {
				last = dre;
			}
		}
		throw last;
	}

	protected byte[] getReplicatedBytes(String path, Id id, long maxBytesToRead, long index) throws DataResourceException {
		return readReplicated(ve -> ve.getBytes(path, id, maxBytesToRead, index));
	}

	protected InputStream getReplicatedInputStream(String path, Id id) throws DataResourceException {
		return readReplicated(ve -> ve.getInputStream(path, id, false));
	}

	protected TimestampValue getReplicatedLastModifiedDate(String path, Id id) throws DataResourceException {
		return readReplicated(ve -> ve.getLastModifiedDate(path, id, false));
	}

	protected long getReplicatedByteSize(String path, Id id) throws DataResourceException {
		return readReplicated(ve -> ve.getByteSize(path, id, false));
	}
}
