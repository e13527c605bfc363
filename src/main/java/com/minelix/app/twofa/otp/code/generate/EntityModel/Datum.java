/*
 * Gson maps the JSON keys logo, title and website onto these public string fields.
 */
package com.minelix.app.twofa.otp.code.generate.EntityModel;

import com.google.gson.annotations.SerializedName;

public class Datum {
    @SerializedName("logo")
    public String logo;
    @SerializedName("title")
    public String title;
    @SerializedName("website")
    public String website;

}
