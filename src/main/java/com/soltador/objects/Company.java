package com.soltador.objects;

/**
 * Company name, operator and logo file name shown on a report.
 */
public class Company {

    private String mCompany;
    private String mOperator;
    private String mLogoFilename;

    public Company() {
    }

    public Company(String company, String operator, String logoFilename) {
        mCompany = company;
        mOperator = operator;
        mLogoFilename = logoFilename;
    }

    public String getCompany() {
        return mCompany;
    }

    public String getOperator() {
        return mOperator;
    }

    /**
     * A file name in the app's files directory, resolved with ImageHelper.generateFullPath.
     */
    public String getLogoFilename() {
        return mLogoFilename;
    }
}
