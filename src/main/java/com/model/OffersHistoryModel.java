/*
 * Plain holder for one history entry, with no checks in its setters. credits is a whole number,
 * and created is kept as an unparsed String. id and type have setters but no getters.
 */
package com.model;

/**
 * One entry of the offers history: the advertiser (SDK) and the coins it credited.
 */
public class OffersHistoryModel {

    private int id;
    private String sdkName;
    /**
     * Whole coins as an int; no range is enforced here.
     */
    private int credits;
    /**
     * Any formatting of this value is left to whoever displays it.
     */
    private String created;
    private int type;

    public void setId(int id) {
        this.id = id;
    }

    public String getSdkName() {
        return sdkName;
    }

    public void setSdkName(String sdkName) {
        this.sdkName = sdkName;
    }

    public int getCredits() {
        return credits;
    }

    public void setCredits(int credits) {
        this.credits = credits;
    }

    public String getCreated() {
        return created;
    }

    public void setCreated(String created) {
        this.created = created;
    }

    public void setType(int type) {
        this.type = type;
    }
}
