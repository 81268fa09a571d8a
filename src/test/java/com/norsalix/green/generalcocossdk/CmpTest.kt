/*
 * Checks that the consent choice and identifier set through the Cmp bridge are stored under the
 * game's domain and still read back after the activity is recreated. It also checks that a locked
 * identifier survives later updates, and that with no wrapper the calls do nothing and getData
 * returns null.
 */
package com.norsalix.green.generalcocossdk

import com.norsalix.green.generalcocossdk.jsb.nativecall.Cmp
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CmpTest : AppTest() {
    @Test
    fun consentIsKeptForTheDomainAcrossRestarts() {
        launch()
        assertNull(Cmp.getData())
        Cmp.updateChoice(true)
        Cmp.updateIdentifier("user-1", false)
        settledJs()
        // The second launch is recreated, so the data must come back from storage rather than from
        // the instance that wrote it.
        launch().recreate()
        val data = JSONObject(Cmp.getData()!!)
        assertEquals("game", data.getString("domainId"))
        assertEquals(true, data.getBoolean("choice"))
        assertEquals("user-1", data.getString("identifier"))
    }

    @Test
    fun aLockedIdentifierIsNotReplacedAndNoWrapperDoesNothing() {
        launch()
        // The true flag locks the identifier, so the unlocked update that follows leaves "first"
        // in place.
        Cmp.updateIdentifier("first", true)
        Cmp.updateIdentifier("second", false)
        settledJs()
        assertEquals("first", JSONObject(Cmp.getData()!!).getString("identifier"))

        Cmp.wrapper = null
        Cmp.updateChoice(false)
        assertNull(Cmp.getData())
    }
}
