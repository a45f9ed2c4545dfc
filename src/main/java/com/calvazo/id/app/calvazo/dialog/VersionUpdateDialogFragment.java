/*
 * Shows the update dialog and passes its two button clicks and its dismissal to an
 * UpdateDialogListener. setListener and setForceUpdate must be called before the view is created,
 * because onCreateView reads forceUpdate only once, when it sets cancelability and close-button
 * visibility.
 */
package com.calvazo.id.app.calvazo.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.calvazo.id.app.calvazo.R;
import com.calvazo.id.app.calvazo.custom.CustomButton;
import com.calvazo.id.app.calvazo.custom.CustomDialogFragment;
import com.calvazo.id.app.calvazo.listener.UpdateDialogListener;

/**
 * Tells that a newer version is out, with an update button and, unless the update is forced, a
 * close button. A forced update cannot be closed or cancelled.
 */
public class VersionUpdateDialogFragment extends CustomDialogFragment {

    private UpdateDialogListener listener;
    private boolean forceUpdate;

    public void setListener(UpdateDialogListener listener) {
        this.listener = listener;
    }

    public void setForceUpdate(boolean forceUpdate) {
        this.forceUpdate = forceUpdate;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The title bar is dropped before anything is inflated, because the window accepts
        // requestFeature only before its content is added.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setCancelable(!forceUpdate);
        View view = inflater.inflate(R.layout.version_update_dialog, container, false);
        view.findViewById(R.id.btn_update).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both click handlers call the listener without a null check, so a listener must
                // be set before a button can be tapped; only onDismiss allows a null listener.
                listener.onUpdateClick();
            }
        });
        CustomButton closeButton = (CustomButton) view.findViewById(R.id.btn_close);
        // GONE rather than INVISIBLE, so in a forced dialog the hidden button takes up no space.
        closeButton.setVisibility(forceUpdate ? View.GONE : View.VISIBLE);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onCloseClick();
            }
        });
        return view;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (listener != null) {
            listener.onDismissed();
        }
    }
}
