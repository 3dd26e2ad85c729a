/*
 * Holds a decoration start time and its list of steps, either of which may be null.
 */
package com.selmeria.fangxiuge.entity

data class DecorateVO(
    val decorateStartTime: String?,
    val decorateSteps: List<DecorateStepVO>?
)
