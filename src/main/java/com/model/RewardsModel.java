/*
 * Plain holder for one redeemable reward, with getters and setters and no checks. RewardsAdapter
 * reads the title, amount, points and icon from it.
 */
package com.model;

/**
 * One reward that can be redeemed in the user's country.
 */
public class RewardsModel {

    private int id;
    private int type;
    private int premium;
    /**
     * May be null or empty; RewardsAdapter shows its placeholder image in that case.
     */
    private String icon;
    private String title;
    /**
     * A String, shown as given by RewardsAdapter.
     */
    private String amount;
    /**
     * Coin cost; RewardsAdapter shows it directly followed by the currency_name string.
     */
    private int points;
    /**
     * Kept as a String with no check against any code format.
     */
    private String country;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getPremium() {
        return premium;
    }

    public void setPremium(int premium) {
        this.premium = premium;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public int getPoints() {
        return points;
    }

    public void setPoints(int points) {
        this.points = points;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }
}
