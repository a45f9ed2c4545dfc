/*
 * Shows the settings screen by inflating its layout, with no behaviour of its own.
 */
package com.calvazo.id.app.calvazo.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calvazo.id.app.calvazo.R;
import com.calvazo.id.app.calvazo.custom.CustomFragment;

public class SettingFragment extends CustomFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is returned without any listeners or data attached.
        View view = inflater.inflate(R.layout.setting_fragment, container, false);
        return view;
    }
}
