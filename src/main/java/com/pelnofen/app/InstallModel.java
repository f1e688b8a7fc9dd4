/*
 * Carries one row of the install table between InstallDbHelper and the install report: getInstall
 * fills it column by column and reportInstall reads it back.
 */
package com.pelnofen.app;

import java.io.Serializable;

public class InstallModel implements Serializable{
    /**
     * Numeric fields stay 0 when getInstall finds no matching row, so reportInstall then sends 0
     * for the offer ID and credits.
     */
    private int rowId, offerId, credits;
    /**
     * String fields stay null in that same no-match case.
     */
    private String packageName, status, installName,
            userId, appId;

    public void setRowId(int rowId) {
        this.rowId = rowId;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public int getOfferId() {
        return offerId;
    }

    public void setOfferId(int offerId) {
        this.offerId = offerId;
    }

    public String getInstallName() {
        return installName;
    }

    public void setInstallName(String installName) {
        this.installName = installName;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public int getCredits() {
        return credits;
    }

    public void setCredits(int credits) {
        this.credits = credits;
    }
}
