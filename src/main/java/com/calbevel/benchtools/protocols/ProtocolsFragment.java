/*
 * Shows recently used lab protocols from ProtocolsDatabase in a list, switching between global
 * (public) rows filtered by vendor toggles and local (private) rows, with a search box that
 * re-queries on every keystroke. Picking a protocol opens an action dialog whose buttons carry the
 * Protocol as their tag and share static listeners that view its JSON, edit, delete, list
 * reagents, open the viewer, or start a run. Starting a run stores a running-protocol row, then a
 * journal experiment through an ORMLite transaction, then sends the journal page to the server on
 * a background thread. Static helpers open annotation screens, caching server annotations in the
 * local database, and move a local protocol from a temporary id to a new one across the local,
 * recent and running tables. Much of the state is static and is filled by onCreateView and
 * onResume, so those must have run before any listener or static helper is used.
 */
package com.calbevel.benchtools.protocols;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.IBinder;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.QueryBuilder;
import com.lornetec.utility.Functions;
import com.calbevel.benchtools.DBHelper;
import com.calbevel.benchtools.Project;
import com.calbevel.benchtools.R;
import com.calbevel.benchtools.SaveDialog;
import com.calbevel.benchtools.Vendor;
import com.calbevel.benchtools.VendorsHelper;
import com.calbevel.benchtools.api.Client;
import com.calbevel.benchtools.api.ClientFactory;
import com.calbevel.benchtools.api.JSONRequestLC;
import com.calbevel.benchtools.molarity.Chemical;
import com.calbevel.benchtools.molarity.ChemicalHelper;
import com.calbevel.benchtools.molarity.PrivateChemical;
import com.calbevel.benchtools.protocols.api.ProtocolsAPI;
import com.calbevel.benchtools.protocols.api.ProtocolsJournalPage;
import com.calbevel.benchtools.protocols.player.ProtocolsPlayerFragment;
import com.calbevel.benchtools.protocols.player.ProtocolsPlayerViewerFragment;
import com.calbevel.benchtools.protocols.reponse.Annotation;
import com.calbevel.benchtools.protocols.reponse.AnnotationList;
import com.calbevel.benchtools.pubchase.Options;
import com.calbevel.benchtools.settings.SignInMainFragment;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Views, the context, the inflater and the open dialog are static so the static listeners and
 * helpers can reach them; context is set in onCreateView and mInflater in onResume, so anything
 * that inflates a layout needs the fragment to have been resumed at least once.
 */
public class ProtocolsFragment extends Fragment {
	ProtocolsAdapter protocolsAdapter;
	/**
	 * True while the list shows local (private) protocols and false for global ones. Being static,
	 * it outlives a single fragment instance, which is why onResume restores private mode from it;
	 * the mode buttons and the add menu item set it, and search and deletion read it to pick which
	 * recent list to query.
	 */
	static boolean isPrivate = false;
	/**
	 * Holds the newest id passed to replaceFromNewId.
	 */
	static int localnewId = -1;
	Fragment thisFragment;
	LinearLayout vendorLayout;
	LinearLayout searchLayout;
	Button search;
	Button vendors;
	/**
	 * Vendor toggles built in onCreateView, one per vendor; the ids of the checked ones form the
	 * vendor filter for every public-mode query.
	 */
	static ArrayList<VendorButton> buttons;
	/**
	 * The action dialog currently open from showActionDialog; most action listeners dismiss it
	 * once they have acted, so they expect it to be showing.
	 */
	static Dialog dialog = null;
	static LayoutInflater mInflater;
	static ListView recentList;
	static AutoCompleteTextView searchProtocols;
	static TextView noRecentText;
	/**
	 * The hosting Activity, set in onCreateView; listeners cast it to Activity to start fragment
	 * transactions.
	 */
	static Context context;
	LinearLayout vendorsContainer;
	Button privateMode;
	Button publicMode;
	Button bRegister;

	/**
	 * Maps vendor id to its decoded logo and is rebuilt on each onCreateView;
	 * BitmapFactory.decodeFile returns null for a missing or unreadable file, so a value can be
	 * null.
	 */
	public static Map<Integer, Bitmap> icons;

	/**
	 * Builds a map from reagent name to Chemical for the tagged protocol and opens the reagents
	 * screen with it. Names that match an entry of ChemicalHelper's protocol list exactly use that
	 * Chemical; the rest get a PrivateChemical holding only the name. Repeated names collapse to
	 * one key, so steps "NaCl", "NaCl", "X" with NaCl known give two entries: the known NaCl and a
	 * private X.
	 */
	static View.OnClickListener reagents = new View.OnClickListener() {
		public void onClick(View view) {

			Protocol p = (Protocol) view.getTag();
			HashMap<String, Chemical> chemicals = new HashMap<String, Chemical>();
			// With no steps nothing is opened, but the action dialog is still dismissed below.
			if (p.getSteps().size() > 0) {
				for (ProtocolExtendedRecord step : p.getSteps()) {
					if (step.getReagentName()!=null && !step.getReagentName().isEmpty()) {
						boolean isFound=false;
						// The chemical list is fetched again for each step that has a reagent; if
						// it holds several entries with the same name, the last one put wins.
						for (Chemical chemical : ChemicalHelper.getListOfChemicalsForProtocols(context)){
							if(chemical.chemicalName.equals(step.getReagentName())){
								isFound=true;
								chemicals.put(chemical.chemicalName, chemical);
							}
						}
						if(!isFound){
							PrivateChemical chemical = new PrivateChemical();
							chemical.chemicalName = step.getReagentName();
							chemicals.put(chemical.chemicalName, chemical);
						}
						
					}
				}
				ProtocolsReagentsFragment fragment = new ProtocolsReagentsFragment();
				fragment.setChemicals(chemicals);
				FragmentTransaction ft = ((Activity) context)
						.getFragmentManager().beginTransaction();
				ft.replace(R.id.content_frame, fragment);
				ft.addToBackStack(null);
				ft.commit();
			}
			dialog.dismiss();
		}
	};

	/**
	 * Shows the protocol's serialized JSON in a separate dialog; the local dialog variable shadows
	 * the static one, so the action dialog stays open underneath.
	 */
	static View.OnClickListener getJson = new View.OnClickListener() {

		public void onClick(View view) {

			Protocol protocol = (Protocol) view.getTag();
			String json = protocol.toJSON();

			View layout = mInflater.inflate(R.layout.json_dialog, null);
			TextView jsonText = (TextView) layout.findViewById(R.id.json);
			jsonText.setText(json);

			Dialog dialog = new Dialog(context);
			dialog.setTitle("JSON Log");
			dialog.setContentView(layout);

			dialog.show();
		}
	};

