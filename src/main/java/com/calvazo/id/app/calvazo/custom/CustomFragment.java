/*
 * Support-library Fragment subclass that adds no behavior of its own.
 */
package com.calvazo.id.app.calvazo.custom;

import android.support.v4.app.Fragment;

public class CustomFragment extends Fragment {
}
