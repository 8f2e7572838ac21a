package com.lorvetix.myapplication.admin

/**
 * 设备管理员接收器
 * DeviceAdminManager 以它的 ComponentName 申请设备管理员权限，策略见 res/xml/device_admin.xml
 */
class DeviceAdminReceiver : android.app.admin.DeviceAdminReceiver()
