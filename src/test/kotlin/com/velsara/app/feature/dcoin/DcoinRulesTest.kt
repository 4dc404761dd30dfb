/*
 * Exercises DcoinRepository directly against the test server, without any screen. signedIn has to
 * run first in each test: it points ApiConfig at the server and logs in through
 * CoreServices.session, so the repository's requests go to that server as that user. Tests then
 * compare repository results, refusal messages and the server's ledger: transfers and their
 * preview, revokes and top-ups, one-time deposits, reason upkeep, and the refusal of staff who
 * lack D-coin rights.
 */
package com.velsara.app.feature.dcoin

import com.velsara.app.core.di.CoreServices
import com.velsara.app.core.network.ApiConfig
import com.velsara.app.core.network.ApiError
import com.velsara.app.core.session.LoginRequest
import com.velsara.app.feature.dcoin.data.AllocateRequest
import com.velsara.app.feature.dcoin.data.DcoinRepository
import com.velsara.app.feature.dcoin.data.SaveReasonRequest
import com.velsara.app.feature.dcoin.data.TransferRequest
import com.velsara.nativeapp.StandInRule
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The ledger rules under DC4–DC10 through DcoinRepository: deposits, limits, idempotent deposits, reasons, rights. */
@RunWith(RobolectricTestRunner::class)
class DcoinRulesTest {
    @get:Rule
    val standIn = StandInRule()

    private val dcoin get() = standIn.server.data.dcoin
    /**
     * Created on first use, which comes after signedIn in every test.
     */
    private val repository by lazy { DcoinRepository(CoreServices.api) }

    private fun signedIn(login: String, password: String) = runBlocking {
        // No activity starts here, so the files of an earlier test's app may still hold another address.
        ApiConfig.setCustomBaseUrl(standIn.url)
        // getOrThrow fails the test at once if the login is refused.
        CoreServices.session.login(LoginRequest(login, password)).getOrThrow()
    }

    /**
     * Returns an empty string on success, so a contains check against it then fails.
     */
    private fun <T> Result<T>.message() = exceptionOrNull()?.message.orEmpty()

    @Test
    fun aTransferFillsTheRecipientsDepositFirstAndSendsOnlyWhatIsSpendable() = runBlocking {
        signedIn("admin@school.test", "Admin123!")
        // Serdar holds 75 DC (30 deposit, 45 spendable); Döwlet's deposit is empty.
        val preview = repository.transferPreview(TransferRequest(1003, 1002, 40.0)).getOrThrow()
        // Of the 40 DC sent, 30 fill the recipient's empty deposit and 10 become spendable.
        assertEquals(30.0, preview.coinsToDeficit, 0.0)
        assertEquals(10.0, preview.coinsToSpendable, 0.0)
        // The sender keeps 45 − 40 = 5 spendable DC.
        assertEquals(5.0, preview.senderSpendableBalanceAfter, 0.0)
        val tooMuch = repository.transfer(TransferRequest(1003, 1002, 46.0)).message()
        // 46 is over the 45 spendable, and the refusal message names 45.
        assertTrue(tooMuch, tooMuch.contains("45"))
        // A transfer to oneself is refused.
        assertTrue(repository.transfer(TransferRequest(1003, 1003, 1.0)).isFailure)

        repository.transfer(TransferRequest(1003, 1002, 40.0)).getOrThrow()
        val report = repository.getFinancialReport().getOrThrow()
        assertEquals(2, report.totalP2PTransactionsCount)
        assertEquals(30.0, report.totalP2PDeficitAbsorbedCoins, 0.0)
        val dowlet = repository.getOverview().getOrThrow().students.first { it.id == 1002 }
        // The recipient ends with a full deposit of 30, no deficit and 10 spendable.
        assertEquals(listOf(30.0, 0.0, 10.0), listOf(dowlet.depositBalance, dowlet.depositDeficit, dowlet.spendableBalance))
    }

    @Test
    fun aRevokeStaysWithinTheBalanceAndATopUpWithinTheDeficit() = runBlocking {
        signedIn("admin@school.test", "Admin123!")
        // 76 is over the balance of 75, and the refusal names 75.
        assertTrue(repository.revoke(1003, 76.0, "Düzgün bozmak").message().contains("75"))
        // A blank reason is refused.
        assertTrue(repository.revoke(1003, 5.0, " ").isFailure)
        // Aýna's deposit lacks 5 DC.
        assertTrue(repository.replenish(1001, 6.0).message().contains("5"))
        val before = dcoin.ledger.size
        repository.replenish(1001, 5.0).getOrThrow()
        // A top-up of exactly the 5 DC deficit adds one ledger entry.
        assertEquals(before + 1, dcoin.ledger.size)
        val report = repository.getFinancialReport().getOrThrow()
        assertEquals(listOf(15.0, 15.0), listOf(report.totalDepositCoinsPurchased, report.totalDepositRevenueInTmt))
    }

    @Test
    fun initialDepositsGoOnlyToStudentsWithoutOne() = runBlocking {
        signedIn("admin@school.test", "Admin123!")
        repository.initializeDeposits(30.0).getOrThrow()
        val after = dcoin.ledger.size
        assertEquals("0 talyba 30 DC depozit berildi", repository.initializeDeposits(30.0).getOrThrow())
        // The second run finds no student without a deposit, reports 0 and writes nothing to the
        // ledger.
        assertEquals(after, dcoin.ledger.size)
    }

    @Test
    fun aReasonIsUpdatedInPlaceAndDeleteTogglesIt() = runBlocking {
        signedIn("admin@school.test", "Admin123!")
        repository.updateReason(SaveReasonRequest(3, "Düzgün bozmak", "Нарушение", "revoke", 7.0, 9, true)).getOrThrow()
        // Deleting flips isActive, so deleting twice restores it; the values saved by the update
        // are kept.
        repository.toggleReason(3).getOrThrow()
        assertFalse(repository.getReasons().getOrThrow().first { it.id == 3 }.isActive)
        repository.toggleReason(3).getOrThrow()
        val reason = repository.getReasons().getOrThrow().first { it.id == 3 }
        assertTrue(reason.isActive)
        assertEquals(7.0, reason.defaultAmount, 0.0)
        assertEquals(9, reason.sortOrder)
        // A reason with a blank name is refused.
        assertTrue(repository.createReason(SaveReasonRequest(0, " ", "", "award", 1.0, 0, true)).isFailure)
    }

    @Test
    fun staffWithoutDcoinRightsAreRefused() = runBlocking {
        signedIn("reception@school.test", "Reception123!")
        // This account is refused with Forbidden on reads and writes alike.
        assertTrue(repository.getOverview().exceptionOrNull() is ApiError.Forbidden)
        assertTrue(repository.allocate(AllocateRequest(11, 10.0, "x")).exceptionOrNull() is ApiError.Forbidden)
        // Teacher 11's balance is still 445, so the refused allocation moved nothing.
        assertEquals(445.0, dcoin.teacherBalance(11), 0.0)
    }
}
