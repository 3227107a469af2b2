/*
 * Holds an exhibit's title and file name behind getters, with a private no-argument constructor as
 * its only constructor.
 */
package com.bradebex.vcemobileandroid.examparser;

import java.io.Serializable;

public class Exhibit implements Serializable {
	private static final long serialVersionUID = -4256652300785043770L;

	private String title;
	private String fileName;

	private Exhibit() {}

	public String getTitle() {
		return title;
	}

	public String getFileName() {
		return fileName;
	}

}
