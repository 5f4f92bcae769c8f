// Stand-in for Braze/Appboy's com.appboy.AppboyUser: holds the profile attributes set on it, sends nothing.
package com.appboy;

import com.appboy.enums.Month;
import com.appboy.models.outgoing.AttributionData;

/**
 * The setters here are void and only keep the value, unlike Braze's, which return a boolean and
 * record the change for upload.
 */
public class AppboyUser {
    private final String userId;
    private String firstName;
    private String lastName;
    private String email;
    private String phoneNumber;
    private String country;
    private String avatarImageUrl;
    private int birthYear;
    private Month birthMonth;
    private int birthDay;
    private AttributionData attributionData;

    AppboyUser(String userId) {
        this.userId = userId;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setAvatarImageUrl(String avatarImageUrl) {
        this.avatarImageUrl = avatarImageUrl;
    }

    public void setDateOfBirth(int year, Month month, int day) {
        this.birthYear = year;
        this.birthMonth = month;
        this.birthDay = day;
    }

    public void setAttributionData(AttributionData attributionData) {
        this.attributionData = attributionData;
    }
}
