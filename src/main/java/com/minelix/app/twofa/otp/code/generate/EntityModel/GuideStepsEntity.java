/*
 * Carries one guide step that Gson decodes from the keys title, step_title, sub_title and images,
 * each kept as a single string. The constructor assigns its arguments in order, so step fills
 * step_title and sub fills sub_title.
 */
package com.minelix.app.twofa.otp.code.generate.EntityModel;

import com.google.gson.annotations.SerializedName;

public class GuideStepsEntity {
    @SerializedName("title")
    public String title;
    @SerializedName("step_title")
    public String step_title;
    @SerializedName("sub_title")
    public String sub_title;
    /**
     * The images key maps to one string, not to a list.
     */
    @SerializedName("images")
    public String images;

    public GuideStepsEntity(String title, String step, String sub, String images) {
        this.title = title;
        this.step_title = step;
        this.sub_title = sub;
        this.images = images;
    }


    public String getImages() {
        return images;
    }

    @Override
    public String toString() {
        // Each field prints in quotes under the label DataItemModel, and a null field prints as
        // the text null.
        return "DataItemModel{" +
                "title='" + title + '\'' +
                ", step_title='" + step_title + '\'' +
                ", sub_title='" + sub_title + '\'' +
                ", images='" + images + '\'' +
                '}';
    }

    public String getStep_title() {
        return step_title;
    }

    public String getSub_title() {
        return sub_title;
    }

    public String getTitle() {
        return title;
    }

    public void setImages(String images) {
        this.images = images;
    }

    public void setStep_title(String step_title) {
        this.step_title = step_title;
    }

    public void setSub_title(String sub_title) {
        this.sub_title = sub_title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
