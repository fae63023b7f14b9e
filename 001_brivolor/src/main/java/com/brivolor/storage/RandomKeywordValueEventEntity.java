/*
 * Holds the serializable settings of the random keyword value event: the configured folder, the
 * names of the value, percent and destination keywords, the min and max find counts, a repeats
 * flag and two flags that start true.
 */
package com.brivolor.storage;

import java.io.Serializable;

public class RandomKeywordValueEventEntity implements Serializable {
	
	/**
	 * Fixed so that stored serialized forms still match this class after compatible edits.
	 */
	private static final long serialVersionUID = 4728422373630136897L;
	private String sourceKeywordValueName = null;
	private String sourceKeywordPercentName = null;
	private String destinationKeywordValueName = null;
	/**
	 * When true, execute lets the engine name the target folder instead of expanding its current
	 * name.
	 */
	private boolean processDynamicName = true;
	/**
	 * Holds a folder GUID or a folder name; execute expands tags in it before lookup.
	 */
	private String sourceFolder = null;
	/**
	 * execute keeps making passes until it holds this many picks; 0 means a single pass.
	 */
	private int minRandomFinds = 0;
	/**
	 * Caps picks in execute and getRandomKeywordValues, where 0 or less means no cap. It also sets
	 * execute's pass limit at 100 per find, with a floor of 10000.
	 */
	private int maxRandomFinds = 0;
	private boolean allowRepeats = false;
	private boolean useSourcePanel = true;
	
	
	public RandomKeywordValueEventEntity() {
		super();
	}
	
	public String getSourceKeywordValueName() {
		return this.sourceKeywordValueName;
	}
	public void setSourceKeywordValueName(String value) {
		this.sourceKeywordValueName = value;
	}	
	public String getSourceKeywordPercentName() {
		return this.sourceKeywordPercentName;
	}
	public void setSourceKeywordPercentName(String value) {
		this.sourceKeywordPercentName = value;
	}	
	public String getDestinationKeywordValueName() {
		return this.destinationKeywordValueName;
	}
	public void setDestinationKeywordValueName(String value) {
		this.destinationKeywordValueName = value;
	}	
	public boolean getProcessDynamicName() {
		return this.processDynamicName;
	}
	public void setProcessDynamicName(boolean value) {
		this.processDynamicName = value;
	}
	public String getSourceFolder() {
		return this.sourceFolder;
	}
	public void setSourceFolder(String value) {
		this.sourceFolder = value;
	}
	public int getMaxRandomFinds() {
		return this.maxRandomFinds;
	}
	public void setMaxRandomFinds(int value) {
		this.maxRandomFinds = value;
	}
	public int getMinRandomFinds() {
		return this.minRandomFinds;
	}
	public void setMinRandomFinds(int value) {
		this.minRandomFinds = value;
	}
	public boolean getAllowRepeats() {
		return this.allowRepeats;
	}
	public void setAllowRepeats(boolean value) {
		this.allowRepeats = value;
	}	
	public boolean getUseSourcePanel() {
		return this.useSourcePanel;
	}
	public void setUseSourcePanel(boolean value) {
		this.useSourcePanel = value;
	}
	
}
