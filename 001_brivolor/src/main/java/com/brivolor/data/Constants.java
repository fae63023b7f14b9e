package com.brivolor.data;

/**
 * Holds naming constants. The private constructor keeps the class from being instantiated.
 */
public class Constants {
	public static final String COMPANY = "Brivolor Software";
	public static final String COMPANY_ABBR = "ES";
        
        /**Constructor for no instantiation of this class*/
        private Constants(){}
}
