/*
 * Holds a chemical in the JSON shape Gson maps to the keys id, linfor, mol and name, filled from a
 * PrivateChemical by one of two factories.
 */
package com.calbevel.benchtools.molarity;

import com.google.gson.annotations.SerializedName;

public class ChemicalDelta {
    @SerializedName("id")
    public int id;
    @SerializedName("linfor")
    public String linfor;
    @SerializedName("mol")
    public double mol;
    @SerializedName("name")
    public String name;

    public static ChemicalDelta buildChemicalDelta(PrivateChemical ch) {
        ChemicalDelta cd = new ChemicalDelta();
        cd.id = ch.id;
        cd.linfor = ch.linearFormula;
        cd.mol = ch.weight;
        cd.name = ch.chemicalName;

        return cd;
    }

    /**
     * Copies only id, leaving linfor and name null and mol 0.0, so the object identifies a row
     * without carrying its data.
     */
    public static ChemicalDelta buildDeleteChemicalDelta(PrivateChemical ch) {
        ChemicalDelta cd = new ChemicalDelta();
        cd.id = ch.id;

        return cd;
    }

}
