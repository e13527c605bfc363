/*
 * Holds an icon's image name, description and drawable, all as strings set once by the constructor
 * and later changed only through the two setters.
 */
package com.minelix.app.twofa.otp.code.generate.EntityModel;

public class IconEntity {
    String drawable;
    String imageName;
    String description;

    /**
     * The argument order is imageName, description, drawable, which is not the order the fields
     * are declared in.
     */
    public IconEntity(String imageName, String description, String drawable) {
        this.imageName = imageName;
        this.description = description;
        this.drawable = drawable;
    }

    @Override
    public String toString() {
        // description is left out of the printed form, and it has no getter or setter.
        return "ImageModel{" +
                "drawable=" + drawable +
                ", imageName='" + imageName + '\'' +
                '}';
    }

    public String getDrawable() {
        return drawable;
    }

    public String getImageName() {
        return imageName;
    }

    public void setDrawable(String drawable) {
        this.drawable = drawable;
    }

    public void setImageName(String imageName) {
        this.imageName = imageName;
    }
}
