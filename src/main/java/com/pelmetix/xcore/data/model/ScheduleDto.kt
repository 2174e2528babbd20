/*
 * Schedule entry decoded from JSON, with date, weekday and time kept as raw strings that default
 * to null when their key is absent.
 */
package com.pelmetix.xcore.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ScheduleDto(
    @SerialName("data") val date: String? = null,
    @SerialName("dia_semana") val dayOfWeek: String? = null,
    @SerialName("hora") val time: String? = null
)
