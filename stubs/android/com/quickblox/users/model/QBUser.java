// Stand-in for the QuickBlox SDK: a chat user.
package com.quickblox.users.model;

import java.io.Serializable;

/**
 * Holds only five fields; the SDK's QBUser also has email, phone, tags and custom data.
 */
public class QBUser implements Serializable {

    private Integer id;
    private String login;
    private String password;
    private String fullName;
    private String website;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getLogin() {
        return login;
    }

    public void setLogin(String login) {
        this.login = login;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public String getWebsite() {
        return website;
    }

    public void setWebsite(String website) {
        this.website = website;
    }
}
