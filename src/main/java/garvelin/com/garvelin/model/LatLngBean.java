/*
 * Holds one location's five text fields, which only the constructor sets and plain getters read
 * back. It is Serializable so it can travel as an Intent extra, which is how DetailActivityTest
 * hands it to the detail screen.
 */
package garvelin.com.garvelin.model;

import java.io.Serializable;

public class LatLngBean implements Serializable {

    /**
     * Every value stays a string, rating included; DetailActivityTest expects the rating text null
     * to show as zero stars.
     */
    private String address, category, contactPerson, mobileNo, rating;

    public LatLngBean(String address, String category, String contactPerson, String mobileNo, String rating) {
        this.address = address;
        this.category = category;
        this.contactPerson = contactPerson;
        this.mobileNo = mobileNo;
        this.rating = rating;
    }

    public String getAddress() {
        return address;
    }

    public String getCategory() {
        return category;
    }

    public String getContactPerson() {
        return contactPerson;
    }

    public String getMobileNo() {
        return mobileNo;
    }

    public String getRating() {
        return rating;
    }
}
