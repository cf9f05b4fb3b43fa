/*
 * Shows, for one photo, the project and experiment pairs it is attached to, and offers a Back
 * action to that photo's preview. onCreateView inflates the layout and binds listView. onResume
 * reads the photo id from the arguments and rebuilds the list from the database each time the
 * fragment resumes. The Back menu item swaps in a JournalPhotoPreview for the same id.
 */
package com.calbevel.benchtools.journal.album;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.j256.ormlite.dao.Dao;
import com.calbevel.benchtools.ContentFragment;
import com.calbevel.benchtools.DBHelper;
import com.calbevel.benchtools.R;

import java.util.ArrayList;

public class AttachExperimentsFragment extends ContentFragment {

    @InjectView(android.R.id.list) ListView listView;
    /**
     * Argument key for the photo id. It holds the same value as the literal key GalleryAdapter
     * passes to JournalPhotoPreview.
     */
    public static final String PHOTO_ID = "photo_id";
    PhotoRecord photo;
    int fileID;

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.jn_main_fragment, container, false);
        ButterKnife.inject(this, view);
        // Without this the fragment's onCreateOptionsMenu is not called and the Back item never
        // appears.
        setHasOptionsMenu(true);
        return view;
    }

    @Override public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.actionbar_menu_back, menu);
    }

    @Override public void onResume() {
        super.onResume();
        Bundle args = this.getArguments();
        if (args != null) {
            loadExperimentsFromBundle(args);
        }
    }

    private void loadExperimentsFromBundle(Bundle args) {
        // getInt yields 0 when the key is absent, so a missing id skips loading and leaves the
        // list empty.
        fileID = args.getInt(PHOTO_ID);
        if (fileID > 0) {
            ArrayList<String> projects = new ArrayList<>();
            try {
                Dao<PhotoRecord, Integer> expDao = DBHelper.instance(getActivity()).getDao(PhotoRecord.class);
                photo = expDao.queryForId(fileID);
                // Each link becomes one row; for example, project "Cells" and experiment "Run 3"
                // give "Cells > Run 3".
                for (ProjectPhoto projectPhoto : photo.photoExperiments) {
                    StringBuilder sb = new StringBuilder();
                    sb.append(projectPhoto.projectName).append(" > ").append(projectPhoto.experimentName);
                    projects.add(sb.toString());
                }
                AttachExperimentAdapter adapter = new AttachExperimentAdapter(getActivity(), projects);
                listView.setAdapter(adapter);
            } catch (Exception e) {
                getFragmentManager().popBackStack();
            }
        }
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        if (item.getItemId() == R.id.back) {
            // Pops this screen, then opens the preview for fileID with the card-flip animations,
            // added to the back stack under "content".
            getFragmentManager().popBackStack();
            Bundle bundle = new Bundle();
            bundle.putInt(PHOTO_ID, fileID);
            JournalPhotoPreview fragment = new JournalPhotoPreview();
            fragment.setArguments(bundle);
            getFragmentManager().beginTransaction()
                    .setCustomAnimations(R.animator.card_flip_right_in, R.animator.card_flip_right_out, R.animator.card_flip_left_in, R.animator.card_flip_left_out)
                    .replace(R.id.content_frame, fragment)
                    .addToBackStack("content")
                    .commit();
            handled = true;
        }
        else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }
}
