/*
 * Holds a case study's title and file name, read through getters; the only constructor is private
 * and takes no arguments, and there are no setters.
 */
package com.bradebex.vcemobileandroid.examparser;

import java.io.Serializable;

public class CaseStudy implements Serializable {
    private static final long serialVersionUID = 8405529504017781523L;

    private String title;
    private String fileName;

    private CaseStudy() {}

    public String getTitle() {
        return title;
    }

    public String getFileName() {
        return fileName;
    }

}
