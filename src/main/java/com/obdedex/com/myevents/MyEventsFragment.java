/*
 * Empty subclass of FullScreenDialogFragment that adds no members or behavior of its own.
 */
package com.obdedex.com.myevents;

import com.obdedex.com.common.fragment.FullScreenDialogFragment;

public class MyEventsFragment extends FullScreenDialogFragment {
}
