/*
 * Declares attribution calls: conversion data, deep links, invite links, event logging, user and
 * install ids, and stopping transaction observation.
 */
package app.appsflyer

import com.norsalix.green.generalcocossdk.CocosBridge

interface AttributionSdk : CocosBridge {
    fun clearDeepLink()

    fun stopObservingTransactions()

    fun conversionData(): String?

    suspend fun generateInviteLink(json: String, campaign: String?, channel: String?, brandDomain: String?)

    suspend fun logEvent(eventName: String, valuesJson: String?)

    fun setUserId(userId: String)

    fun getId(): String?

    fun getDeepLink(): String?
}
