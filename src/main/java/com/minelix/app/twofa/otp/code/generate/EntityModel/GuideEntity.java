/*
 * Holds a response decoded by Gson: a success flag, and a list of GuideStepsEntity items under the
 * data key. Callers read or replace both through the getters and setters, and toString prints them
 * under the label RootGuideModel.
 */
package com.minelix.app.twofa.otp.code.generate.EntityModel;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class GuideEntity {

    @SerializedName("success")
    public boolean success;
    @SerializedName("data")
    public ArrayList<GuideStepsEntity> data;

    public GuideEntity(boolean success, ArrayList<GuideStepsEntity> data) {
        this.success = success;
        this.data = data;
    }

    public ArrayList<GuideStepsEntity> getData() {
        return data;
    }

    @Override
    public String toString() {
        // The printed label is not the class name; the list prints through each item's own
        // toString.
        return "RootGuideModel{" +
                "success=" + success +
                ", data=" + data +
                '}';
    }

    public boolean getSuccess() {
        return success;
    }



    public void setData(ArrayList<GuideStepsEntity> data) {
        this.data = data;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }
}
