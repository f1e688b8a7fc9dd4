/*
 * Plain holder for one referred user. Only the picture, registration date and names can be read
 * back; id, walletId and email have setters only.
 */
package com.model;

/**
 * One user who signed up with this user's invite code.
 */
public class ReferralsModel {

    private int id;
    private String walletId;
    private String email;
    /**
     * A URL or path as a String; this class doesn't check it, so it may be null or empty.
     */
    private String profilePic;
    /**
     * Kept as the String it was given, not parsed into a date.
     */
    private String registrationDate;
    /**
     * The first and last names are separate fields; any joining of them is done by whoever
     * displays them.
     */
    private String firstName;
    private String lastName;

    public void setId(int id) {
        this.id = id;
    }

    public void setWalletId(String walletId) {
        this.walletId = walletId;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getProfilePic() {
        return profilePic;
    }

    public void setProfilePic(String profilePic) {
        this.profilePic = profilePic;
    }

    public String getRegistrationDate() {
        return registrationDate;
    }

    public void setRegistrationDate(String registrationDate) {
        this.registrationDate = registrationDate;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }
}
