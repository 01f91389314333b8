/*
 * Holds a country name that has a getter but no setter in this class.
 */
package com.symetix.model;

public class CountryList {
	String countryName;

	public String getCountryName() {
		return countryName;
	}

}
