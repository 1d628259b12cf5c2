/*
 * Dialog fragment that inherits all its behavior from BaseDialogFragment.
 */
package com.obdedex.com.myevents;

import com.obdedex.com.common.fragment.BaseDialogFragment;

public class CreateFragment extends BaseDialogFragment{
}
