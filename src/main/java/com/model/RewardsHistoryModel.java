/*
 * Plain holder for one redemption. created and isActive are kept as Strings without parsing or
 * checks. id and amount have setters but no getters.
 */
package com.model;

/**
 * One redemption of the rewards history; isActive is its state code (Y, N or D).
 */
public class RewardsHistoryModel {

    private int id;
    private String created;
    private String title;
    /**
     * A String code rather than a boolean; this class doesn't restrict its values.
     */
    private String isActive;
    /**
     * An int, unlike the String amount in RewardsModel.
     */
    private int amount;

    public void setId(int id) {
        this.id = id;
    }

    public String getCreated() {
        return created;
    }

    public void setCreated(String created) {
        this.created = created;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getIsActive() {
        return isActive;
    }

    public void setIsActive(String isActive) {
        this.isActive = isActive;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }
}
