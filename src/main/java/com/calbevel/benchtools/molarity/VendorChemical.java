/*
 * ORMLite table of vendor chemicals, with the same vendor id, SKU and URL columns as
 * PublicChemical but stored in its own table.
 */
package com.calbevel.benchtools.molarity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Java Class for working with Orm Lite
 */
@DatabaseTable(tableName = "bt_vendor_chemicals")
public class VendorChemical extends Chemical {

    @DatabaseField
    public int vendorId;

    @DatabaseField
    public String sku;

    @DatabaseField
    public String url;

}
