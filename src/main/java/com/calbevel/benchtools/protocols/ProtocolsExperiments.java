/*
 * ORMLite maps this experiment row to the pr_experiments table. It stores step progress, a
 * journal-page JSON and a process id, and it renders progress and each step's completion time as
 * CSV or HTML. The static updateFromDelta walks the sample names of a ProtocolDelta and counts
 * completed steps. It then picks a protocol source (an existing running copy, the local or global
 * protocol table, or the steps' own originals) and writes a running-protocol record. Unless the
 * protocol is a child, it then saves the project and this experiment together in one transaction.
 * thereIsOriginal and isChanged choose the branch, and addMixtureAndChild stamps process and
 * mixture ids onto the chosen protocol's steps.
 */
package com.calbevel.benchtools.protocols;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.table.DatabaseTable;
import com.calbevel.benchtools.DBHelper;
import com.calbevel.benchtools.Experiment;
import com.calbevel.benchtools.Project;
import com.calbevel.benchtools.R;
import com.calbevel.benchtools.TimeUtils;
import com.calbevel.benchtools.protocols.api.ProtocolsJournalPage;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.jetbrains.annotations.NotNull;

@DatabaseTable(tableName = "pr_experiments")
public class ProtocolsExperiments extends Experiment {
    /**
     * Total steps, set from the size of the delta's step list for this sample. It is the
     * denominator of every percentage shown.
     */
    @DatabaseField(columnName = "step_count", defaultValue = "0", canBeNull = false)
    public int count;

    /**
     * Number of delta steps whose completion time is non-empty, as counted in updateFromDelta.
     */
    @DatabaseField(columnName = "current_step", defaultValue = "0", canBeNull = false)
    public int step;

    /**
     * Journal-page JSON built by ProtocolsJournalPage.makeJournalPage. Both render methods parse
     * it to list step names and completion times.
     */
    @DatabaseField(columnName = "json")
    public String json;

    /**
     * Absolute value of the sample name parsed as a long. updateFromDelta uses it to find an
     * existing experiment row.
     */
    @DatabaseField(columnName = "process_id")
    public long processID;

    @NotNull
    @Override
    public String getDescription() {
        Log.d("wrongName", "getDescription is called step= " + step + " count= " + count);
        // Integer percentage of steps done. For example, step 3 of count 8 gives 300 / 8 = 37. A
        // zero count yields 0 instead of dividing by zero.
        return String.valueOf(count > 0 ? (100 * step / count) : 0) + "%" + "       ";
    }

    @Override
    public void renderAsCSV(@NotNull StringBuilder s) {
        s.append("Experiment: ").append(name).append("\r\n");
        s.append("Current step: ").append(step).append("\r\n");
        s.append("Count: ").append(count).append("\r\n");
        // Same integer percentage as getDescription, without the trailing spaces.
        s.append("Complete: ").append(String.valueOf(count > 0 ? (100 * step / count) : 0) + "%").append("\r\n");
        ProtocolsJournalPage journalPage = ProtocolsJournalPage.getFromJSON(json);
        Log.d("pencil", "json= " + json);
        // Only the first report is read. Once the JSON parses, at least one report must exist, or
        // get(0) throws.
        if (journalPage != null && journalPage.getReports().get(0).getSteps().size() > 0) {
            // Rows use "|" between columns and CRLF line endings, matching the header lines above.
            s.append("Completion time|").append("Step name").append("\r\n");
            for (ProtocolReportStep step : journalPage.getReports().get(0).getSteps()) {
                // A non-empty completion time must parse as a long. An empty one or the "empty" marker
                // gives an empty date.
                String dates = TextUtils.isEmpty(step.getCompletionTime()) || step.getCompletionTime().equals("empty") ? "" : DateFormat.format("MM/dd/yyyy h:mma", TimeUtils.dateFromUnixTimestamp(Long.valueOf(step.getCompletionTime()))).toString();
                // The step name is written as-is. Only the date column is formatted.
                s.append(dates).append("|").append(step.getStepName()).append("\r\n");
            }

        }
    }

