package com.pelmetix.xcore.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Plano do painel. */
@Serializable
data class PlanDto(
    val id: Int,
    val name: String,
    val price: String,
    @SerialName("max_accesses") val maxAccesses: Int,
    @SerialName("billing_cycle") val billingCycle: String? = null,
)