	/**
	 * Asks for project and experiment names through SaveDialog before a run. Save and Skip both
	 * create a running-protocol row and open the player viewer on it; only Save also records a
	 * journal experiment and pushes the journal page to the server. The two paths repeat the same
	 * run-creation steps, so a change to one needs the same change in the other.
	 */
	static View.OnClickListener startProtocol = new View.OnClickListener() {

		public void onClick(View view) {

			SaveDialog saveDialog = SaveDialog.newInstance("", "", true);

			saveDialog.setOnSaveListener(new SaveDialog.OnSaveListener() {

				public void onSave(CharSequence projectName,
						CharSequence experimentName) {

					String sExperiment = experimentName.toString();
					String sProject = projectName.toString();

					Protocol p = (Protocol) view.getTag();

					ProtocolsDatabase db = ProtocolsDatabase
							.getInstance(context);

					Log.d("myLogs", "p.getID= " + p.getId());

					Cursor protocol;

					// Type "0" is read from the local table and any other type from the global
					// one; the cursor is read without being moved, so it must arrive positioned on
					// the protocol's row.
					if (p.getType().equals("0")) {
						protocol = db.getLocalProtocol(p.getId());
					} else {
						protocol = db.getGlobalProtocol(p.getId());
					}

					int version = protocol.getInt(protocol
							.getColumnIndex("version"));

					String type = p.getType().toString();

					// The report starts with the public/private type, the protocol row's _id and
					// the name, and an empty step list; its JSON is stored with the run and later
					// becomes the journal page.
					ProtocolReport report = new ProtocolReport();
					Log.d("myLogs", "ppva " + p.getName() + " type " + type);
					report.setIsPublic(type);
					report.setProtocolID(String.valueOf(protocol.getInt(protocol
							.getColumnIndex("_id"))));
					report.setProtocolName(p.getName());
					Log.d("myLogs", "report JSON при создании "
							+ report.toJSON());
					Log.d("myLogs", "protocol JSON при создании " + p.toJSON());

					report.setSteps(new LinkedList<>());
					// The row is inserted with id -1 and the id returned by addRunningProtocol
					// becomes the run id used for everything below.
					long protocolID = (long) -1;
					protocolID = db.addRunningProtocol(protocolID, p.toJSON(),
							version, Integer.valueOf(type), report.toJSON(),
							sExperiment, sProject, 0);
					// The run id is put on the protocol before addSubProtocol, so the protocol
					// passed in already carries it; the same row is then rewritten with the JSON
					// that addSubProtocol returns, with step 0.
					p.setRun_id(protocolID);

					p = Protocol.addSubProtocol(p, context, sExperiment,
							sProject);
					db.updateRunningProtocol(protocolID, p.toJSON(), version,
							Integer.valueOf(type), 0, report.toJSON(),
							sExperiment, sProject);
					Log.d("myLogs", "после добавления run_id" + p.toJSON());

					CharSequence text = "Starting process " + p.getName()
							+ "...";
					int duration = Toast.LENGTH_SHORT;

					Toast toast = Toast.makeText(
							context.getApplicationContext(), text, duration);
					toast.show();
					// Closes the action dialog that held the Start button.
					dialog.dismiss();

					Cursor all = db.getRunningProtocol(protocolID);
					Log.d("myLogs", "protocolID " + protocolID + " count "
							+ all.getCount());
					all.moveToLast();

					FragmentTransaction ft = ((Activity) context)
							.getFragmentManager().beginTransaction();
					Fragment protocolFragment = new ProtocolsPlayerViewerFragment();
					Bundle bundle = new Bundle();

					// The viewer receives the run id as a long under "position", unlike the
					// protocol viewer, which receives the protocol id as an int.
					bundle.putLong("position", protocolID);
					bundle.putString("type", p.getType());
					protocolFragment.setArguments(bundle);
					ft.replace(R.id.content_frame, protocolFragment);
					ft.addToBackStack(null);
					ft.commit();
					
					//save experiment in Journal
					try {
						// The experiment stores the run id both as its sample name and as its
						// process id, which is what findExperimentByProcessID later matches on.
						ProtocolsExperiments exp = new ProtocolsExperiments();
						exp.project = new Project();
						exp.project.name=sProject;
						// Returns -1 when no project has this name; createOrUpdate below then
						// decides between inserting and updating from this id.
						final int projectID = ProtocolsFragment.findProjectByName(exp.project.name);

						exp.project._id = projectID;
						exp.setCount(p.getSteps().size());
						exp.name = sExperiment;
						exp.samplename = String.valueOf(protocolID);
						exp.setJson(ProtocolsJournalPage.makeJournalPage(report)
								.toJSON());
						Log.d("wrongName",
								"start protocol ProtocolsJournalPage.makeJournalPage(report).toJSON() "
										+ ProtocolsJournalPage
												.makeJournalPage(report)
												.toJSON());
						exp.modificationDate = new Date();
						exp.setProcessID(protocolID);
						final DBHelper helper = DBHelper.instance(context);
						final ProtocolsExperiments experiment = exp;

						// Project and experiment are written in one transaction, so a failure
						// while creating the experiment also rolls back the project write.
						TransactionManager.callInTransaction(
								helper.getConnectionSource(),
								new Callable<Object>() {

									@Override
									public Object call() throws Exception {
										Dao<Project, Integer> projectDao = helper
												.getDao(Project.class);
										projectDao
												.createOrUpdate(experiment.project);
										Dao<ProtocolsExperiments, Integer> experimentDao = helper
												.getDao(ProtocolsExperiments.class);
										experimentDao.create(experiment);
										return null;
									}
								});

					} catch (SQLException e) {
						e.printStackTrace();
					}
					// The journal page is rebuilt from the same report and is sent only when the
					// user is logged in and online.
					ProtocolsJournalPage obj = ProtocolsJournalPage
							.makeJournalPage(report);
					updateRemoteJournal(obj);
				}
			});

			// Same run creation as Save but with empty project and experiment names, and without
			// the journal experiment or remote journal update.
			saveDialog.setOnSkipListener(new View.OnClickListener() {

				public void onClick(View v) {
					String sExperiment = "";
					String sProject = "";

					Protocol p = (Protocol) view.getTag();

					ProtocolsDatabase db = ProtocolsDatabase
							.getInstance(context);

					Cursor protocol;

					if (p.getType().equals("0")) {
						protocol = db.getLocalProtocol(p.getId());
					} else {
						protocol = db.getGlobalProtocol(p.getId());
					}

					int version = protocol.getInt(protocol
							.getColumnIndex("version"));

					String type = p.getType().toString();

					ProtocolReport report = new ProtocolReport();
					report.setIsPublic(type);
					report.setProtocolID(String.valueOf(protocol.getInt(protocol
							.getColumnIndex("_id"))));

					report.setSteps(new LinkedList<>());
					long protocolID = (long) -1;
					protocolID = db.addRunningProtocol(protocolID, p.toJSON(),
							version, Integer.valueOf(type), report.toJSON(),
							sExperiment, sProject, 0);
					p.setRun_id(protocolID);

					p = Protocol.addSubProtocol(p, context, sExperiment,
							sProject);
					db.updateRunningProtocol(protocolID, p.toJSON(), version,
							Integer.valueOf(type), 0, report.toJSON(),
							sExperiment, sProject);
					Log.d("myLogs", "после добавления run_id" + p.toJSON());

					CharSequence text = "Starting process " + p.getName()
							+ "...";
					int duration = Toast.LENGTH_SHORT;

					Toast toast = Toast.makeText(
							context.getApplicationContext(), text, duration);
					toast.show();
					dialog.dismiss();

					Cursor all = db.getRunningProtocol(protocolID);
					Log.d("myLogs", "protocolID " + protocolID + " count "
							+ all.getCount());
					all.moveToLast();

					FragmentTransaction ft = ((Activity) context)
							.getFragmentManager().beginTransaction();
					Fragment protocolFragment = new ProtocolsPlayerViewerFragment();
					Bundle bundle = new Bundle();

					bundle.putLong("position", protocolID);
					bundle.putString("type", p.getType());
					protocolFragment.setArguments(bundle);
					ft.replace(R.id.content_frame, protocolFragment);
					ft.addToBackStack(null);
					ft.commit();
				}
			});
			saveDialog.show(((Activity) context).getFragmentManager(), "dialog");
		}
	};
	/**
	 * Opens a form pre-filled from the tagged protocol and, on Ok, saves the changes to the local
	 * table with the version raised by one, then opens the protocol viewer. Integer.valueOf throws
	 * NumberFormatException when the stored version is not a whole number.
	 */
	static View.OnClickListener editProtocol = new View.OnClickListener() {

		public void onClick(View view) {

			final Protocol p = (Protocol) view.getTag();
			AlertDialog.Builder alert = new AlertDialog.Builder(context);

			alert.setTitle("Edit protocol");
			alert.setMessage("Information");

			// Set a view with the protocol fields to get user input
			final View input = mInflater.inflate(R.layout.protocols_new_protocol, null, false);
			final EditText name = (EditText) input.findViewById(R.id.name);

			if (p.getName() != null) {
				name.setText(p.getName());
			}

			final TextView version = (TextView) input
					.findViewById(R.id.version);

			final int method_version = Integer.valueOf(p.getVersion());

			// Shows the stored version plus one and plus two: stored "3" reads "Method #4 ->
			// Method #5", and Ok then stores "4".
			version.setText("Method #" + String.valueOf(method_version + 1)
					+ " -> Method #" + String.valueOf(method_version + 2));

			final EditText description = (EditText) input
					.findViewById(R.id.description);

			if (p.getDescription() != null) {
				description.setText(p.getDescription());
			}

			final Button bCitation = (Button) input.findViewById(R.id.bcitation);
			final LinearLayout citationLayout = (LinearLayout) input
					.findViewById(R.id.citation_layout);

			// The citation section starts expanded when any of the four citation fields is set,
			// instead of waiting for its button.
			if (p.getCitation_authors() != null
					|| p.getCitation_date() != null
					|| p.getCitation_source() != null
					|| p.getCitation_title() != null) {
				bCitation.setVisibility(View.GONE);
				citationLayout.setVisibility(View.VISIBLE);
			}

			final EditText citationTitle = (EditText) input
					.findViewById(R.id.citation_title);

			if (p.getCitation_title() != null) {
				citationTitle.setText(p.getCitation_title());
			}

			final EditText citationDate = (EditText) input
					.findViewById(R.id.citation_date);

			if (p.getCitation_date() != null) {
				citationDate.setText(p.getCitation_date());
			}

			final EditText citationSource = (EditText) input
					.findViewById(R.id.citation_source);

			if (p.getCitation_source() != null) {
				citationSource.setText(p.getCitation_source());
			}

			final EditText citationAuthors = (EditText) input
					.findViewById(R.id.citation_authors);

			if (p.getCitation_authors() != null) {
				citationAuthors.setText(p.getCitation_authors());
			}

			final Button bWarning = (Button) input.findViewById(R.id.bwarning);
			final EditText warning = (EditText) input
					.findViewById(R.id.warning);

			if (p.getWarning() != null) {
				bWarning.setVisibility(View.GONE);
				warning.setVisibility(View.VISIBLE);
				warning.setText(p.getWarning());
			}

			final Button bBeforeStart = (Button) input
					.findViewById(R.id.bbeforestart);
			final EditText beforeStart = (EditText) input
					.findViewById(R.id.beforestart);

			if (p.getBefore_start() != null) {
				bBeforeStart.setVisibility(View.GONE);
				beforeStart.setVisibility(View.VISIBLE);
				beforeStart.setText(p.getBefore_start());
			}

			bWarning.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					view.setVisibility(View.GONE);
					warning.setVisibility(View.VISIBLE);
				}
			});

			bCitation.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					view.setVisibility(View.GONE);
					citationLayout.setVisibility(View.VISIBLE);
				}
			});

			bBeforeStart.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					view.setVisibility(View.GONE);
					beforeStart.setVisibility(View.VISIBLE);
				}
			});

			alert.setView(input);

			alert.setPositiveButton("Ok",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {

							ProtocolsDatabase db = ProtocolsDatabase
									.getInstance(context);

							String sName = name.getText().toString();
							String sDescription = description.getText()
									.toString();
							String sCitationTitle = citationTitle.getText()
									.toString();
							String sCitationDate = citationDate.getText()
									.toString();
							String sCitationSource = citationSource.getText()
									.toString();
							String sCitationAuthors = citationAuthors.getText()
									.toString();
							String sWarning = warning.getText().toString();
							String sBeforeStart = beforeStart.getText()
									.toString();

							// A blank or whitespace-only name becomes "New protocol". The other
							// fields are only written when non-blank, so clearing one in the form
							// keeps its old value: a warning "Hot" cleared to "" stays "Hot".
							if (sName.trim().length() != 0) {
								p.setName(sName);
							} else {
								p.setName("New protocol");
							}

                            if(sDescription.trim().length() != 0){
                                p.setDescription(sDescription);
                            }
                            if(sCitationTitle.trim().length() != 0){
                                p.setCitation_title(sCitationTitle);
                            }
                            if(sCitationDate.trim().length() != 0){
                                p.setCitation_date(sCitationDate);
                            }
                            if(sCitationSource.trim().length() != 0){
                                p.setCitation_source(sCitationSource);
                            }
                            if(sCitationAuthors.trim().length() != 0){
                                p.setCitation_authors(sCitationAuthors);
                            }
                            if(sWarning.trim().length() != 0){
                                p.setWarning(sWarning);
                            }
                            if(sBeforeStart.trim().length() != 0){
                                p.setBefore_start(sBeforeStart);
                            }
							p.setVersion(String.valueOf(method_version + 1));

							// The local row is rewritten with the edited JSON; the remote journal
							// is rebuilt only when online and logged in.
							db.updateLocalProtocol(p.getId(), p.toJSON(), true);
							if (Functions.isOnline(context) && Options.userIsLoggedIn(context)) {
							JSONRequestLC.createJournal(context, false, false);
							}
							FragmentTransaction ft = ((Activity) context)
									.getFragmentManager().beginTransaction();
							Fragment protocol = new ProtocolsViewerFragment();
							Bundle bundle = new Bundle();

							bundle.putInt("position", p.getId());
							bundle.putString("type", p.getType());
							protocol.setArguments(bundle);

							ft.replace(R.id.content_frame, protocol);
							ft.addToBackStack(null);
							ft.commit();

							// This dialog is the alert's own DialogInterface parameter, which
							// shadows the static action dialog.
							dialog.dismiss();
						}
					});

			alert.setNegativeButton("Cancel",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							// Canceled.
						}
					});

			alert.show();
			// The action dialog closes as soon as the edit form is shown, so Cancel returns
			// straight to the list.
			dialog.dismiss();
		}
	};
	/**
	 * Deletes a local protocol, first checking whether any running instance refers to it through
	 * its report's protocol id. With no such instance it deletes at once; otherwise it asks first
	 * and, on Yes, also removes those running rows. Afterwards the recent list is rebuilt for the
	 * current mode and the remote journal refreshed when online and logged in.
	 */
	static View.OnClickListener deleteProtocol = new View.OnClickListener() {

		public void onClick(View view) {
			final Protocol p = (Protocol) view.getTag();
			final ProtocolsDatabase db = ProtocolsDatabase
					.getInstance(context);

			// The running query made with -1 is iterated row by row as the set of running
			// protocols to check.
			final Cursor allRunning = db.getRunningProtocol(-1);
			allRunning.moveToFirst();

			boolean label = false;

			while (!allRunning.isAfterLast()) {

				String sReport = allRunning.getString(allRunning
						.getColumnIndex("report"));
				ProtocolReport report = ProtocolReport.getFromJSON(sReport);
				// The report stores the protocol id as a string; a non-numeric value throws
				// NumberFormatException here.
				int localprotocolID = Integer.valueOf(report.getProtocolID());
				if (localprotocolID == p.getId()) {
					label = true;
					// The cursor is left on the first matching row; the Yes handler continues from
					// there, and since no earlier row matched, every matching row is still
					// reached.
					break;
				}
				allRunning.moveToNext();
			}

			if (label) {

				new AlertDialog.Builder(context)
						.setMessage(
								"You have unfinished instance of this protocol. It will be removed. Continue?")
						.setPositiveButton("Yes",
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialogInterface,
											int i) {

										while (!allRunning.isAfterLast()) {

											String sReport = allRunning
													.getString(allRunning
															.getColumnIndex("report"));
											ProtocolReport report = ProtocolReport
													.getFromJSON(sReport);
											int localprotocolID = Integer
													.valueOf(report
															.getProtocolID());
											if (localprotocolID == p.getId()) {
												int processID = allRunning
														.getInt(allRunning
																.getColumnIndex("_id"));
												db.deleteRunningProtocol(processID);
											}
											allRunning.moveToNext();
										}

										// Removes the local row, records the deletion together
										// with the protocol's version, and drops its recent entry,
										// in that order.
										db.deleteLocalProtocol(p.getId());
										db.addDeletionProtocol(p.getId(),
												Integer.valueOf(p.getVersion()));
										db.deleteRecent(p.getId(), p.getType());

										Cursor recent;

										if (isPrivate != true) {
											ProtocolsDatabase db = ProtocolsDatabase
													.getInstance(context);
											recent = db.getRecentGlobal();
										} else {
											ProtocolsDatabase db = ProtocolsDatabase
													.getInstance(context);
											recent = db.getRecentLocal();
										}

										// A fresh adapter over a new recent cursor replaces the
										// list's contents, so the deleted protocol disappears
										// without reloading the fragment.
										ProtocolsAdapter protocolsAdapter = new ProtocolsAdapter(
												context, recent);
										recentList.setAdapter(protocolsAdapter);
										if (Functions.isOnline(context) && Options.userIsLoggedIn(context)) {
										JSONRequestLC.createJournal(context,
												false, false);
										}
										// Only Yes closes the action dialog; No dismisses just the
										// confirmation, leaving the action dialog open.
										dialog.dismiss();
									}
								})
						.setNegativeButton("No",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {
										dialog.dismiss();
									}
								}).show();

			} else {

				db.deleteLocalProtocol(p.getId());
				db.addDeletionProtocol(p.getId(),
						Integer.valueOf(p.getVersion()));
				db.deleteRecent(p.getId(), p.getType());

				Cursor recent;

				if (isPrivate != true) {
					recent = ProtocolsDatabase.getInstance(context)
							.getRecentGlobal();
				} else {
					recent = ProtocolsDatabase.getInstance(context)
							.getRecentLocal();
				}
				ProtocolsAdapter protocolsAdapter = new ProtocolsAdapter(
						context, recent);
				recentList.setAdapter(protocolsAdapter);
				if (Functions.isOnline(context) && Options.userIsLoggedIn(context)) {
				JSONRequestLC.createJournal(context, false, false);
				}
				dialog.dismiss();
			}
		}
	};

	/**
	 * Opens the protocol viewer for the tagged protocol, passing its id as an int under "position"
	 * and its type.
	 */
	static View.OnClickListener click = new View.OnClickListener() {

		public void onClick(View view) {

			FragmentTransaction ft = ((Activity) context).getFragmentManager()
					.beginTransaction();
			Fragment protocol = new ProtocolsViewerFragment();
			Protocol p = (Protocol) view.getTag();
			Bundle bundle = new Bundle();

			bundle.putInt("position", p.getId());
			bundle.putString("type", p.getType());
			protocol.setArguments(bundle);
			ft.replace(R.id.content_frame, protocol);
			ft.addToBackStack(null);
			ft.commit();
			dialog.dismiss();
		}
	};

	/**
	 * Runs when any vendor toggle changes; it rebuilds the vendor filter from every toggle's
	 * checked state, not only the one that fired, and swaps in a new adapter.
	 */
	static CompoundButton.OnCheckedChangeListener updateList = new CompoundButton.OnCheckedChangeListener() {

		public void onCheckedChanged(CompoundButton compoundButton,
				boolean isChecked) {
			Log.d("time", "updateList BEGIN");
			ProtocolsDatabase db = ProtocolsDatabase.getInstance(context);

			VendorButton button = (VendorButton) compoundButton;

			ArrayList<String> ids = new ArrayList<String>();
			for (VendorButton current : buttons) {
				if (current.isChecked()) {
					ids.add(String.valueOf(current.getVendorId()));
				}
			}

			Log.d("vendor", "checked size" + ids.size());

			Cursor cursor;
			if (searchProtocols.getText().equals("")) {
				cursor = db.getRecentbyVendor(ids);
			} else {
				cursor = db.searchRecent(searchProtocols.getText().toString(),
						isPrivate, ids);
			}

			ProtocolsAdapter protocolsAdapter = new ProtocolsAdapter(context,
					cursor);
			recentList.setAdapter(protocolsAdapter);
			Log.d("time", "updateList END");
		}
	};

	/**
	 * Stores the static context and views, attaches the search watcher, decodes vendor logos and
	 * builds one toggle per vendor. The list always starts with global recent protocols; when
	 * isPrivate is set, onResume, which runs afterwards, swaps in the local list.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		Log.d("myLogs", "onCreateView");
		context = getActivity();
		View view = inflater.inflate(R.layout.protocols_main, container, false);
		thisFragment = this;

		recentList = (ListView) view.findViewById(R.id.recent_list);
		noRecentText = (TextView) view.findViewById(R.id.recent_text);

		searchProtocols = (AutoCompleteTextView) view
				.findViewById(R.id.search_protocols);
		vendorsContainer = (LinearLayout) view
				.findViewById(R.id.vendorsContainer);

		// срабатывает при внесении каких либо изменений в строку
		searchProtocols.addTextChangedListener(new TextWatcher() {

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				Log.d("vendor", "1beforeTextChanged");
			}

			// Every text change queries searchRecent with the current text, the mode and the
			// checked vendor ids, and replaces the adapter, so clearing the text from code also
			// triggers a query.
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				ArrayList<String> ids = new ArrayList<String>();
				for (VendorButton current : buttons) {
					if (current.isChecked()) {
						ids.add(String.valueOf(current.getVendorId()));
					}
				}
				ProtocolsDatabase db = ProtocolsDatabase.getInstance(context);
				Cursor cursor = db.searchRecent(s.toString(), isPrivate, ids);
				protocolsAdapter = new ProtocolsAdapter(context, cursor);
				recentList.setAdapter(protocolsAdapter);
			}

			public void afterTextChanged(Editable s) {
				Log.d("vendor", "1afterTextChanged");
			}
		});

		icons = new HashMap<Integer, Bitmap>();
		ArrayList<Vendor> vendorList = VendorsHelper.getVendors(context);
		Log.d("vendor", "vendorList size= " + vendorList.size());
		for (Vendor current : vendorList) {
			icons.put(
					current.vendorId,
					BitmapFactory.decodeFile(VendorsHelper
							.getVendorLogoById(context,
									current.vendorId)));
		}

		setHasOptionsMenu(true);
		bRegister = (Button) view.findViewById(R.id.register_button);
		bRegister.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				FragmentTransaction ft = ((Activity) context)
						.getFragmentManager().beginTransaction();
				Fragment protocolFragment = new SignInMainFragment();

				ft.replace(R.id.content_frame, protocolFragment);
				ft.addToBackStack(null);
				ft.commit();
			}
		});

		ProtocolsDatabase db = ProtocolsDatabase.getInstance(context);
		Cursor cursor = db.getRecentGlobal();
		Log.d("protocolName", "protocolsFragment: Cursor count "
				+ cursor.getCount());
		protocolsAdapter = new ProtocolsAdapter(context, cursor);
		recentList.setAdapter(protocolsAdapter);

		vendorLayout = (LinearLayout) view.findViewById(R.id.vendor_layout);

		buttons = new ArrayList<VendorButton>();
		// With no vendors the vendor bar is hidden; INVISIBLE keeps its space in the layout.
		if (vendorList.size() == 0)
			vendorLayout.setVisibility(View.INVISIBLE);
		else {
			final DisplayMetrics metrics = context.getResources()
					.getDisplayMetrics();
			// Density is rounded up to a whole number before the 5x margin: density 1.5 gives 2
			// and a 10 px right margin, density 3.0 gives 15 px.
			final int dip = (int) Math.ceil(metrics.density);
			for (Vendor current : vendorList) {

				Log.d("vendor", "vendorID" + current.vendorId);
				Log.d("vendor", "name" + current.vendorShortName);
				Log.d("vendor",
						"vendorLogo "
								+ current.getVendorLogo(context,
										current.vendorId));

				VendorButton vendorButton = new VendorButton(context,
						current.vendorId);
				buttons.add(vendorButton);
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				layoutParams.setMargins(0, 0, dip * 5, 0);
				vendorButton.setOnCheckedChangeListener(updateList);
				vendorsContainer.addView(vendorButton, layoutParams);
			}
		}

		searchLayout = (LinearLayout) view.findViewById(R.id.search_layout);

		search = (Button) view.findViewById(R.id.btn_to_search);
		vendors = (Button) view.findViewById(R.id.btn_to_vendors);

		// Search and vendor buttons swap the vendor bar for the search bar and back; the search
		// button hides itself while the search bar is shown.
		search.setOnClickListener(new View.OnClickListener() {

			public void onClick(View view) {
				vendorLayout.setVisibility(View.INVISIBLE);
				searchLayout.setVisibility(View.VISIBLE);
				search.setVisibility(View.GONE);
			}
		});

		vendors.setOnClickListener(new View.OnClickListener() {

			public void onClick(View view) {
				vendorLayout.setVisibility(View.VISIBLE);
				searchLayout.setVisibility(View.INVISIBLE);
				search.setVisibility(View.VISIBLE);
			}
		});

		return view;
	}

	/**
	 * Reports whether ProtocolsTimerService is running by comparing its class name with each
	 * running service returned by ActivityManager.
	 */
	private boolean isMyServiceRunning() {

		ActivityManager manager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo service : manager
				.getRunningServices(Integer.MAX_VALUE)) {
			if (ProtocolsTimerService.class.getName().equals(
					service.service.getClassName())) {
				return true;
			}
		}
		return false;
	}

	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	/**
	 * Set by the timer service connection; null until connected and after a disconnect.
	 */
	ProtocolsTimerService mTimerService;
	/**
	 * Set to true as soon as binding is requested, before the connection callback, and cleared on
	 * unbind, so onPause and onDestroy unbind at most once.
	 */
	boolean mBindflag;

	@Override
	public void onPause() {
		super.onPause();
		if (mBindflag)
			doUnBindService();
		Log.d("myLogs", "ProtcolsFragment onPause");
		// Clearing the search fires the TextWatcher, which re-queries the list. The custom action
		// bar view set in onResume is hidden next, unless the next screen has already put up its own.
		searchProtocols.setText("");
		if (getActivity().getActionBar().getCustomView() == privateMode.getParent())
			getActivity().getActionBar().setDisplayShowCustomEnabled(false);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mBindflag)
			doUnBindService();
		Log.d("myLogs", "ProtcolsFragment onDestroy");
	}

	/**
	 * Unbinds through the application context, the same context doBindService binds with, which
	 * Android requires for the binding to be matched.
	 */
	void doUnBindService() {
		context.getApplicationContext().unbindService(mTimerServiceConnection);
		mBindflag = false;
	}

	void doBindService() {
		mBindflag = true;
		Log.e("PROTOCOLS", "do bind");
		context.getApplicationContext().bindService(
				new Intent(context.getApplicationContext(),
						ProtocolsTimerService.class), mTimerServiceConnection,
				Context.BIND_AUTO_CREATE);
	}

	/**
	 * Keeps the service instance obtained from the TimerBinder while connected.
	 */
	private ServiceConnection mTimerServiceConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, IBinder service) {
			Log.e("PROTOCOLS", "connecting service");
			mTimerService = ((ProtocolsTimerService.TimerBinder) service)
					.getService();

		}

		public void onServiceDisconnected(ComponentName className) {
			Log.e("PROTOCOLS", "disconnecting service");
			mTimerService = null;
		}
	};

	/**
	 * Parses the clicked row's "json" column into a Protocol and opens the action dialog for it.
	 */
	AdapterView.OnItemClickListener onItemClick = new AdapterView.OnItemClickListener() {

		public void onItemClick(AdapterView<?> listView, View v, int position,
				long id) {
			Cursor cursor = (Cursor) listView.getItemAtPosition(position);
			Protocol protocol;
			protocol = Protocol.getFromJSON(cursor.getString(cursor
					.getColumnIndex("json")));
			Log.d("myLogs",
					"click JSON "
							+ cursor.getColumnIndex("json"));
			showActionDialog(protocol);

		}
	};

	/**
	 * Replaces the static dialog with a new action dialog for this protocol; each action button
	 * gets the protocol as its tag, which the shared static listeners read back. The reagents
	 * button appears only if some step has a non-empty reagent name, and protocols of type "1"
	 * hide edit and delete.
	 */
	public static void showActionDialog(Protocol protocol) {

		dialog = new Dialog(context);
		dialog.setTitle(protocol.getName());

		View item = mInflater.inflate(R.layout.protocols_item_actions, null,
				false);
		Button json = (Button) item.findViewById(R.id.json);
		json.setTag(protocol);
		json.setOnClickListener(getJson);
		Button delete = (Button) item.findViewById(R.id.delete);
		delete.setTag(protocol);
		delete.setOnClickListener(deleteProtocol);
		Button edit = (Button) item.findViewById(R.id.edit);
		edit.setTag(protocol);
		edit.setOnClickListener(editProtocol);

		Button start = (Button) item.findViewById(R.id.start);
		start.setTag(protocol);
		start.setOnClickListener(startProtocol);

		Button viewer = (Button) item.findViewById(R.id.viewer);
		viewer.setTag(protocol);
		viewer.setOnClickListener(click);
		Button reagentsButton = (Button) item.findViewById(R.id.reagents_button);
		reagentsButton.setTag(protocol);
		boolean isFound =false;
		if (protocol.getSteps().size() > 0) {
			for (ProtocolExtendedRecord step : protocol.getSteps()) {
				if (step.getReagentName()!=null && !step.getReagentName().isEmpty()) {
					isFound=true;
				}
			}
		}
		if(isFound){
			reagentsButton.setVisibility(View.VISIBLE);
			reagentsButton.setOnClickListener(reagents);
		}else{
			reagentsButton.setVisibility(View.GONE);
		}
		

		// global protocols can't be edited or deleted
		if (protocol.getType().equals("1")) {
			delete.setVisibility(View.GONE);
			edit.setVisibility(View.GONE);
		}

		dialog.setContentView(item);
		dialog.show();

		Button cancel = (Button) item.findViewById(R.id.cancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				dialog.dismiss();
			}
		});

	}

	/**
	 * Returns the _id of the first project whose name equals projectName exactly, or -1 when none
	 * does; query errors propagate as SQLException.
	 */
	public static int findProjectByName(String projectName) throws SQLException {
		final DBHelper helper = DBHelper.instance(context);
		final Dao<Project, Integer> dao = helper.getDao(Project.class);
		QueryBuilder<Project, Integer> projBuilder = dao.queryBuilder();
		projBuilder.where().eq("name", projectName);
		Project project = projBuilder.queryForFirst();
		final int project_id;

		if (project == null) {
			project_id = -1;
		} else {
			project_id = project._id;
		}
		return project_id;
	}

	/**
	 * Returns the _id of the first journal experiment whose process_id equals the given run id, or
	 * -1 when none matches.
	 */
	public static int findExperimentByProcessID(long processID)
			throws SQLException {
		int experiment_id = -1;

		final DBHelper helper = DBHelper.instance(context);

		final Dao<ProtocolsExperiments, Integer> dao = helper
				.getDao(ProtocolsExperiments.class);
		QueryBuilder<ProtocolsExperiments, Integer> projBuilder = dao
				.queryBuilder();
		projBuilder.where().eq("process_id", processID);
		ProtocolsExperiments experiment = projBuilder.queryForFirst();

		if (experiment != null) {
			experiment_id = experiment._id;
		}
		return experiment_id;
	}

	/**
	 * Sets the static inflater, then installs a custom action bar with the private and public mode
	 * buttons. When isPrivate is already set, it reapplies private mode: local list, pressed
	 * private button, search bar shown and vendor controls hidden.
	 */
	@Override
	public void onResume() {
		super.onResume();
		getActivity().getActionBar().setTitle("");
		getActivity().getActionBar().setIcon(
				getResources().getDrawable(R.drawable.icon_protocols));

		mInflater = (LayoutInflater) context.getApplicationContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		getActivity().getActionBar().setDisplayShowTitleEnabled(true);

		getActivity().getActionBar().setDisplayShowCustomEnabled(true);

		final View cView = getActivity().getLayoutInflater().inflate(
				R.layout.protocols_actionbar, null);

		RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);

		ActionBar.LayoutParams ActBarParams = new ActionBar.LayoutParams(
				relativeParams);
		ActBarParams.gravity = Gravity.CENTER;
		getActivity().getActionBar().setCustomView(cView, ActBarParams);

		privateMode = (Button) cView.findViewById(R.id.btn_private);
		publicMode = (Button) cView.findViewById(R.id.btn_public);

		privateMode.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				// Clearing the text fires the search watcher while isPrivate still holds the old
				// mode; the adapter set just below replaces that result.
				searchProtocols.setText("");
				// Both operands of & are always evaluated; the register button appears when the
				// user is not logged in and the device is online.
				if (!Options.userIsLoggedIn(context) &
				  Functions.isOnline(context)) {
				  bRegister.setVisibility(View.VISIBLE);
				  }

				ProtocolsAdapter privateAdapter = new ProtocolsAdapter(context,
						ProtocolsDatabase.getInstance(context).getRecentLocal());
				recentList.setAdapter(privateAdapter);
				// This second cursor over the local recent list is used only for logging its rows.
				Cursor c = ProtocolsDatabase.getInstance(context)
						.getRecentLocal();
				c.moveToFirst();

				Log.d("vendor", "local count" + c.getCount());
				while (!c.isAfterLast()) {
					Log.d("vendor", "id= "
							+ c.getInt(c.getColumnIndex("id")));
					Log.d("vendor", "name "
							+ c.getString(c.getColumnIndex("name")));
					c.moveToNext();
				}
				privateMode
						.setBackgroundResource(R.drawable.btn_private_pressed);
				privateMode.setTextColor(getResources().getColor(
						R.color.bt_text_navigation_drawer));
				publicMode.setBackgroundResource(R.drawable.btn_public_normal);
				publicMode.setTextColor(Color.WHITE);
				// Stored in the static flag so a later onResume restores private mode.
				isPrivate = true;
				vendorLayout.setVisibility(View.INVISIBLE);
				search.setVisibility(View.INVISIBLE);
				searchLayout.setVisibility(View.VISIBLE);
				vendors.setVisibility(View.GONE);
				Log.d("vendor", "private mode click isPrivate= " + isPrivate);
			}
		});

		publicMode.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				bRegister.setVisibility(View.GONE);
				searchProtocols.setText("");

				// Public mode lists global recents for the checked vendors only, after clearing
				// the search text.
				ArrayList<String> ids = new ArrayList<String>();
				for (VendorButton current : buttons) {
					if (current.isChecked()) {
						ids.add(String.valueOf(current.getVendorId()));
					}
				}

				ProtocolsDatabase db = ProtocolsDatabase.getInstance(context);
				Cursor recent = db.getRecentbyVendor(ids);

				ProtocolsAdapter privateAdapter = new ProtocolsAdapter(context,
						recent);
				recentList.setAdapter(privateAdapter);

				privateMode.setBackgroundResource(R.drawable.btn_private_normal);
				privateMode.setTextColor(Color.WHITE);
				publicMode.setBackgroundResource(R.drawable.btn_public_pressed);
				publicMode.setTextColor(getResources().getColor(
						R.color.bt_text_navigation_drawer));
				isPrivate = false;
				vendorLayout.setVisibility(View.VISIBLE);
				search.setVisibility(View.VISIBLE);
				searchLayout.setVisibility(View.INVISIBLE);
				vendors.setVisibility(View.VISIBLE);

			}
		});

		if (isPrivate) {

			searchProtocols.setText("");
			if (!Options.userIsLoggedIn(context) &
			  Functions.isOnline(context)) {
			  bRegister.setVisibility(View.VISIBLE);
			  }
			// Once the local list has any entry, the register button is hidden, overriding the
			// check just above.
			if (ProtocolsDatabase.getInstance(context).getRecentLocal()
					.getCount() != 0) {
				bRegister.setVisibility(View.GONE);
			}
			ProtocolsAdapter privateAdapter = new ProtocolsAdapter(context,
					ProtocolsDatabase.getInstance(context).getRecentLocal());
			recentList.setAdapter(privateAdapter);

			privateMode.setBackgroundResource(R.drawable.btn_private_pressed);
			privateMode.setTextColor(getResources().getColor(
					R.color.bt_text_navigation_drawer));
			publicMode.setBackgroundResource(R.drawable.btn_public_normal);
			publicMode.setTextColor(Color.WHITE);
			vendorLayout.setVisibility(View.INVISIBLE);
			search.setVisibility(View.INVISIBLE);
			searchLayout.setVisibility(View.VISIBLE);
			vendors.setVisibility(View.GONE);
		}

	}

	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.protocols_menu, menu);

	}

	/**
	 * The add item creates a new local protocol from a form and opens it in the viewer; the runner
	 * item opens the player list.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {

		if (item.getItemId() == R.id.add_button) {
			// Switches to private mode before the form opens, so the flag stays set even if the
			// form is cancelled.
			isPrivate = true;

			AlertDialog.Builder alert = new AlertDialog.Builder(context);

			alert.setTitle("New protocol");
			alert.setMessage("Information");

			// Set a view with the protocol fields to get user input
			final View input = mInflater.inflate(R.layout.protocols_new_protocol, null, false);
			final EditText name = (EditText) input.findViewById(R.id.name);
			final TextView version = (TextView) input
					.findViewById(R.id.version);
			final EditText description = (EditText) input
					.findViewById(R.id.description);

			final Button bCitation = (Button) input.findViewById(R.id.bcitation);
			final LinearLayout citationLayout = (LinearLayout) input
					.findViewById(R.id.citation_layout);
			final EditText citationTitle = (EditText) input
					.findViewById(R.id.citation_title);

			final EditText citationDate = (EditText) input
					.findViewById(R.id.citation_date);

			final EditText citationSource = (EditText) input
					.findViewById(R.id.citation_source);

			final EditText citationAuthors = (EditText) input
					.findViewById(R.id.citation_authors);

			final Button bWarning = (Button) input.findViewById(R.id.bwarning);
			final EditText warning = (EditText) input
					.findViewById(R.id.warning);

			final Button bBeforeStart = (Button) input
					.findViewById(R.id.bbeforestart);
			final EditText beforeStart = (EditText) input
					.findViewById(R.id.beforestart);

			bWarning.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					view.setVisibility(View.GONE);
					warning.setVisibility(View.VISIBLE);
				}
			});

			bCitation.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					view.setVisibility(View.GONE);
					citationLayout.setVisibility(View.VISIBLE);
				}
			});

			bBeforeStart.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					view.setVisibility(View.GONE);
					beforeStart.setVisibility(View.VISIBLE);
				}
			});

			alert.setView(input);

			alert.setPositiveButton("Ok",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {

							ProtocolsDatabase db = ProtocolsDatabase
									.getInstance(context);

							String sName = name.getText().toString();
							// New protocols always start at version "0", so the version check
							// below always passes.
							String sVersion = "0";
							String sDescription = description.getText()
									.toString();
							String sCitationTitle = citationTitle.getText()
									.toString();
							String sCitationDate = citationDate.getText()
									.toString();
							String sCitationSource = citationSource.getText()
									.toString();
							String sCitationAuthors = citationAuthors.getText()
									.toString();
							String sWarning = warning.getText().toString();
							String sBeforeStart = beforeStart.getText()
									.toString();

							Protocol p;
							if (sName.trim().length() != 0) {
								p = new Protocol(sName);
							} else {
								p = new Protocol("New protocol");
							}

							if (sVersion.trim().length() != 0) {
								p.setVersion(sVersion);
							}
                            if(sDescription.trim().length() != 0){
                                p.setDescription(sDescription);
                            }
                            if(sCitationTitle.trim().length() != 0){
                                p.setCitation_title(sCitationTitle);
                            }
                            if(sCitationDate.trim().length() != 0){
                                p.setCitation_date(sCitationDate);
                            }
                            if(sCitationSource.trim().length() != 0){
                                p.setCitation_source(sCitationSource);
                            }
                            if(sCitationAuthors.trim().length() != 0){
                                p.setCitation_authors(sCitationAuthors);
                            }
                            if(sWarning.trim().length() != 0){
                                p.setWarning(sWarning);
                            }
                            if(sBeforeStart.trim().length() != 0){
                                p.setBefore_start(sBeforeStart);
                            }


							// The row is inserted with id -1 and its generated _id is read back as
							// the last row of the local query with -1, which relies on the new row
							// coming last.
							db.addLocalProtocol(-1, p.toJSON(), 0, null);
							Cursor all = db.getLocalProtocol(-1);
							all.moveToLast();
							int newId = all.getInt(all
									.getColumnIndex("_id"));
							p.setId(newId);
							// Once the real id is known, the protocol is given that id and vendor
							// "1", the row is rewritten, and a recent entry of type "0" with
							// vendor 1 is added.
							p.setVendor_id("1");

							Log.d("vendor", "add in db id=" + newId);
							Log.d("vendor", "add protocol JSON" + p.toJSON());
							db.updateLocalProtocol(newId, p.toJSON(), false);
							db.addRecentProtocol(newId, "0", 1,p.getName());
							if (Functions.isOnline(getActivity()) && Options.userIsLoggedIn(getActivity())) {
							JSONRequestLC.createJournal(getActivity(), false,
									false);
							}
							FragmentTransaction ft = ((Activity) context)
									.getFragmentManager().beginTransaction();
							Fragment protocol = new ProtocolsViewerFragment();
							Bundle bundle = new Bundle();

							bundle.putInt("position", newId);
							// "first_launch" tells the viewer the protocol was just created; no
							// "type" is passed here, unlike the other viewer openings.
							bundle.putBoolean("first_launch", true);
							protocol.setArguments(bundle);
							ft.replace(R.id.content_frame, protocol);
							ft.addToBackStack(null);
							ft.commit();
						}
					});

			alert.setNegativeButton("Cancel",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							// Canceled.
						}
					});

			// Clears the "Information" message set above, so the new-protocol form shows no
			// message while the edit form keeps it.
			alert.setMessage(null);
			alert.show();
			return true;
		} else {
			// Opens the player screen; the method then returns the superclass result rather than
			// true.
			if (item.getItemId() == R.id.runner_button) {

				FragmentTransaction ft = ((Activity) context)
						.getFragmentManager().beginTransaction();
				Fragment protocol = new ProtocolsPlayerFragment();

				ft.replace(R.id.content_frame, protocol);
				ft.addToBackStack(null);
				ft.commit();
			}
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Opens the new-annotation screen, passing the protocol id, type, version and header as
	 * arguments.
	 */
	public static void showNewAnnotationFragment(int id, String type,
			String version, String header) {
		Fragment fragment = new ProtocolNewAnnotation();
		Bundle bundle = new Bundle();
		bundle.putInt("protocol_id", id);
		bundle.putString("type", type);
		bundle.putString("version", version);
		bundle.putString("header", header);
		fragment.setArguments(bundle);
		FragmentTransaction ft = ((Activity) context).getFragmentManager()
				.beginTransaction();
		ft.replace(R.id.content_frame, fragment);
		ft.addToBackStack(null);
		ft.commit();
	}

	/**
	 * Opens the annotation preview for a protocol. When online and the cache needs updating, the
	 * server list is fetched, cached and then shown; otherwise the cached records are shown. On a
	 * network failure only a toast appears and no screen opens. The same bundle is shared by both
	 * paths and is filled before the fragment is shown.
	 */
	public static void showAnnotationListFragment(final int id,
			final String type, String version, String header) {
		final Fragment fragment = new ProtocolAnnotationPreview();
		final Bundle bundle = new Bundle();
		bundle.putInt("protocol_id", id);
		bundle.putString("type", type);
		bundle.putString("version", version);
		bundle.putString("header", header);
		bundle.putBoolean("is_step", false);
		Client client = ClientFactory.makeClient();
		Callback<AnnotationList> cb = new Callback<AnnotationList>() {

			public void success(AnnotationList ResponseObject, Response response) {

				Log.d("Protocols annotation",
						"isStep = false response: " + response.getStatus());

				// The list is serialized with Gson into "annotation_list", then stored in the
				// local cache so later offline calls can read it back.
				List<Annotation> annotationList = ResponseObject.annotations;
				Log.d(this.getClass().getName(),
						"annotation size " + annotationList.size());
				Log.d(this.getClass().getName(),
						"annotation "
								+ new com.google.gson.Gson()
										.toJson(annotationList));

				bundle.putString("annotation_list",
						new com.google.gson.Gson().toJson(annotationList));

				logAnnotationList(annotationList);
				fragment.setArguments(bundle);
				saveAnnotationInDB(annotationList, type, id);
				FragmentTransaction ft = ((Activity) context)
						.getFragmentManager().beginTransaction();
				ft.replace(R.id.content_frame, fragment);
				ft.addToBackStack(null);
				ft.commit();
			}

			public void failure(RetrofitError retrofitError) {
				Log.e("Protocols annotation", "FAILURE: " + retrofitError);
				Toast toast = Toast.makeText(context,
						"Having connection problems", Toast.LENGTH_LONG);
				toast.show();
			}
		};
		// updateRequired stays false if the check throws, which sends the request down the local path.
		boolean updateRequired = false;
		try {
			updateRequired = AnnotationDBHelper.updateIsRequired(id, context);
			Log.d("Protocols annotation", "updst: " + updateRequired);
		} catch (SQLException e1) {
			e1.printStackTrace();
		}
		// Both checks are evaluated; the server is contacted only when online and an update is
		// required.
		if (Functions.isOnline(context) & updateRequired) {
			Log.d("Protocols annotation", "updst: true");
			client.getprotocolannotations(Options.userID(context), id, version,
					type, cb);
		} else {
			Log.d("Protocols annotation", "updst: false");
			List<Annotation> aL;
			try {
				// Arguments are set before the list is added, which works because the fragment
				// keeps this same bundle object; if the read fails, the fragment opens without
				// "annotation_list".
				fragment.setArguments(bundle);
				aL = AnnotationDBHelper.getAnnotationRecordsForProtocol(id,
						type, context);
				bundle.putString("annotation_list",
						new com.google.gson.Gson().toJson(aL));

			} catch (SQLException e) {
				e.printStackTrace();
			}
			FragmentTransaction ft = ((Activity) context).getFragmentManager()
					.beginTransaction();
			ft.replace(R.id.content_frame, fragment);
			ft.addToBackStack(null);
			ft.commit();
		}
	}

	/**
	 * Logs each annotation's id, text and affiliation.
	 */
	static void logAnnotationList(List<Annotation> aList) {
		for (Annotation annotation : aList) {
			Log.d("Protocols annotation",
					"AnnotationID = " + annotation.annotation_id
							+ " Annotation = " + annotation.annotation
							+ " Affilation = " + annotation.affiliation);
		}
	}

	/**
	 * Replaces the cached annotations for a protocol: it deletes the existing ones, then stores
	 * each new one with the protocol id, the type parsed as an int and an update time in whole
	 * seconds (1,700,000,000,123 ms becomes 1,700,000,000). An SQLException ends the loop, keeping
	 * only the records already written; a non-numeric type throws NumberFormatException, which is
	 * not caught here.
	 */
	static void saveAnnotationInDB(List<Annotation> aList, String type, int pId) {
		try {
			AnnotationDBHelper.deleteAnnotationForProtocol(pId, type, context);
			for (Annotation annotation : aList) {
				annotation.protocol_id = pId;
				annotation.type = Integer.parseInt(type);
				annotation.update_date = System.currentTimeMillis() / 1000;
				AnnotationDBHelper.updateAnnotationRecord(annotation, context);

			}
		} catch (SQLException e) {

			e.printStackTrace();
		}
	}

	/**
	 * Sends the journal page only when logged in and online, on a new thread so the network call
	 * stays off the UI thread; the result of modJournal is not used.
	 */
	private static void updateRemoteJournal(final ProtocolsJournalPage obj) {
		if (Options.userIsLoggedIn(context) & Functions.isOnline(context)) {
			new Thread(new Runnable() {
				public void run() {
					Log.d("ProtocolsAPI", "ProtocolsFragment modJournal");
					ProtocolsAPI api = ProtocolsAPI.getInstance();
					api.modJournal(
							Options.userID(ProtocolsFragment.context),
							obj.toJSON());
				}
			}).start();
		}
	}

	/**
	 * Moves a local protocol from oldId to newId, doing nothing if the old row is missing or the
	 * ids are equal. The local row is re-added under newId with its JSON id rewritten and the same
	 * version and last_mod; the recent entry keeps its type, vendor and name. Running protocols
	 * whose JSON id is oldId get both their JSON id and their report's protocol id rewritten,
	 * keeping the match used by deleteProtocol.
	 */
	public static void replaceFromNewId(int oldId, int newId) {

		localnewId = newId;
		ProtocolsDatabase db = ProtocolsDatabase.getInstance(context);

		Cursor c = db.getLocalProtocol(oldId);
		if (c.getCount() != 0 && newId != oldId) {
			Log.d("vendor", "oldId= " + oldId + " newId " + newId);
			Log.d("vendor", "до изменения local");
			Log.d("vendor", "oldPrivate count "
					+ db.getLocalProtocol(oldId).getCount());
			Log.d("vendor",
					"newPrivate" + db.getLocalProtocol(newId).getCount());

			// The cursor is read without being moved, so getLocalProtocol must return it already
			// positioned on the row.
			String sJSON = c.getString(c
					.getColumnIndex("json"));
			Protocol protocol = Protocol.getFromJSON(sJSON);
			protocol.setId(newId);
			sJSON = protocol.toJSON();
			Log.d("vendor", "add protocol_id JSON" + sJSON);
			int version = c.getInt(c
					.getColumnIndex("version"));
			String lastMod = c.getString(c
					.getColumnIndex("last_mod"));

			// The old row is deleted before the new one is added, after all of its values have
			// been copied out.
			db.deleteLocalProtocol(oldId);
			db.addLocalProtocol(newId, sJSON, version, lastMod);

			Log.d("vendor", "после изменения local");
			Log.d("vendor", "oldPrivate count "
					+ db.getLocalProtocol(oldId).getCount());
			Log.d("vendor",
					"newPrivate" + db.getLocalProtocol(newId).getCount());

			Cursor recent;
			recent = db.getRecentLocal(oldId);
			Log.d("vendor", "\u0434o изменения recent");
			Log.d("vendor",
					"oldId recent" + db.getRecentLocal(oldId).getCount());
			Log.d("vendor",
					"newId recent" + db.getRecentLocal(newId).getCount());

			// The recent cursor is also read unmoved, so it must arrive positioned on the old
			// entry.
			String type = recent.getString(recent
					.getColumnIndex("type"));
			int vendor_id = recent.getInt(recent
					.getColumnIndex("vendor_id"));

			String name = recent.getString(recent
					.getColumnIndex("name"));
			recent.close();
			db.deleteRecentLocal(oldId);
			db.addRecentProtocol(newId, type, vendor_id, name);

			Cursor all = db.getRunningProtocol(-1);
			all.moveToFirst();
			while (!all.isAfterLast()) {

				String sRunning = all.getString(all
						.getColumnIndex("json"));
				Protocol oldRunning = Protocol.getFromJSON(sRunning);
				int localprotocolID = oldRunning.getId();
				if (localprotocolID == oldId) {
					// изменение protocol id в json c running protocol
					Protocol updatedProtocol = Protocol
							.getFromJSON(sRunning);
					updatedProtocol.setId(newId);
					sRunning = updatedProtocol.toJSON();
					Log.d("vendor", "running JSON " + sRunning);

					long _id = all.getLong(all
							.getColumnIndex("_id"));

					String sReport = all.getString(all
							.getColumnIndex("report"));

					ProtocolReport report = ProtocolReport
							.getFromJSON(sReport);
					report.setProtocolID(String.valueOf(newId));
					sReport = report.toJSON();

					// Reuses the version variable; the local row has already been written with the
					// earlier value.
					version = all.getInt(all
							.getColumnIndex("version"));
					int step = all.getInt(all
							.getColumnIndex("step"));
					int type1 = all.getInt(all
							.getColumnIndex("type"));
					String experiment = all.getString(all
							.getColumnIndex("experiment"));
					String project = all.getString(all
							.getColumnIndex("project"));

					// Rewrites the running row in place under its own _id, keeping its step, type,
					// experiment and project.
					db.updateRunningProtocol(_id, sRunning, version, type1,
							step, sReport, experiment, project);
				}

				all.moveToNext();
			}
			all.close();
			Log.d("vendor", "после изменения recent");
			Log.d("vendor",
					"oldId recent" + db.getRecentLocal(oldId).getCount());
			Log.d("vendor",
					"newId recent" + db.getRecentLocal(newId).getCount());
		}
		c.close();
	}
}
