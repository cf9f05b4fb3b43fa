/*
 * Lists every experiment of each non-scratch project so the user can pick one, then links every
 * photo held in the static attachPhotos map to that experiment. onStart sets up the action bar and
 * calls loadExperiments, which reads projects from the database and builds "project > experiment"
 * labels. It then binds those labels to the ListView and installs the click handler. The handler
 * parses the tapped label back into its two names, saves a ProjectPhoto link for each photo not
 * already linked, and pops the back stack.
 */
package com.calbevel.benchtools.journal.album;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.j256.ormlite.dao.CloseableIterator;
import com.j256.ormlite.dao.Dao;
import com.lornetec.utility.Functions;
import com.calbevel.benchtools.DBHelper;
import com.calbevel.benchtools.Experiment;
import com.calbevel.benchtools.Project;
import com.calbevel.benchtools.R;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class ImageExperimentAdapter extends Fragment{
  /**
   * Static, so all instances share it. Callers fill it before showing this fragment, and onDestroy
   * empties it unless the activity is only changing configuration.
   */
  protected static Map<String, PhotoRecord> attachPhotos = new HashMap<String, PhotoRecord>();
  /**
   * Projects and their experiments, in database order; only the Experiment entries are read
   * afterward.
   */
  private List<Object>					rows = new ArrayList<Object>();
  /**
   * Holds "project > experiment" labels, not project names; being a set, identical labels collapse
   * to one.
   */
  protected HashSet<String>      projects = new HashSet<String>();
  /**
   * Copy of the label set that backs the ListView; click positions index into it, so its order
   * follows HashSet iteration, not database order.
   */
  ArrayList<String>             experiments = new ArrayList<String>();

  private void showProjectLoadErrorDialog(Exception e) {
    e.printStackTrace();
    Functions.showAlertMessage(getActivity(), R.string.error_loading_projects);
  }
  

  
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {  
    View v = inflater.inflate(R.layout.jn_main_fragment, container, false);
    setHasOptionsMenu(true);
    return v;
  }
  
  @Override
  public void onStart() {
    super.onStart();
    
    
    getActivity().getActionBar().setDisplayHomeAsUpEnabled(false);
    getActivity().getActionBar().setHomeButtonEnabled(false);
    getActivity().getActionBar().setTitle("");
    getActivity().getActionBar().setIcon(R.drawable.icon_journal);
    
    
    // Runs on every start so the list reflects the current database; on SQLException the alert is
    // shown and the list is left unbound.
    try{
      loadExperiments();
    }catch (SQLException e) {
      showProjectLoadErrorDialog(e);
    }
    
  }
  
  
  /**
   * Needs getView() to be non-null, so it must run after onCreateView has returned a view.
   */
  private void loadExperiments() throws SQLException {
    Dao<Project, Integer> dao = DBHelper.instance(getActivity()).getDao(Project.class);
    CloseableIterator<Project> iterator = dao.iterator();
    // Clearing all three first stops a second onStart from appending duplicate rows.
    rows.clear();
    projects.clear();
    experiments.clear();
    
    while (iterator.hasNext()) {
      iterator.moveToNext();
      Project project = iterator.current();
      if(!project.isScratchProject){
        rows.add(project);
        rows.addAll(project.gcExperiments);
        rows.addAll(project.lcExperiments);
        rows.addAll(project.prExperiments);
        rows.addAll(project.ccExperiments);
      }
    }
    
    
    for(Object item : rows){
      if(item instanceof Experiment){
        Experiment exper = (Experiment) item;
        StringBuilder sb =  new StringBuilder();
        // The " > " separator is parsed back by the click handler, so both places must change
        // together.
        sb.append(exper.project.name).append(" > ").append(exper.name);
        projects.add(sb.toString());
      }
    }
    
    experiments.addAll(projects);
    
    AttachExperimentAdapter adapter = new AttachExperimentAdapter(getActivity(), experiments);
    final ListView listView =  (ListView) getView().findViewById(android.R.id.list);
    listView.setAdapter(adapter);

    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String experName = experiments.get(position);

        // For "Alpha > Run 1", proj is 6, projectName becomes "Alpha" (dropping the space before
        // ">"), and expeName becomes "Run 1".
        int proj = experName.indexOf(">");
        
        String projectName = experName.substring(0, proj-1);
        String expeName = experName.substring(proj+1).trim();
        
        try {
          Dao<PhotoRecord, Integer> photoDao = DBHelper.instance(getActivity()).getDao(PhotoRecord.class);
          
          // attach each photo to the selected experiment unless it is already attached
          for(PhotoRecord photo: attachPhotos.values()){
            // Stays true unless an existing link already matches both names, in which case the
            // photo is skipped.
            boolean hasProject = true;
            for(ProjectPhoto existExp: photo.photoExperiments){
              if(expeName.equals(existExp.experimentName) && projectName.equals(existExp.projectName)){
                hasProject = false;
              }
            }
            if(hasProject){
              ProjectPhoto newExp = new ProjectPhoto();
              newExp.experimentName = expeName.trim();
              newExp.projectName = projectName.trim();
              newExp.photo = photo;
              newExp.createDate = new Date();
              PhotoDBHelper.saveExperiment(newExp, getActivity());
              // Only newly linked photos get a fresh createDate and state 1 written back.
              photo.createDate = new Date();
              photo.state = 1; 
              photoDao.update(photo);
            }
          }
          

        } catch (SQLException e) {
          // Links saved before the failure remain, and the back stack is still popped.
          Functions.showAlertMessage(getActivity(), "Error");
        }
        
        getFragmentManager().popBackStack();
      }
    });

    
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    super.onCreateOptionsMenu(menu, inflater);
    inflater.inflate(R.menu.actionbar_menu_back, menu);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean result = true;
    
    if(item.getItemId() == R.id.back){
      getFragmentManager().popBackStack();
    }else{
      result = super.onOptionsItemSelected(item);
    }
    
    return result;
  }
  
  @Override
  public void onPause(){
    super.onPause();

  }

  @Override
  public void onDestroy(){
    super.onDestroy();
    // A configuration change keeps the pending photos for the recreated fragment; any other
    // destroy discards them.
    if(getActivity() == null || !getActivity().isChangingConfigurations()){
      attachPhotos.clear();
    }
  }

}
