package com.obdedex.com.util.grant;

import com.obdedex.com.util.permission.PermissionRequester;

/** The older name of {@link PermissionRequester}: onGranted once all are granted, onDenied on a refusal. */
public abstract class PermissionsResultAction extends PermissionRequester {
}
