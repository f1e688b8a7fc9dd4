/*
 * Holds one offer for the offer list; OffersAdapter reads its title, type, credits and image URL
 * to fill each row.
 */
package com.pelnofen.app;

import java.io.Serializable;

/**
 * A model class for the offer object.
 *
 */
public class OffersModel implements Serializable {

    /**
     * Credits are shown with a leading plus sign, so a value of 50 displays as +50; priority,
     * dailyLimit and rank only have setters.
     */
    private int id, priority, dailyLimit, rank, credits;
    private String title, description, imageUrl, url, trackingUrl, appPackage, type;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * If this image fails to load, the adapter shows the placeholder drawable instead.
     */
    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getCredits() {
        return credits;
    }

    public void setCredits(int credits) {
        this.credits = credits;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setTrackingUrl(String trackingUrl) {
        this.trackingUrl = trackingUrl;
    }

    public void setDailyLimit(int dailyLimit) {
        this.dailyLimit = dailyLimit;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public String getAppPackage() {
        return appPackage;
    }

    public void setAppPackage(String appPackage) {
        this.appPackage = appPackage;
    }

    /**
     * The type must not be null, because the adapter upper-cases it before matching, so "install"
     * and "INSTALL" pick the same description; a type with no matching case leaves the description
     * unchanged.
     */
    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
