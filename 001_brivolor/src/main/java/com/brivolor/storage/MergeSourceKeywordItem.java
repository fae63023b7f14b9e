/*
 * Serializable bean for one keyword: a name, three string settings named for parse start, parse
 * end and delimiter, two flags and a StringValue. Every field starts null or false, and each
 * getter returns whatever its setter last stored.
 */
package com.brivolor.storage;

import com.brivolor.data.StringValue;

import java.io.Serializable;

public class MergeSourceKeywordItem implements Serializable {
	
	/**
	 * Fixed so that serialized forms stay readable after compatible edits to the class.
	 */
	private static final long serialVersionUID = 442986536641420612L;
	private String keywordName = null;
	private String parseStartPosition = null;
	private String parseEndPosition = null;
	private String parseDelimiter = null;
	private boolean saveKeywordToFolder = false;
	private boolean groupBy = false;
	/**
	 * Starts null until setValue is called, so code reading getValue must allow for null.
	 */
	private StringValue value = null;
	
	public MergeSourceKeywordItem() {
		super();
	}
	
	public String getKeywordName() {
		return this.keywordName;
	}
	public void setKeywordName(String value) {
		this.keywordName = value;
	}
	public String getParseStartPosition() {
		return this.parseStartPosition;
	}
	public void setParseStartPosition(String value) {
		this.parseStartPosition = value;
	}
	public void setParseEndPosition(String value) {
		this.parseEndPosition = value;
	}
	public String getParseEndPosition() {
		return this.parseEndPosition;
	}
	public String getParseDelimiter() {
		return this.parseDelimiter;
	}
	public void setParseDelimiter(String value) {
		this.parseDelimiter = value;
	}
	public boolean getSaveKeywordToFolder() {
		return this.saveKeywordToFolder;
	}
	public void setSaveKeywordToFolder(boolean value) {
		this.saveKeywordToFolder = value;
	}
	public boolean getGroupBy() {
		return this.groupBy;
	}
	public void setGroupBy(boolean value) {
		this.groupBy = value;
	}
	public StringValue getValue() {
		return this.value;
	}
	public void setValue(StringValue value) {
		this.value = value;
	}
	
}
