/*
 * Statistics screen whose only behavior is inflating its layout and, once the activity exists,
 * finding five radio buttons and checking the first one as the default.
 */
package com.alvenix.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import com.eeye.momo.R;

public class StatisticsFragment extends Fragment {
    View view;

    RadioButton aRadioButton;
    RadioButton bRadioButton;
    RadioButton cRadioButton;
    RadioButton dRadioButton;
    RadioButton eRadioButton;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_statistics, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        
        // These lookups use the view kept from onCreateView, which the fragment lifecycle runs
        // before onActivityCreated.
        aRadioButton = (RadioButton) view.findViewById(R.id.aRadioButton);
        bRadioButton = (RadioButton) view.findViewById(R.id.bRadioButton);
        cRadioButton = (RadioButton) view.findViewById(R.id.cRadioButton);
        dRadioButton = (RadioButton) view.findViewById(R.id.dRadioButton);
        eRadioButton = (RadioButton) view.findViewById(R.id.eRadioButton);

        aRadioButton.setChecked(true);
        
    }
}
