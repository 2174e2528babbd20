package com.pelmetix.xcore.util

/** Informações estáticas do aparelho/OS. */
data class DeviceInfo(
    val deviceName: String,
    val deviceModel: String,
    val platform: String,
    val osVersion: String,
    val appVersion: String,
)
