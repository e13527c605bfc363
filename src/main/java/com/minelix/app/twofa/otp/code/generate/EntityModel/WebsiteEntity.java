/*
 * Serializable data holder for a stored website entry: seven package-private fields with getters
 * and setters. equals and hashCode cover every field, the date included, so any change to any
 * field makes two entries unequal. toString prints every field except the password.
 */
package com.minelix.app.twofa.otp.code.generate.EntityModel;

import java.io.Serializable;
import java.util.Date;
import java.util.Objects;

/**
 * One row of the website table. The password is kept AES-encrypted (Base64). Equality compares
 * values, so a restore can tell which snapshot rows are missing from the restored database.
 */
public class WebsiteEntity implements Serializable {
    int id;
    String name;
    String login;
    /**
     * The stored string is compared as-is in equals, so two entries match only when these strings
     * match exactly.
     */
    String password;
    String url;
    String description;
    Date date;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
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

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof WebsiteEntity)) return false;
        WebsiteEntity that = (WebsiteEntity) o;
        // Objects.equals treats two null fields as equal and a null against a non-null field as
        // different.
        return id == that.id && Objects.equals(name, that.name) && Objects.equals(login, that.login)
                && Objects.equals(password, that.password) && Objects.equals(url, that.url)
                && Objects.equals(description, that.description) && Objects.equals(date, that.date);
    }

    @Override
    public int hashCode() {
        // Hashes the same seven fields that equals compares, so equal entries land in the same
        // hash bucket.
        return Objects.hash(id, name, login, password, url, description, date);
    }

    @Override
    public String toString() {
        // The password is left out, so logging or printing an entry does not include it.
        return "WebsiteEntity{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", login='" + login + '\'' +
                ", url='" + url + '\'' +
                ", description='" + description + '\'' +
                ", date=" + date +
                '}';
    }
}
