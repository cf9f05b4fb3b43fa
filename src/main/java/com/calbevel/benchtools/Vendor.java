/*
 * ORMLite entity for the bt_vendors table, with a generated row id, a unique vendorId and a
 * showLogo flag, plus a lookup of a bundled drawable named after a vendor id.
 */
package com.calbevel.benchtools;

import android.content.Context;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "bt_vendors")
public class Vendor {
    @DatabaseField(generatedId = true)
    public int _id;

    @DatabaseField
    public String vendorName;

    @DatabaseField
    public String vendorLink;

    @DatabaseField
    public String vendorLogo;

    @DatabaseField(unique = true)
    public int vendorId;

    @DatabaseField
    public String vendorShortName;

    @DatabaseField
    public int showLogo;

    /**
     * Uses the id argument rather than the vendorId field: for id 12 it looks up the drawable
     * vendor_12, and getIdentifier returns 0 when no such drawable exists.
     */
    public int getVendorLogo(Context mContext, int vendorId){
        String vendorLogo = "vendor_"+vendorId;
        int drawableResourceId = mContext.getResources().getIdentifier(vendorLogo , "drawable", mContext.getPackageName());
        return drawableResourceId;

    }

}
