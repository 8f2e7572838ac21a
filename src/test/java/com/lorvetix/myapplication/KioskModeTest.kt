/*
 * Checks MainActivity and DeviceAdminManager under each device-admin state. With no admin the
 * launch asks the user to add DeviceAdminReceiver; as device owner the app allows its own package
 * in lock task and enters it; as an admin that is not owner it reports the failure. Locking the
 * screen and resetting the password are refused until an admin is active.
 */
package com.lorvetix.myapplication

import android.app.KeyguardManager
import android.app.admin.DeviceAdminInfo
import android.app.admin.DevicePolicyManager
import android.content.ComponentName
import android.content.Context
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import com.lorvetix.myapplication.admin.DeviceAdminManager
import com.lorvetix.myapplication.admin.DeviceAdminReceiver
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class KioskModeTest {

    private val application = RuntimeEnvironment.getApplication()
    private val policyManager = application.getSystemService(DevicePolicyManager::class.java)
    private val admin = ComponentName(application, DeviceAdminReceiver::class.java)
    private val keyguard = application.getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager

    @Test
    fun withoutAnAdminTheAppAsksForOne() {
        val main = launchMainActivity()

        val request = shadowOf(main).nextStartedActivity
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, request.action)
        assertEquals(admin, request.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, ComponentName::class.java))
        assertFalse(shadowOf(main).isLockTask)
        // What Android checks before it adds the admin: the receiver's permission and policies.
        val receiver = application.packageManager.getReceiverInfo(admin, PackageManager.GET_META_DATA)
        val info = DeviceAdminInfo(application, ResolveInfo().apply { activityInfo = receiver })
        assertTrue(info.usesPolicy(DeviceAdminInfo.USES_POLICY_FORCE_LOCK))
        assertTrue(info.usesPolicy(DeviceAdminInfo.USES_POLICY_RESET_PASSWORD))
    }

    @Test
    fun asDeviceOwnerTheAppLocksItsTask() {
        // An active admin that is also device owner lets the launch set lock task packages and
        // start lock task.
        shadowOf(policyManager).setActiveAdmin(admin)
        shadowOf(policyManager).setDeviceOwner(admin)
        val main = launchMainActivity()

        // The app allows only its own package, and no admin request is started once it owns the
        // device.
        assertEquals(listOf(application.packageName), policyManager.getLockTaskPackages(admin).toList())
        assertTrue(shadowOf(main).isLockTask)
        assertEquals(application.getString(R.string.kiosk_mode_enabled), ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(main).nextStartedActivity)
    }

    @Test
    fun anAdminThatIsNotOwnerGetsTheFailureAndNoLockTask() {
        // Active but not owner: Android lets only a device or profile owner set lock task
        // packages, so the launch shows the failure toast instead of locking.
        shadowOf(policyManager).setActiveAdmin(admin)
        val main = launchMainActivity()

        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("启用Kiosk模式失败"))
        assertFalse(shadowOf(main).isLockTask)
    }

    @Test
    fun lockScreenAndResetPasswordNeedAnActiveAdmin() {
        val manager = DeviceAdminManager(application)
        // With no active admin, lockScreen only shows a toast and leaves the keyguard unlocked,
        // and resetPassword returns false without setting any password.
        manager.lockScreen()
        assertEquals("需要设备管理员权限才能锁定屏幕", ShadowToast.getTextOfLatestToast())
        assertFalse(keyguard.isKeyguardLocked)
        assertFalse(manager.resetPassword("2468"))
        assertNull(shadowOf(policyManager).lastSetPassword)

        shadowOf(policyManager).setActiveAdmin(admin)
        manager.lockScreen()
        assertTrue(keyguard.isKeyguardLocked)
        assertTrue(manager.resetPassword("2468"))
        assertEquals("2468", shadowOf(policyManager).lastSetPassword)
        // A password that the policy rejects is reported as a failure.
        policyManager.setPasswordQuality(admin, DevicePolicyManager.PASSWORD_QUALITY_ALPHANUMERIC)
        // Alphanumeric quality rejects the digits-only 1357, so lastSetPassword stays 2468.
        assertFalse(manager.resetPassword("1357"))
        assertEquals("2468", shadowOf(policyManager).lastSetPassword)
    }
}
