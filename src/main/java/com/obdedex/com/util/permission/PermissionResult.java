/*
 * Outcomes that dispatchResult maps to onGranted or onDenied.
 */
package com.obdedex.com.util.permission;

/**
 * 权限申请结果
 */
enum PermissionResult {
    GRANTED,
    DENIED,
    NOT_FOUND
}
