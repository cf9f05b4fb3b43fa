/*
 * Shows the colony counter's start screen, whose one button asks the main activity to replace the
 * current content with a new ColonyCamera fragment.
 */
package com.calbevel.benchtools.colony;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.calbevel.benchtools.ContentFragment;
import com.calbevel.benchtools.R;

public class ColonyCounterMainFragment extends ContentFragment
{
    @InjectView(R.id.button1) Button cameraBtn;

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.cc_main, container, false);
        // Fills cameraBtn from the inflated layout; it has to run before the listener is set
        // below, or cameraBtn would still be null there.
        ButterKnife.inject(this, view);

        cameraBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // A fresh ColonyCamera is made on each click.
                getMainActivity().setContentFragment(new ColonyCamera());
            }
        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }
}
