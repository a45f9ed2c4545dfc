/*
 * Support-library DialogFragment subclass with no behavior of its own.
 */
package com.calvazo.id.app.calvazo.custom;

import android.support.v4.app.DialogFragment;

public class CustomDialogFragment extends DialogFragment {
}
