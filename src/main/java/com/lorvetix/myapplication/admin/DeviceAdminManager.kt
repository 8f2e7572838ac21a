/*
 * Wraps DevicePolicyManager for this app's own admin component and checks isAdminActive before
 * each policy call. requestAdminPermission opens the system activation screen. Once the user
 * accepts, enableKioskMode allows this package to run in lock task mode and disableKioskMode
 * clears that list, while lockScreen and resetPassword call the matching platform methods. A
 * SecurityException from these calls becomes a false result or a Toast and is not rethrown.
 */
package com.lorvetix.myapplication.admin

import android.app.admin.DevicePolicyManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.widget.Toast

class DeviceAdminManager(private val context: Context) {
    
    private val devicePolicyManager: DevicePolicyManager =
        context.getSystemService(Context.DEVICE_POLICY_SERVICE) as DevicePolicyManager
    
    /**
     * Names DeviceAdminReceiver as the admin component. The same instance goes into the activation
     * intent and into every policy call.
     */
    val componentName: ComponentName =
        ComponentName(context, DeviceAdminReceiver::class.java)
    
    /**
     * 检查设备管理员权限是否已激活
     */
    fun isAdminActive(): Boolean {
        return devicePolicyManager.isAdminActive(componentName)
    }
    
    /**
     * 请求设备管理员权限
     */
    fun requestAdminPermission() {
        // When admin is already active, no intent is sent; only a Toast confirms the state.
        if (!isAdminActive()) {
            val intent = Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN)
            intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, componentName)
            intent.putExtra(
                DevicePolicyManager.EXTRA_ADD_EXPLANATION,
                "需要设备管理员权限来启用Kiosk模式，防止用户退出应用程序"
            )
            context.startActivity(intent)
        } else {
            Toast.makeText(context, "设备管理员权限已激活", Toast.LENGTH_SHORT).show()
        }
    }
    
    /**
     * 启用Lock Task模式（Kiosk模式）
     */
    fun enableKioskMode(): Boolean {
        if (!isAdminActive()) {
            Toast.makeText(context, "请先激活设备管理员权限", Toast.LENGTH_SHORT).show()
            return false
        }
        
        return try {
            // Replaces the whole allowed list with just this app's package. The platform permits
            // this only for a device or profile owner, and otherwise the SecurityException below
            // is caught.
            devicePolicyManager.setLockTaskPackages(componentName, arrayOf(context.packageName))
            true
        } catch (e: SecurityException) {
            Toast.makeText(context, "启用Kiosk模式失败: ${e.message}", Toast.LENGTH_SHORT).show()
            false
        }
    }
    
    /**
     * 禁用Lock Task模式
     */
    fun disableKioskMode(): Boolean {
        if (!isAdminActive()) {
            return false
        }
        
        return try {
            // An empty array removes every package from the list, so no app can start lock task
            // mode through it.
            devicePolicyManager.setLockTaskPackages(componentName, arrayOf())
            true
        } catch (e: SecurityException) {
            false
        }
    }
    
    /**
     * 锁定设备屏幕
     */
    fun lockScreen() {
        if (!isAdminActive()) {
            Toast.makeText(context, "需要设备管理员权限才能锁定屏幕", Toast.LENGTH_SHORT).show()
            return
        }
        
        try {
            devicePolicyManager.lockNow()
        } catch (e: SecurityException) {
            Toast.makeText(context, "锁定屏幕失败: ${e.message}", Toast.LENGTH_SHORT).show()
        }
    }
    
    /**
     * 重置设备密码
     */
    fun resetPassword(newPassword: String): Boolean {
        // Without active admin, false is returned before any policy call is made.
        if (!isAdminActive()) {
            return false
        }
        
        return try {
            // Flags 0 passes no extra reset options. A password the policy rejects returns false.
            devicePolicyManager.resetPassword(newPassword, 0)
        } catch (e: SecurityException) {
            false
        }
    }
    
    /**
     * 检查设备是否支持Kiosk模式
     */
    fun isKioskModeSupported(): Boolean {
        // Returns true unconditionally, without querying the device or the admin state.
        return true
    }
}
