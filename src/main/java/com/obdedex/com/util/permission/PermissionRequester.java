/*
 * Collects a set of pending permission names and turns per-permission results into a single
 * onGranted or onDenied callback, posted to a Looper that is the main one by default. Subclasses
 * call addPending with the requested names, then pass each outcome to onPermissionResult or
 * dispatchResult, which removes that name. onGranted is posted once a granted or tolerated
 * not-found result empties the set. A denial posts onDenied at once without waiting for the rest.
 * State changes are synchronized on the instance, and the callbacks run later on the looper's
 * thread.
 */
package com.obdedex.com.util.permission;

import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;

import com.obdedex.com.util.LogHelper;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * 权限申请帮助类
 */
public abstract class PermissionRequester {
    private static final String TAG = "c";

    /**
     * Holding names in a set makes duplicate requests count once. A result for a name that is not
     * pending leaves the set unchanged but is still acted on.
     */
    private final Set<String> pendingPermissions = new HashSet<>(1);
    private Looper looper;

    public PermissionRequester() {
        looper = Looper.getMainLooper();
    }

    public PermissionRequester(@NonNull Looper looper) {
        this.looper = looper;
    }

    /**
     * 授权结果回调
     *
     * @param permission 权限名
     * @return permission没有找到，返回true表示允许继续请求其他权限，false表示想要终止权限申请。
     */
    public synchronized boolean onPermissionNotFound(String permission) {
        // Returning true by default treats a missing permission like a grant. Subclasses override
        // this to return false and turn it into a denial.
        LogHelper.Logger.log(TAG, "Permission not found: " + permission);

        return true;
    }

    /**
     * 授权结果回调
     *
     * @return 已回调结果返回true，否则返回false
     */
    @CallSuper
    protected final synchronized boolean onPermissionResult(@NonNull String permission, int result) {
        // Any code other than PERMISSION_GRANTED, such as PERMISSION_DENIED, is dispatched as a
        // denial.
        if (result == PackageManager.PERMISSION_GRANTED) {
            return dispatchResult(permission, PermissionResult.GRANTED);
        } else {
            return dispatchResult(permission, PermissionResult.DENIED);
        }
    }

    /**
     * 授权结果分发，将权限移出授权申请列表。
     *
     * @return 已回调结果返回true，否则返回false
     */
    @CallSuper
    protected final synchronized boolean dispatchResult(@NonNull String permission, PermissionResult result) {
        // 无论是获取成功还是失败，都移除列表
        pendingPermissions.remove(permission);

        if (result == PermissionResult.GRANTED) {
            // Example: with {A, B} pending, granting A leaves {B} and returns false. Granting B
            // empties the set, posts onGranted and returns true.
            if (pendingPermissions.isEmpty()) {
                new Handler(looper).post(new Runnable() {
                    @Override
                    public void run() {
                        onGranted();
                    }
                });
                return true;
            }
        } else if (result == PermissionResult.DENIED) {
            // Other names stay pending after a denial, so later results for them can still post
            // callbacks.
            new Handler(looper).post(new Runnable() {
                @Override
                public void run() {
                    onDenied(permission);
                }
            });
            return true;
        } else if (result == PermissionResult.NOT_FOUND) {
            // 结果未找到处理
            if (!onPermissionNotFound(permission)) {
                // 如果权限未找到的回调直接返回false，直接回调onDenied()
                new Handler(looper).post(new Runnable() {
                    @Override
                    public void run() {
                        onDenied(permission);
                    }
                });
                return true;
            } else if (pendingPermissions.isEmpty()) {
                new Handler(looper).post(new Runnable() {
                    @Override
                    public void run() {
                        onGranted();
                    }
                });
                return true;
            }
        }

        // False means no callback was posted for this result.
        return false;
    }

    /**
     * 添加申请权限
     *
     * @param permissions 权限名列表
     */
    @CallSuper
    protected final synchronized void addPending(@NonNull String[] permissions) {
        // Can be called again to add more names, and names already pending are unchanged.
        Collections.addAll(pendingPermissions, permissions);
    }

    /**
     * 申请的所有权限被允许回调
     */
    public abstract void onGranted();

    /**
     * 申请的某个权限被拒绝回调
     *
     * @param permission 权限名
     */
    public abstract void onDenied(String permission);
}
