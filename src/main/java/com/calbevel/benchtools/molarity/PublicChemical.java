/*
 * ORMLite table of public chemicals, adding vendor id, SKU and URL to the fields inherited from
 * Chemical.
 */
package com.calbevel.benchtools.molarity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "bt_public_chemicals")
public class PublicChemical extends Chemical {

    @DatabaseField
    public int vendorId;

    @DatabaseField
    public String sku;

    @DatabaseField
    public String url;
}
