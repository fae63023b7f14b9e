/*
 * Runs as a storage event that adds keyword values, chosen at random from a configured folder, to
 * the folder the event fires on. The settings bytes hold a RandomKeywordValueEventEntity.
 * updateSettingsBeforeSave checks its names, and execute reads it, resolves the configured folder
 * and calls getRandomKeywordValues repeatedly to gather picks into one list. Each pick is weighted
 * by a percent keyword paired with its value keyword. mergeKeywordValues then replaces the target
 * folder's existing values of the destination type, using generateKeywordValueParentage and
 * findParent to wrap each pick in a parent value, and the folder is then renamed and saved.
 */
package com.brivolor.storage;

import com.brivolor.data.EmptyId;
import com.brivolor.data.GUIDId;
import com.brivolor.data.Id;
import com.brivolor.data.StringValue;
import com.brivolor.data.Value;
import com.brivolor.engine.EngineRegistry;
import com.brivolor.exception.DataResourceException;
import com.brivolor.exception.FriendlyException;
import com.brivolor.exception.VetoException;
import com.brivolor.hierarchy.HierarchyActionEvent;
import com.brivolor.hierarchy.HierarchyFolder;
import com.brivolor.hierarchy.HierarchyFolderType;
import com.brivolor.hierarchy.HierarchyKeywordType;
import com.brivolor.hierarchy.HierarchyKeywordValue;
import com.brivolor.hierarchy.HierarchyObject;
import com.brivolor.io.ArrayUtility;
import com.brivolor.io.SafeRandom;
import com.brivolor.io.SerialUtility;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class RandomKeywordValueEvent extends Event {
	
	/**
	 * Default settings are the serialized form of a fresh entity, so every name starts null, both
	 * find limits start at 0 and processDynamicName starts true.
	 */
	public byte[] getEmptySettings() throws DataResourceException { 
		RandomKeywordValueEventEntity ee = new RandomKeywordValueEventEntity();
		return Event.getSettingsFromObject(ee);
	}

	/**
	 * Rejects settings whose destination value name, source folder, source percent name or source
	 * value name is null or empty. The bytes are returned unchanged, and the min and max find
	 * counts are not checked here.
	 */
	public byte[] updateSettingsBeforeSave(StorageEngine se, byte[] settings) throws DataResourceException {
		Object o = Event.getObjectFromSettings(settings);
		if (!(o instanceof RandomKeywordValueEventEntity)) {
			throw new DataResourceException("The random keyword value event save failed because the supplied settings was not a RandomKeywordValueEventEntity object.");
		}
		RandomKeywordValueEventEntity ee = (RandomKeywordValueEventEntity)o;
		String valDestName = ee.getDestinationKeywordValueName();
		if (valDestName == null || valDestName.length() <= 0) {
			throw new DataResourceException("The random keyword value event save failed because a valid destination keyword value name must be provided.");
		}
		String dest = ee.getSourceFolder();
		if (dest == null || dest.length() <= 0) {
			throw new DataResourceException("The random keyword value event save failed because there was no source folder specified.");
		}
		dest = ee.getSourceKeywordPercentName();
		if (dest == null || dest.length() <= 0) {
			throw new DataResourceException("The random keyword value event save failed because there was no source keyword percent name specified.");
		}
		dest = ee.getSourceKeywordValueName();
		if (dest == null || dest.length() <= 0) {
			throw new DataResourceException("The random keyword value event save failed because there was no source keyword value name specified.");
		}
		return settings;
	}
	
	/**
	 * Accepts any source here; execute itself throws when the source is not a HierarchyFolder.
	 */
	public boolean isSupported(StorageEngine se, Object source) {
		return true;
	}
	
	public Object execute(StorageEngine se, HierarchyActionEvent act, String action, String event, boolean before, Object source, Object oldSource, Object[] previousResults, ArrayList previousEvents) throws DataResourceException, FriendlyException, VetoException {
		try {
			// Raises system admin permission for this thread for the whole run; the finally block
			// lowers it again even when a step throws.
			EngineRegistry.setThreadSysAdminPermission(se,true);	
		
			Object o = Event.getObjectFromSettings(this.getSettings());
			if (!(o instanceof RandomKeywordValueEventEntity)) {
				throw new DataResourceException("The random keyword value event failed because the supplied settings was not a RandomKeywordValueEventEntity object.");
			}
			RandomKeywordValueEventEntity ee = (RandomKeywordValueEventEntity)o;
			String dest = ee.getSourceFolder();
			HierarchyFolder destFolder = null;
			if (dest == null || dest.length() <= 0) {
				throw new DataResourceException("The random keyword value event failed because there was no source folder specified.");
			}
			// The configured folder text goes through expandString and replaceTags before lookup,
			// so it may contain tags resolved from this event's context.
			dest = StringValue.expandString(dest,true,se.getDateFormat(), se.getTimestampFormat());
			dest = replaceTags(se, action, event, before, source, previousResults,dest);
			if (dest != null && dest.length() > 0) {
				// The text is tried first as a GUID id and then as a folder name, so the setting
				// may hold either one.
				destFolder = se.getFolder(new GUIDId(dest),null,false,true);
				if (destFolder == null) {
					destFolder = se.getFolderByName(dest,null,true,false);
				}
			}
			if (destFolder == null) {
				throw new DataResourceException("The random keyword value event failed because there is no folder with the id or name of '" + dest + "'.");
			}
			if (destFolder.getFolderType() == null) {
				throw new DataResourceException("The random keyword value event failed because there is no folder type specified.");
			}
			try {
				// Later steps read keyword values from the object returned by SerialUtility.copy,
				// not from the instance the engine handed back.
				destFolder = (HierarchyFolder)SerialUtility.copy(destFolder);
			} catch (IOException ioe) {
				throw new DataResourceException(ioe.getMessage(),ioe);
			}
			
			HierarchyFolder hf = null;
			if (!(source instanceof HierarchyFolder)) {
				throw new DataResourceException("The random keyword value event failed because the source is not a folder.");
			}
			hf = (HierarchyFolder)source;
			// Keyword types come from the target folder's type, fetched again from the engine;
			// they act as the candidate parents when picks are wrapped.
			HierarchyFolderType hft = se.getFolderType(hf.getFolderType().getId(),null,true,true);
			if (hft == null) { 
				throw new DataResourceException("The random keyword value event failed because there is no folder type with the id '" + destFolder.getFolderType().getId() + "'.");
			}
			ArrayList al = new ArrayList();
			String valName = ee.getSourceKeywordValueName();
			valName = StringValue.expandString(valName,true,se.getDateFormat(), se.getTimestampFormat());
			valName = replaceTags(se, action, event, before, source, previousResults,valName);
			String perName = ee.getSourceKeywordPercentName();
			perName = StringValue.expandString(perName,true,se.getDateFormat(), se.getTimestampFormat());
			perName = replaceTags(se, action, event, before, source, previousResults,perName);
			String valDestName = ee.getDestinationKeywordValueName();
			valDestName = StringValue.expandString(valDestName,true,se.getDateFormat(), se.getTimestampFormat());
			valDestName = replaceTags(se, action, event, before, source, previousResults,valDestName);
			if (valDestName == null || valDestName.length() <= 0) {
				throw new DataResourceException("A valid destination keyword value name must be provided.");
			}
			SafeRandom sr = new SafeRandom();
			int min = ee.getMinRandomFinds();
			boolean repeats = ee.getAllowRepeats();
			int tries = 0;
			int max = ee.getMaxRandomFinds();
			// The pass cap is 100 per allowed find with a floor of 10000: max 50 gives 10000, and
			// max 300 gives 30000.
			int maxtries = max * 100;
			if (maxtries < 10000) { maxtries = 10000; }
			String res = "";
			HashMap usedVals = new HashMap();
			HierarchyKeywordType[] types = hft.getKeywordTypes();
			// When the target's folder type has no keyword types, nothing is picked, renamed or
			// saved, and the no-selection message is returned.
			if (types != null && types.length > 0) {
				final ArrayList vals = al;
				
				// go after target keywords until we reach either the max number or run out
				do {
					// The do-while runs at least once, so min 0 gives a single pass. More passes
					// run while fewer than min picks are held, the max cap (0 means none) is not
					// reached, and the pass count stays under maxtries. usedVals persists across
					// passes, so picks stay distinct when repeats are off.
					getRandomKeywordValues(ee,hf.getId(),destFolder.getKeywordValues(),vals,valName,perName,usedVals);
				} while (vals.size() < min && (max <= 0 || vals.size() < max) && (++tries) < maxtries);
				HierarchyKeywordValue[] v = (HierarchyKeywordValue[])vals.toArray(new HierarchyKeywordValue[0]);
				if (v != null && v.length > 0) { 
					HierarchyKeywordType hit = null;
					HierarchyKeywordType parentType = null;
					// check for multi generation path
					if (valDestName.indexOf(".") > 0) {
						// indexOf > 0 ignores a leading dot. For 'A.B.C', the parent type is
						// looked up by 'A' and the destination type by 'C', and the middle part is
						// skipped. If 'A' is unknown, the whole name is tried below.
						String[] splt = StringValue.splitIntoSubstrings(valDestName,".");
						if (splt.length > 1) {
							parentType = se.getKeywordTypeByName(splt[0]);
							if (parentType != null) {
								hit = se.getKeywordTypeByName(splt[splt.length - 1]);
							}
						}
					}
					// try merging without parents
					if (hit == null) {
						hit = se.getKeywordTypeByName(valDestName);
					}
					if (hit != null) {
						// Merges into the target folder's current values from level 0 with no
						// owner; res receives the comma-separated text of what was added.
						res = mergeKeywordValues(hf,v,hf.getKeywordValues(),res,0,hit,parentType,types,null);
					}
					else {
						throw new DataResourceException("There is no keyword type of '" + valDestName + "'.");
					}
				}
				String name = hf.getName();
				// With processDynamicName set, the engine names the folder. Otherwise the current
				// name is expanded, or the folder type's name is used when the current name is
				// empty.
				if (ee.getProcessDynamicName() && hf instanceof HierarchyFolder) {
					se.processDynamicName(hf);
				}
				else {
					if (name != null && name.length() > 0) {
						name = StringValue.expandString(name,true,se.getDateFormat(), se.getTimestampFormat());
						name = replaceTags(se, action, event, before, source, previousResults,name);
					}
					else {
						name = hft.getName();
					}
					hf.setName(name);
				}
				// The folder is saved whenever keyword types exist, even if no value was picked.
				se.saveFolder(hf);
			}
			if (res.length() > 0) {
				return "Keyword values randomly selected for '" + hf.getName() + "': " + res;
			}
			return "No keyword values randomly selected for '" + hf.getName() + "'.";
		}
		finally {
			EngineRegistry.setThreadSysAdminPermission(se,false);	
		}
	}
	
	/**
	 * Wraps newValue in a new unsaved parent value when a parent type is known or can be found. An
	 * explicit parentType is swapped for the matching instance in dests, so its name and
	 * multi-value flag are used. A multi-value parent marks the child as multi-value too. The parent
	 * copies newValue's text when newValue has a value.
	 */
	private HierarchyKeywordValue generateKeywordValueParentage(HierarchyKeywordType hit, HierarchyKeywordType parentType, HierarchyKeywordType[] dests, HierarchyKeywordValue newValue) {
		HierarchyKeywordValue par = newValue;
		HierarchyKeywordType parent = null;
		if (parentType != null) {
			parent = parentType;
			// Matching by id means the parent's name and multi-value flag come from the instance
			// in dests; if no entry matches, the passed parentType is used as is.
			for (int i=0; i<dests.length; i++) { 
				if (dests[i] != null && dests[i].getId().equals(parent.getId())) {
					parent = dests[i];
					break;
				}						
			}
		}
		else {
			// Without an explicit parent, the type tree is searched for the type that holds hit as
			// a child; a null result leaves newValue unwrapped.
			parent = findParent(dests,hit);
		}
		if (parent != null) {
			HierarchyKeywordValue parval = new HierarchyKeywordValue(new EmptyId());
			parval.setKeywordTypeId(parent.getId());
			parval.addChild(newValue);
			parval.setMultiValue(parent.getMultiValue());
			parval.setName(parent.getName());
			if (newValue.getValue() != null) {
				parval.setValue(new StringValue(newValue.getValue().toString()));
			}
			if (parval.getMultiValue()) {
				newValue.setMultiValue(true);
			}
			par = parval;
		}
		return par;
	}
	/**
	 * Searches depth first. It returns the first entry of dests that has a direct child with hit's
	 * id; otherwise it recurses into the children of each child and returns any match found there,
	 * or null.
	 */
	private HierarchyKeywordType findParent(HierarchyKeywordType[] dests, HierarchyKeywordType hit) {
		HierarchyKeywordType par = null;
		if (dests != null && dests.length > 0) {
			
			for (int i=0; i<dests.length; i++) {
				HierarchyObject[] cs = dests[i].getChildren();
				if (cs != null && cs.length > 0) {
					for (int j=0; j<cs.length; j++) {
						if (cs[j].getId().equals(hit.getId())) {
							return dests[i];
						}
						
						int numcs = cs[j].getChildCount();
						if (numcs > 0) {
							HierarchyKeywordType[] ncs = new HierarchyKeywordType[numcs];
							for (int x=0; x<numcs; x++) {
								// Children are cast to HierarchyKeywordType, so any other child
								// type throws ClassCastException.
								ncs[x] = (HierarchyKeywordType)cs[j].getChild(x);
							}
							HierarchyKeywordType hit2 = findParent(ncs,hit);
							if (hit2 != null) {
								return hit2;
							}
						}
					}
				}
			}
		}
		return par;
	}
	
	/**
	 * Removes existing values of type hit, then at level 0 adds each picked value, wrapped with
	 * its parentage. It returns r with each added value's text appended, separated by commas.
	 * Below level 0, owner is the value whose children current holds.
	 */
	private String mergeKeywordValues(HierarchyFolder hf, HierarchyKeywordValue[] vals, HierarchyKeywordValue[] current, String r, int level, HierarchyKeywordType hit, HierarchyKeywordType parentType, HierarchyKeywordType[] dests, HierarchyKeywordValue owner) {
		if (vals != null && vals.length > 0) {
			if (current != null && current.length > 0) { 
				for (int i=0; i<current.length; i++) {
					Id keyTypeId = current[i].getKeywordTypeId();
					boolean found = false;
					Id keyTypeId2 = hit.getId();
					if (keyTypeId != null && keyTypeId2 != null && keyTypeId.equals(keyTypeId2)) {
						HierarchyKeywordValue removed = current[i];
						// After a removal, i steps back so the element that shifted into slot i is
						// checked next. found then skips the child pass, which would otherwise
						// read current at the moved-back index.
						current = (HierarchyKeywordValue[])ArrayUtility.removeFromArray(current, i);
						i--;
						// At level 0 the shortened array is written back to the folder at once;
						// deeper levels instead remove the value from its owner.
						if (level == 0) {
							hf.setKeywordValues(current);
						} else {
							owner.removeChild(removed);
						}
						found = true;
					}
					if (!found) {
						HierarchyObject[] cs = current[i].getChildren();
						HierarchyKeywordValue[] nc = null;
						if (cs != null && cs instanceof HierarchyKeywordValue[]) { 
							nc = (HierarchyKeywordValue[])cs;
						}
						else if (cs != null && cs.length > 0) {
							nc = new HierarchyKeywordValue[cs.length];
							for (int z=0; z<cs.length; z++) {
								nc[z] = (HierarchyKeywordValue)cs[z];
							}
						}
						if (nc != null) {
							boolean tryme = true;
							// When a parent type is given, only values of that type are searched
							// for children to remove, so matches under other parents are kept.
							if (parentType != null) {
								Id rpid = parentType.getId();
								if (!rpid.equals(keyTypeId)) {
									tryme = false;
								}
							}
							if (tryme) {
								String r2 = mergeKeywordValues(hf,vals,nc,"",level + 1,hit,parentType,dests,current[i]);
								if (r2 != null && r2.length() > 0) {
									r += r2;
								}
							}
						}
					}
				}
				// Picks are appended only at the top level, after every old value of type hit has
				// been removed; each pick gets hit's type id before it is wrapped.
				if (level == 0) {
					for (int j=0; j<vals.length; j++) { 
						String v = "";
						Value vval = vals[j].getValue();
						if (vval != null) {
							v = vval.toString();
						}
						if (r.length() > 0) {
							r += ",";
						}
						r += v;
						vals[j].setKeywordTypeId(hit.getId());
						HierarchyKeywordValue par = generateKeywordValueParentage(hit,parentType,dests,vals[j]);
						hf.addKeywordValue(par);
					}
				}
			}
			else if (level == 0) {
				// With no current values, the folder's list is cleared and the picks are added;
				// here res records each pick's name rather than its value text.
				hf.setKeywordValues(null);
				for (int j=0; j<vals.length; j++) { 
					String cn = vals[j].getName();
					if (r.length() > 0) {
						r += ",";
					}
					r += cn;
					vals[j].setKeywordTypeId(hit.getId());
					HierarchyKeywordValue par = generateKeywordValueParentage(hit,parentType,dests,vals[j]);
					hf.addKeywordValue(par);
				}
			}
		}
		return r;
	}
	
	/**
	 * Walks vals and their children for keywords named valName and perName (case ignored) and
	 * pairs each value keyword with a percent by position. It then draws against each percent and
	 * adds fresh copies of the winners to al, stopping once al holds max entries when max is above
	 * 0.
	 */
	private void getRandomKeywordValues(RandomKeywordValueEventEntity ee, Id objectId, HierarchyKeywordValue[] vals, ArrayList al, String valName, String perName, HashMap usedVals) throws DataResourceException {
		int max = ee.getMaxRandomFinds();
		int min = ee.getMinRandomFinds();
		if (max > 0 && al.size() >= max) {
			return;
		}
		if (vals != null && vals.length > 0) {
			ArrayList vvals = new ArrayList();
			ArrayList pers = new ArrayList();
			ArrayList realKeywordValues = new ArrayList();
			// first records which of the two names occurs first at this level. It stays null only
			// when neither occurs, and in that case the branches that read it never run.
			String first = null;
			// find the first keyword
			for (int i=0; i<vals.length; i++) {				
				String n = vals[i].getName();
				if (n != null && n.equalsIgnoreCase(valName)) {
					first = "val";
					break;
				}
				else if (n != null && n.equalsIgnoreCase(perName)) {
					first = "per";
					break;
				}
			}
			// One tries count per call covers every walked entry and every draw below, against a
			// limit of 10000.
			int tries = 0;
			int maxtries = 10000;
			String valNameSub = null;
			String perNameSub = null;
			// The sub names are the text after the first dot. For 'Item.Chance', perNameSub is
			// 'Chance', which is then searched for among a value keyword's children.
			int pidx = perName.indexOf(".");
			if (pidx > 0) {
				perNameSub = perName.substring(pidx+1);
			}
			int vidx = valName.indexOf(".");
			if (vidx > 0) {
				valNameSub = valName.substring(vidx+1);
			}
			for (int i=0; i<vals.length; i++) {				
				String n = vals[i].getName();
				// we found the value name as a higher level name
				if (n != null && n.equalsIgnoreCase(valName)) {
					// in case the keyword with the percent is second add a filler percent
					if (first.equals("per") && vvals.size() >= pers.size()) {
						// A '0' filler keeps pers aligned with vvals when a value keyword has no
						// percent ahead of it; a percent of 0 is never picked.
						pers.add("0");
					}
					vvals.add(vals[i].getValue());
					realKeywordValues.add(vals[i]);
					
					// look for a sub keyword for the percent name
					if (perNameSub != null) {
						HierarchyObject[] cs = vals[i].getChildren();
						HierarchyKeywordValue[] nc = null;
						if (cs != null && cs instanceof HierarchyKeywordValue[]) { 
							nc = (HierarchyKeywordValue[])cs;
						}
						else if (cs != null && cs.length > 0) {
							nc = new HierarchyKeywordValue[cs.length];
							for (int z=0; z<cs.length; z++) {
								nc[z] = (HierarchyKeywordValue)cs[z];
							}
						}
						if (nc != null && nc.length > 0) {
							for (int x=0; x<nc.length; x++) {
								// Each child named perNameSub adds one percent; an empty, missing
								// or 'null' value counts as 0.
								if (nc[x].getName().equalsIgnoreCase(perNameSub)) {
									String v = "0";
									Value vv = nc[x].getValue();
									if (vv != null) {
										v = vv.toString();
										if (v == null || v.length() <= 0 || v.equalsIgnoreCase("null")) {
											v = "0";
										}
									}
									pers.add(v);
								}
							}
						}
					}
				}
				// if we find a percent name
				else if (n != null && n.equalsIgnoreCase(perName)) {
					// make sure it is a sub keyword
					if (perNameSub != null || valNameSub != null) {
						String v = "0";
						Value vv = vals[i].getValue();
						if (vv != null) {
							v = vv.toString();
							if (v == null || v.length() <= 0 || v.equalsIgnoreCase("null")) {
								v = "0";
							}
						}
						// in case the value keywords was in front
						if (first.equals("val") && pers.size() >= vvals.size()) {
							// The filler value pairs with a percent that has no value keyword
							// before it. Its EmptyId entry is never picked, because only GUIDId
							// entries qualify.
							vvals.add("");
							HierarchyKeywordValue hkv = new HierarchyKeywordValue(new EmptyId());
							realKeywordValues.add(hkv);
						}
						pers.add(v);
					}
				}
				// nothing is at this level so drop down to the next
				else {
					HierarchyObject[] cs = vals[i].getChildren();
					HierarchyKeywordValue[] nc = null;
					if (cs != null && cs instanceof HierarchyKeywordValue[]) { 
						nc = (HierarchyKeywordValue[])cs;
					}
					else if (cs != null && cs.length > 0) {
						nc = new HierarchyKeywordValue[cs.length];
						for (int z=0; z<cs.length; z++) {
							nc[z] = (HierarchyKeywordValue)cs[z];
						}
					}
					if (nc != null) {
						// Each child level is searched by its own call with its own pairing lists,
						// and all calls add into the same al and usedVals.
						getRandomKeywordValues(ee,objectId,nc,al,valName,perName,usedVals);
					}
				}
				if (max > 0 && al.size() >= max) {
					return;
				}
				if ((++tries) >= maxtries) {
					return;
				}
			}
			// now for the actual randomization
			if (vvals.size() == pers.size()) {
				SafeRandom sr = new SafeRandom();
				boolean repeats = ee.getAllowRepeats();
				if (maxtries < 10000) { maxtries = 10000; }
				for (int i=0; i<vvals.size(); i++) {
					HierarchyKeywordValue r = (HierarchyKeywordValue)realKeywordValues.get(i);
					String perc = (String)pers.get(i);
					double rp = 0;
					if (perc != null) {
						// An unparsable percent stays 0 and is skipped.
						try { rp = Double.parseDouble(perc); } catch (Exception ex) { ; }
					}
					if (rp > 0) {
						int rv = sr.getInt(1, 100);
						// rv <= rp picks the entry; with a percent of 25, only draws of 25 or less
						// pass.
						if (rv <= rp) {
							// only pick keyword values that have a stored id, not filler entries
							if (r.getId() instanceof GUIDId) {
								// Without repeats, an id already in usedVals, from this call or an
								// earlier one, is passed over.
								if (repeats || (!repeats && !usedVals.containsKey(r.getId()))) {
									try {
										HierarchyKeywordValue nv = (HierarchyKeywordValue)SerialUtility.copy(r);
										// The copy and its direct children get EmptyId and the
										// target folder's id as object id, so they are stored as
										// new values on that folder. A multi-value copy also marks
										// its children multi-value.
										nv.setId(new EmptyId());
										nv.setObjectId(objectId);
										HierarchyObject[] mcs = nv.getChildren();
										if (mcs != null) { 
											for (int q=0; q<mcs.length; q++) { 
												if (mcs[q] instanceof HierarchyKeywordValue) {
													mcs[q].setId(new EmptyId());
													((HierarchyKeywordValue)mcs[q]).setObjectId(objectId);
													if (nv.getMultiValue()) {
														((HierarchyKeywordValue)mcs[q]).setMultiValue(true);
													}
												}
											}
										}
										usedVals.put(r.getId(), r);
										al.add(nv);
									} catch (IOException ioe) {
										throw new DataResourceException(ioe.getMessage(),ioe);
									}
								}
							}
						}
					}
					if (max > 0 && al.size() >= max) {
						return;
					}
					if ((++tries) >= maxtries) {
						return;
					}
				}
			}
		}
	}

}
