/*
 * Serializable data holder for a note: id, title, text and date, with package-private fields.
 * equals and hashCode both use all four fields, so two notes with the same id but different text
 * or date count as different. The date has a setter but no getter here.
 */
package com.minelix.app.twofa.otp.code.generate.EntityModel;

import java.io.Serializable;
import java.util.Date;
import java.util.Objects;

/**
 * One row of the notes table. Equality compares values, as for WebsiteEntity.
 */
public class NoteEntity implements Serializable {
    int id;
    String title;
    String text;
    Date date;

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

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    /**
     * instanceof, not a class check, so a subclass instance with equal fields also compares equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof NoteEntity)) return false;
        NoteEntity that = (NoteEntity) o;
        // Objects.equals lets null fields match each other, so two notes with null titles are
        // still equal.
        return id == that.id && Objects.equals(title, that.title) && Objects.equals(text, that.text)
                && Objects.equals(date, that.date);
    }

    @Override
    public int hashCode() {
        // Uses the same four fields as equals, so equal notes always hash alike in sets and maps.
        return Objects.hash(id, title, text, date);
    }
}
