/*
 * Gson target that pairs a success flag with a list of Datum entries under data.
 */
package com.minelix.app.twofa.otp.code.generate.EntityModel;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class GuideViewEntity {
    @SerializedName("success")
    public boolean success;

    @SerializedName("data")
    public ArrayList<Datum> data;
}
