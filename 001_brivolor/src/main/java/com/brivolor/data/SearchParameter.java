package com.brivolor.data;

import java.io.Serializable;

/**
 * A convenience object around the search Criteria and the logical 
 * operator (the Conjunction)
 */
public class SearchParameter implements Serializable {
	static final long serialVersionUID = 8621309492072741894L;
	private SearchCriteria searchCriteria = null;
	private Conjunction conjunction= null;
	/**
	 * Parenthesis flags default to false and are independent; nothing here checks that opens and
	 * closes balance across a parameter list.
	 */
	private boolean openParenthesis = false;
	private boolean closeParenthesis = false;
	
	public SearchParameter() { }

	/**
	 * Both parenthesis flags stay false; set them separately when grouping.
	 */
	public SearchParameter(SearchCriteria criteria, Conjunction conjunction) {
		this.searchCriteria = criteria;
		this.conjunction = conjunction;
	}

	/**
	 * Gets the conjunction between this parameter and another one
	 */
	public Conjunction getConjunction() {
		// Null when built with the no-argument constructor and never set.
		return conjunction;
	}
	

	/**
	 * Gets the criteria to be searched for.
	 */
	public SearchCriteria getSearchCriteria() {
		return searchCriteria;
	}

	/**
	 * Sets the Conjunction
	 * @param value
	 */
	public void setConjunction(Conjunction value) {
		this.conjunction = value;
	}

	/**
	 * Sets the Search Criteria
	 * @param value
	 */
	public void setSearchCriteria(SearchCriteria value) {
		this.searchCriteria = value;
	}

	/**
	 * Gets if an open parenthesis should be put
	 * before this parameter, for query purposes.
	 */
	public boolean getOpenParenthesis() {
		return this.openParenthesis;
	}

	public void setOpenParenthesis(boolean value) {
		this.openParenthesis = value;
	}

	/**
	 * Gets if an close parenthesis should be put
	 * after this parameter, for query purposes.
	 */
	public boolean getCloseParenthesis() {
		return this.closeParenthesis;
	}
    
	public void setCloseParenthesis(boolean value) {
		this.closeParenthesis = value;
	}

}
