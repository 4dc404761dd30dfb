package com.velsara.app.feature.cms

import com.velsara.app.feature.cms.data.RegistrationStatus
import org.junit.Assert.assertEquals
import org.junit.Test

/** How a registration's status is labelled in its badge and the status picker. */
class CmsRulesTest {
    @Test
    fun aRegistrationStatusIsLabelledAndAnUnknownOneShownAsItIs() {
        assertEquals("Tassyklandy (Confirmed)", RegistrationStatus.label("Confirmed"))
        assertEquals("Täze (New)", RegistrationStatus.label(null))
        assertEquals("Waiting", RegistrationStatus.label("Waiting"))
    }
}
