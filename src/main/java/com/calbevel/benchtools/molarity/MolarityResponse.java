/*
 * Gson target for a paged list of chemicals: the request string, a list of Chemicals entries, and
 * counts of total pages and total chemicals.
 */
package com.calbevel.benchtools.molarity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class MolarityResponse {
    @SerializedName("request")
    public String request;
    /**
     * This field has no SerializedName, so Gson reads it from the JSON key "chemicals", matching
     * the field name.
     */
    public List<Chemicals> chemicals;
    @SerializedName("total_pages")
    public int totalPages;
    @SerializedName("total_chemicals")
    public int totalChemicals;


    /**
     * Each entry holds a name, molecular weight, linear formula, order url, vendor and PubChem
     * ids, a sku and an id.
     */
    public class Chemicals {
        @SerializedName("chem_name")
        public String chemicalName;
        @SerializedName("mol_weight")
        public double molWeight;
        @SerializedName("linear_formula")
        public String linearFormula;
        /**
         * url, sku and id are mapped by their field names, like chemicals above.
         */
        public String url;
        @SerializedName("vendor_id")
        public int vendorId;
        @SerializedName("pubchem_id")
        public int pubchemId;
        public String sku;
        public int id;
    }

}
