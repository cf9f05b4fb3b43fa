/*
 * Gson target for a vendor list reply, made of the request field plus a list of VendorDetail
 * entries.
 */
package com.calbevel.benchtools.api;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class VendorDelta {
    @SerializedName("request")
    public String request;


    @SerializedName("vendors")
    public ArrayList<VendorDetail> vendors;


    public class VendorDetail {
        @SerializedName("vendor_id")
        public int vendorId;

        @SerializedName("vendor_name")
        public String vendorName;

        @SerializedName("short_name")
        public String vendorShortName;

        @SerializedName("vendor_link")
        public String vendorLink;

        @SerializedName("vendor_logo")
        public String vendorLogo;

        /**
         * show_logo is mapped to an int, so the reply must send it as a number rather than a
         * boolean.
         */
        @SerializedName("show_logo")
        public int showLogo;
    }

}
