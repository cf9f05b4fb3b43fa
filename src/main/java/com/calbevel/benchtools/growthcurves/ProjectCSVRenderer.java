/*
 * Builds one CSV text for a whole project: a name line, a save-date line and a blank line come
 * first. Each growth-curve experiment and then each lab-counter experiment is appended through its
 * own renderAsCSV into the shared builder, followed by a blank line.
 */
package com.calbevel.benchtools.growthcurves;

import android.text.format.DateFormat;
import android.util.Log;

import com.calbevel.benchtools.Project;
import com.calbevel.benchtools.labcounter.LabCounterExperiment;

public final class ProjectCSVRenderer {
    public static String renderProject(Project project) {
        StringBuilder result = new StringBuilder();

        result.append("Project ").append(project.name).append("\r\n");
        String projectDateStr = DateFormat.format("MM/dd/yyyy h:mma", project.saveDate).toString();
        result.append("Date ").append(projectDateStr).append("\r\n");
        result.append("\r\n");

        for (GrowthCurvesExperiment experiment : project.gcExperiments) {
            experiment.renderAsCSV(result);
            result.append("\r\n");
        }

        for (LabCounterExperiment experiment : project.lcExperiments) {
            experiment.renderAsCSV(result);
            result.append("\r\n");
        }



        // The full text is logged at error level before it is returned.
        Log.e(ProjectCSVRenderer.class.getName(), result.toString());
        return result.toString();
    }
}
