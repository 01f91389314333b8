/*
 * Name, number and tick state of one phone row; the name and number pair is the identity
 * ShareContactFragment matches on.
 */
package com.symetix.model;

/**
 * One device contact in the share-contacts list.
 */
public class PhoneContactsModel {
    private String userName;
    private String phoneNumber;
    /**
     * Recomputed by the fragment from its selection on each adapter rebuild.
     */
    private boolean checked;

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
