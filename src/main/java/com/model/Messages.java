/*
 * Plain holder with unchecked getters and setters, so any field is null or zero until it is set.
 * Its nine fields correspond, in order, to the nine columns DatabaseHelper creates for AlertsData.
 */
package com.model;

/**
 * One alert saved from a push notification: a row of the AlertsData table.
 */
public class Messages {

    /**
     * Corresponds to the AUTOINCREMENT Id column; this class has a setter for it but no getter.
     */
    private int id;
    private String title;
    private String description;
    /**
     * Kept as a String with no URL parsing or checks.
     */
    private String pageUrl;
    private String iconUrl;
    /**
     * Stored in the INTEGER Status column.
     */
    private int status;
    private int reward;
    /**
     * Stored in the INTEGER NotifID column, separate from the row id.
     */
    private int notifId;
    /**
     * Corresponds to the TEXT Type column, unlike the int type fields of the other models.
     */
    private String type;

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

    public String getPageUrl() {
        return pageUrl;
    }

    public void setPageUrl(String pageUrl) {
        this.pageUrl = pageUrl;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getReward() {
        return reward;
    }

    public void setReward(int reward) {
        this.reward = reward;
    }

    public int getNotifId() {
        return notifId;
    }

    public void setNotifId(int notifId) {
        this.notifId = notifId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