    @Override
    public void renderAsHTML(@NotNull StringBuilder s) {
        // The name is HTML-escaped. String.valueOf turns a null name into the text "null".
        s.append("<h3>Experiment: ").append(TextUtils.htmlEncode(String.valueOf(name))).append("</h3>").append("<br>");
        s.append("Current step: ").append(step).append("<br>");
        s.append("Count: ").append(count).append("<br>");
        s.append("Complete: ").append(String.valueOf(count > 0 ? (100 * step / count) : 0) + "%");
        ProtocolsJournalPage journalPage = ProtocolsJournalPage.getFromJSON(json);
        Log.d("pencil", "protocolExperiments JSON" + json);
        Log.d("pencil", "processID " + this.processID + "ProtocolExperiments");
        // The call on the next line dereferences journalPage. A null page or an empty report list
        // throws before any table markup is written. Any exception ends rendering, but markup
        // already appended to s stays there.
        try {
            journalPage.getReports().get(0).getSteps();
            s.append("<table>").append("<tr>");
            s.append("<th>").append("Completion time").append("</th>");
            s.append("<th>").append("Step name").append("</th>").append("</tr>");
            for (ProtocolReportStep step : journalPage.getReports().get(0).getSteps()) {
                s.append("<tr>");
                // Same date rule as the CSV rows: a non-empty completion time other than "empty"
                // must parse as a long.
                String dates = TextUtils.isEmpty(step.getCompletionTime()) || step.getCompletionTime().equals("empty") ? "" : DateFormat.format("MM/dd/yyyy h:mma", TimeUtils.dateFromUnixTimestamp(Long.valueOf(step.getCompletionTime()))).toString();
                s.append("<td>").append(dates).append("</td>");
                // Step names are escaped here, unlike in the CSV output.
                s.append("<td>").append(TextUtils.htmlEncode(String.valueOf(step.getStepName()))).append("</td>");
                s.append("</tr>");
            }
            s.append("</table>");
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    @Override
    public int getIconResourceID() {
        return R.drawable.icon_protocols;
    }

    public int getStep() {
        return step;
    }

    public void setStep(int step) {
        this.step = step;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getJson() {
        return json;
    }

    public void setJson(String json) {
        this.json = json;
    }

    public long getProcessID() {
        return processID;
    }

    public void setProcessID(long processID) {
        this.processID = processID;
    }

    /**
     * Returns false when a sample fits no branch or an SQLException occurs, and true once every
     * sample is handled. Samples saved before an early false stay saved. Parse errors from
     * Long.valueOf and Integer.valueOf are not caught and propagate.
     */
    public static boolean updateFromDelta(final ProtocolDelta delta, Context context) {
        try {

            // Each sample name at position i pairs with getProtocols().get(i), so the delta needs
            // at least as many protocols as sample names. Each pass saves one experiment, skips a
            // child protocol, or ends the whole method early.
            for (int index = 0; index < delta.getSampleNames().length; index++) {
                Log.d("myLogs", "sample name" + index + "length " + delta.getSampleNames().length);
                Log.d("myLogs", "_______________________________________________________________");
                Log.d("myLogs", "delta " + delta.toJSON());
                final String sampleName = delta.getSampleNames()[index];
                final ProtocolsExperiments experiment = new ProtocolsExperiments();

                experiment.project = new Project();
                // Apostrophes are stripped from the project name before the lookup and before
                // saving.
                experiment.project.name = delta.getProjectName().replaceAll("'", "");
                int projectId = ProtocolsFragment.findProjectByName(experiment.project.name);
                // The looked-up id goes on the project, so createOrUpdate inside the transaction
                // targets that id.
                experiment.project._id = projectId;

                // A null step list is replaced in the delta itself, so every later size() call and
                // loop over this protocol's steps works on an empty list.
                if (delta.getProtocols().get(index).getSteps() == null) {
                    delta.getProtocols().get(index).setSteps(new ArrayList<>());
                }
                List<ProtocolReportStep> steps = delta.getProtocols().get(index).getSteps();
                for(ProtocolReportStep temp : steps) {
                    Log.d("myLogs","step JSON " + temp.toJson());
                }

                Log.d("myLogs", "sample name" + index);
                Log.d("myLogs", "_______________________________________________________________");
                Log.d("myLogs", "protocol Name from delta " + delta.getProtocols().get(index).getProtocolName());
                // Null completion times are rewritten to "" in the delta's own steps, and
                // non-empty ones are counted. For example, times "", "123", null give step 1. The
                // "empty" marker counts as completed here, though the renderers show no date for
                // it.
                int step = 0;
                for (int i = 0; i < steps.size(); i++) { //считаем количество выполненных шагов
                    if (steps.get(i).getCompletionTime() == null) {
                        steps.get(i).setCompletionTime("");
                    } else {
                        if (!steps.get(i).getCompletionTime().equals("")) {
                            step++;
                        }
                    }
                }
                experiment.setStep(step);
                Log.d("reagent", "sample name " + sampleName);
                // The sample name must be a decimal long, and its sign is dropped: "-42" gives
                // process id 42.
                long processId = Math.abs(Long.valueOf(sampleName));
                Cursor processSearch = ProtocolsDatabase.getInstance(context).getRunningProtocol(processId);

                Protocol original = new Protocol("Protocol");
                // When a running copy already exists, this branch only reads it and closes the
                // cursor. No running record is written, and the step count from above is kept.
                if (processSearch.getCount() > 0) {
                    original = Protocol.getFromJSON(processSearch.getString(processSearch.getColumnIndex("json")));
                    original.getSteps().size();
                    processSearch.close();

                } else {
                    processSearch.close();
                    // An isPublic of "0" reads the local protocol table, and any other value reads
                    // the global one. The id must parse as an int.
                    String isPublic = delta.getProtocols().get(index).getIsPublic();
                    String id = delta.getProtocols().get(index).getProtocolID();
                    Cursor record;
                    if (isPublic.equals("0")) {
                        Log.d("myLogs", "get from local by id " + id);
                        record = ProtocolsDatabase.getInstance(context).getLocalProtocol(Integer.valueOf(id));
                        Log.d("myLogs", "record count=" + record.getCount());
                    } else {
                        Log.d("myLogs", "get from globallocal by id " + id);
                        record = ProtocolsDatabase.getInstance(context).getGlobalProtocol(Integer.valueOf(id));
                        Log.d("myLogs", "record count=" + record.getCount());
                    }
                    Log.d("myLogs", "параметры record.getCount() > 0  isChanged(steps !thereIsOriginal(steps)" + String.valueOf(record.getCount() > 0) + String.valueOf(isChanged(steps)) + String.valueOf(!thereIsOriginal(steps)));
                    // Branches are tried in this order: stored and no step has changes; every step
                    // has an original; stored and some step has changes. Anything else returns
                    // false. Because the original check comes second, a delta whose steps all
                    // carry originals takes that branch even when a stored record exists.
                    if (record.getCount() > 0 && !isChanged(steps)) { // случай когда есть в базе и ничего не изменялось
                        Log.d("myLogs", "record.getCount() > 0 &&!isChanged(steps)");
                        Protocol original2 = Protocol.getFromJSON(record.getString(record.getColumnIndex("json")));
                        original2.getSteps();
                        // Stamps the process id, mixture ids and child flag onto the stored
                        // protocol before it is serialised.
                        original2 = addMixtureAndChild(original2, delta, index, processId);
                        Log.d("myLogs", "add mixureId " + original2.toJSON());
                        ProtocolsDatabase db = ProtocolsDatabase.getInstance(context);
                        record.close();
                        // The table is chosen again from the parsed protocol's own type, so
                        // version and _id come from the record that type points to.
                        if (original2.getType().equals("0")) {
                            record = db.getLocalProtocol(original2.getId());
                        } else {
                            record = db.getGlobalProtocol(original2.getId());
                        }
                        // This version is passed to addRunningProtocol below.
                        int version = record.getInt(record.getColumnIndex("version"));
                        String isPublic2 = original2.getType().toString();
                        ProtocolReport report = new ProtocolReport();
                        Log.d("myLogs", "ppva " + original2.getName() + " type " + isPublic2);
                        report.setIsPublic(isPublic2);
                        report.setProtocolID(String.valueOf(record.getInt(record.getColumnIndex("_id"))));
                        // In this branch the report reuses the delta's steps unchanged.
                        report.setSteps(delta.getProtocols().get(index).getSteps());
                        report.setIs_child(delta.getProtocols().get(index).getIs_child());
                        steps = delta.getProtocols().get(index).getSteps();
                        step = 0;
                        for (int i = 0; i < steps.size(); i++) { //считаем количество выполненных шагов
                            if (steps.get(i).getCompletionTime() == null) {
                                steps.get(i).setCompletionTime("");
                            } else {
                                if (!steps.get(i).getCompletionTime().equals("")) {
                                    step++;
                                }
                            }
                        }

                        experiment.setStep(step);
                        Log.d("myLogs", "add in running 2--->" + processId + " report " + report.toJSON());
                        // isPublic2 must parse as an int. The running copy is stored under the
                        // absolute process id.
                        db.addRunningProtocol(Math.abs(processId), original2.toJSON(), version, Integer.valueOf(isPublic2), report.toJSON(), delta.getExperimentName(), delta.getProjectName(), step);
                        original2.getSteps().size();

                    } else {
                        // An empty step list also passes, since 0 of 0 steps have an original. The
                        // protocol is then rebuilt from the report instead of read from a table.
                        if (thereIsOriginal(steps)) { // случай когда у каждого шага есть original
                            Log.d("myLogs", "thereIsOriginal(steps)");
                            for (int i =0;i<steps.size();i++){
                                Log.d("myLogs","i= "+ index + " step " + steps.get(i).toJson() );

                            }
                            step = 0;
                            for (int i = 0; i < steps.size(); i++) { //считаем количество выполненных шагов
                                if (steps.get(i).getCompletionTime() == null) {
                                    steps.get(i).setCompletionTime("");
                                } else {
                                    if (!steps.get(i).getCompletionTime().equals("")) {
                                        step++;
                                    }
                                }
                            }

                            ProtocolReport report = new ProtocolReport();
                            report.setSteps(steps);
                            Log.d("myLogs","name " + delta.getProtocols().get(index).getProtocolName());
                            report.setProtocolName(delta.getProtocols().get(index).getProtocolName());
                            report.setProtocolID(id);
                            report.setIsPublic(isPublic);
                            report.setIs_child(delta.getProtocols().get(index).getIs_child());
                            Protocol originalProtocol = Protocol.getFromReport(report, context, false);
                            originalProtocol = addMixtureAndChild(originalProtocol, delta, index, processId);
                            ProtocolsDatabase db = ProtocolsDatabase.getInstance(context);
                            experiment.setStep(step);
                            Log.d("myLogs", "add in running 3--->" + processId + " report " + report.toJSON());
                            // Version and type come from the rebuilt protocol and must parse as
                            // ints.
                            db.addRunningProtocol(Math.abs(processId), originalProtocol.toJSON(), Integer.valueOf(originalProtocol.getVersion()), Integer.valueOf(originalProtocol.getType()), report.toJSON(), delta.getExperimentName(), delta.getProjectName(), step);
                        } else {
                            if (record.getCount() > 0 && isChanged(steps) && !thereIsOriginal(steps)) { // случай когда в базе есть и что-то изменялось
                                Log.d("myLogs", "record.getCount() > 0 && isChanged(steps)");
                                Protocol original2 = Protocol.getFromJSON(record.getString(record.getColumnIndex("json")));
                                List<ProtocolExtendedRecord> stepsProtocol = original2.getSteps();
                                final List<ProtocolReportStep> stepsForReport = new ArrayList<>();
                                int step_id = 1;
                                Log.d("myLogs","stepsProtocol.size() " + stepsProtocol.size());
                                // Report steps get fresh ids from 1 and names "Step1", "Step2" and
                                // so on, whatever ids the delta carried.
                                for (int i = 0; i < steps.size(); i++) { //собираем шаги для отчета
                                    Log.d("myLogs","size= " + stepsProtocol.size() + " l= " + i);
                                    ProtocolReportStep record1 = new ProtocolReportStep(steps.get(i).getCompletionTime(),"Step" + String.valueOf(step_id),step_id);
                                    record1.setCompletionTime(steps.get(i).getCompletionTime()==null ? "" : steps.get(i).getCompletionTime());
                                    record1.setStep_id(step_id);
                                    step_id++;
                                    if (steps.get(i).getChanges() != null) {
                                        record1.setChanges(steps.get(i).getChanges());
                                        // When a step has changes, the stored protocol must have a
                                        // step at the same position. An empty description is then
                                        // filled from that stored step.
                                        if(record1.getChanges().getDescription().equals("")) { //пустое описание берем из протокола
                                            record1.getChanges().setDescription(stepsProtocol.get(i).getDescription());
                                        }
                                    }
                                    if (steps.get(i).getOriginal() != null) {
                                        record1.setOriginal(steps.get(i).getOriginal());
                                    }

                                    // Inserting at index i in an empty-started list appends, so
                                    // order follows the delta.
                                    stepsForReport.add(i, record1);
                                }
                                // The report is padded to the stored protocol's length. Padded
                                // step ids continue after the delta's steps: with 5 stored steps
                                // and 3 in the delta, the two added steps get ids 4 and 5.
                                if(stepsProtocol.size() > steps.size()){ //дополняем пустыми шагами до размера протокола
                                    int missing = stepsProtocol.size() - steps.size();
                                    int next = steps.size();
                                    Log.d("myLogs","delta =" + missing);
                                    for(int mn=0;mn<missing;mn++){
                                        // Padded steps have an empty name and an empty completion
                                        // time, so they do not add to the completed count.
                                        ProtocolReportStep record1 = new ProtocolReportStep("","",next+mn+1);
                                        Log.d("myLogs","mn= " +  mn);
                                        record1.setCompletionTime("");
                                        stepsForReport.add(next+mn,record1);
                                    }
                                }
                                // This is the same list object as before. The recount covers only
                                // the delta's steps, not the padded ones.
                                steps = delta.getProtocols().get(index).getSteps();
                                step = 0;
                                for (int i = 0; i < steps.size(); i++) { //считаем количество выполненных шагов
                                    if (steps.get(i).getCompletionTime() == null) {
                                        steps.get(i).setCompletionTime("");
                                    } else {
                                        if (!steps.get(i).getCompletionTime().equals("")) {
                                            step++;
                                        }
                                    }
                                }

                                ProtocolReport report = new ProtocolReport();
                                report.setSteps(stepsForReport);
                                Log.d("myLogs","name " + delta.getProtocols().get(index).getProtocolName());
                                // The name comes from the stored protocol, unlike the other
                                // branch, which takes it from the delta.
                                report.setProtocolName(original2.getName());
                                report.setProtocolID(id);
                                report.setIsPublic(isPublic);
                                report.setIs_child(delta.getProtocols().get(index).getIs_child());

                                List<ProtocolExtendedRecord> stepsForChange = original2.getSteps();
                                // Edits are matched to stored steps by position. The stored
                                // protocol must be at least as long as the report, and a change
                                // with a non-empty field list must carry a non-null reagent,
                                // because the reagent name is read unconditionally.
                                for(int z=0;z<report.getSteps().size();z++){ //ищем если какой то шаг был изменен
                                    if(report.getSteps().get(z).getChanges()!=null) {
                                        ProtocolReportStep editedStep = report.getSteps().get(z);
                                        ProtocolExtendedRecord mainStep = stepsForChange.get(z);
                                        // непустые поля из changes переносим в шаг протокола
                                        if (editedStep.getChanges().getDescription() != null && !editedStep.getChanges().getDescription().equals(""))
                                            mainStep.setDescription(editedStep.getChanges().getDescription());
                                        if (editedStep.getChanges().getDuration() != null && !editedStep.getChanges().getDuration().equals(""))
                                            mainStep.setDuration(editedStep.getChanges().getDuration());
                                        if (editedStep.getChanges().getAmount() != null && !editedStep.getChanges().getAmount().equals(""))
                                            mainStep.setReagentAmount(editedStep.getChanges().getAmount());
                                        if (editedStep.getChanges().getReagent().getReagentName() != null && !editedStep.getChanges().getReagent().getReagentName().equals(""))
                                            mainStep.setReagentName(editedStep.getChanges().getReagent().getReagentName());
                                        if (editedStep.getChanges().getUnit_id() != null && !editedStep.getChanges().getUnit_id().equals(""))
                                            mainStep.setReagentUnits(editedStep.getChanges().getUnit_id());

                                        original2.getSteps().set(z,mainStep);
                                    }
                                }
                                // Mixture and child data are stamped after the edits, so they
                                // overwrite nothing the edits set.
                                original2 = addMixtureAndChild(original2, delta, index, processId);
                                ProtocolsDatabase db = ProtocolsDatabase.getInstance(context);
                                experiment.setStep(step);
                                Log.d("myLogs", "add in running 1-->" + processId + " report " + report.toJSON());
                                db.addRunningProtocol(Math.abs(processId), original2.toJSON(), Integer.valueOf(original2.getVersion()), Integer.valueOf(original2.getType()), report.toJSON(), delta.getExperimentName(), delta.getProjectName(), step);

                            } else {
                                Log.d("myLogs", "return false");
                                record.close();
                                // This ends the whole method, not just this sample.
                                return false;

                            }
                        }
                    }
                    // Closes the table cursor for every branch that did not return early.
                    record.close();
                }


                Log.d("wrongName", "size " + delta.getProtocols().get(index).getSteps().size());
                // A child protocol stores its running copy but gets no experiment row, and the
                // loop moves on to the next sample.
                if (delta.getProtocols().get(index).getIs_child() == 1) { // дочерний протокол: выходим, не сохраняя эксперимент
                    continue;
                }
                // The count uses the delta's step list, not the padded report. For example, 3
                // delta steps with 2 completed show 66%.
                experiment.setCount(delta.getProtocols().get(index).getSteps().size());
                experiment.name = delta.getExperimentName().replaceAll("'", "");
                // The sample name is stored as the absolute process id in text form, so "-42" is
                // saved as "42".
                experiment.samplename = String.valueOf(processId);

                // The delta timestamp is parsed with Integer.valueOf, so it must be a decimal that
                // fits an int.
                experiment.modificationDate = TimeUtils.dateFromUnixTimestamp(Integer.valueOf(delta.getTimestamp()));

                // Builds the journal JSON from this sample's report. renderAsCSV and renderAsHTML
                // read it back later.
                experiment.setJson(ProtocolsJournalPage.makeJournalPage(ProtocolReport.getFromDelta(delta, index)).toJSON());

                experiment.setProcessID(processId);
                // The id found for this process id is reused as _id, so createOrUpdate can update
                // the matching row.
                int id = ProtocolsFragment.findExperimentByProcessID(processId);

                experiment._id = id;
                DBHelper helper = DBHelper.instance(context);

                // Project and experiment are written in one transaction, so an exception in either
                // save rolls both back.
                TransactionManager.callInTransaction(helper.getConnectionSource(), new Callable<Object>() {
                    @Override
                    public Object call() throws Exception {
                        Dao<Project, Integer> projectDao = helper.getDao(Project.class);
                        projectDao.createOrUpdate(experiment.project);

                        Dao<ProtocolsExperiments, Integer> experimentDao = helper.getDao(ProtocolsExperiments.class);
                        experimentDao.createOrUpdate(experiment);
                        return null;
                    }
                });
            }


        } catch (SQLException e) {
            // Only SQLException is caught here. Its stack trace is printed and the method reports
            // failure.
            e.printStackTrace();
            return false;
        }
        return true;

    }
    private static int removeEmpty(List<ProtocolExtendedRecord> steps) {
        return 10;
    }

    /**
     * True only when every step carries an original. An empty list gives true, because 0 equals
     * size 0.
     */
    private static boolean thereIsOriginal(List<ProtocolReportStep> steps) {
        int count = 0;
        for (ProtocolReportStep step : steps) {
            if (step.getOriginal() != null)
                count++;
        }
        return count == steps.size(); // true, если original у каждого шага не null
    }

    /**
     * True at the first step with non-null changes. An empty list gives false.
     */
    private static boolean isChanged(List<ProtocolReportStep> steps) {
        for (ProtocolReportStep step : steps) {
            Log.d("myLogs", "in method" + step.toJson() + "changes= " + step.getChanges());
            if (step.getChanges() != null) {// хотя бы у одного шага есть changes
                Log.d("myLogs", "in method return true");
                return true;
            }
        }
        return false;
    }

    /**
     * Scans the whole recent-local cursor for the protocol's id and adds a recent entry only when
     * none matches, so repeated calls create no duplicates.
     */
    private static void addRecent(Context context, Protocol protocol) {
        ProtocolsDatabase db = ProtocolsDatabase.getInstance(context);
        Cursor search = db.getRecentLocal();
        search.moveToFirst();
        int pID = protocol.getId();
        boolean flag = false;
        while (!search.isAfterLast()) {
            int id = search.getInt(search.getColumnIndex("id"));
            if (id == pID) {
                flag = true;
            }
            search.moveToNext();
        }
        if(flag==false){
            db.addRecentProtocol(pID,"0",1,protocol.getName());
        }

    }

    /**
     * Pairs delta steps with protocol steps by position, so the protocol must have at least as
     * many steps as the delta. Every paired step gets the process id and the delta's mixture run
     * id, and product type 2 when that id is non-empty. The same protocol object is mutated and
     * returned.
     */
    private static Protocol addMixtureAndChild(Protocol original2, ProtocolDelta delta, int index, long processId) {
        List<ProtocolExtendedRecord> prSteps = original2.getSteps();
        List<ProtocolReportStep> steps = delta.getProtocols().get(index).getSteps();
        for (int i = 0; i < steps.size(); i++) {
            ProtocolExtendedRecord cur = prSteps.get(i);
            cur.setProcessId(processId);
            cur.setMixture_run_id(steps.get(i).getMixture_run_id());
            if (steps.get(i).getMixture_run_id() != null && !steps.get(i).getMixture_run_id().equals(""))
                cur.setProduct_type_id(2);
            prSteps.set(i, cur);
        }
        original2.setIs_child(delta.getProtocols().get(index).getIs_child());
        original2.setSteps(prSteps);
        return original2;
    }
}
