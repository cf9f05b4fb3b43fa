package com.calbevel.benchtools.molarity;

import com.j256.ormlite.field.DatabaseField;

/**
 * Base class for a stored chemical.
 */
public abstract class Chemical {
    /**
     * Identifier
     */
    @DatabaseField
    public int id;

    /**
     * Name of the chemical
     */
    @DatabaseField
    public String chemicalName;

    /**
     * The Formula weight
     */
    @DatabaseField
    public double weight;

    /**
     * The Linear Formula
     */
    @DatabaseField
    public String linearFormula;

    /**
     * Filled in by the database on insert, separate from the plain id column above.
     */
    @DatabaseField(generatedId = true)
    public int _id;

    /**
     * Gets the chemical as display text. This excludes the id field.
     *
     * @return String of a chemical
     */
    public String getChemical() {
        StringBuilder chemical = new StringBuilder();
        // Fields go in as they are, so a null name or formula prints as "null". Example: name
        // Water, formula H2O, weight 18.015 gives "Water (H2O) FW-18.015".
        chemical.append(chemicalName).append(" (").append(linearFormula).append(") ").append("FW-").append(weight);
        return chemical.toString();
    }
}
