package com.velsara.app.feature.parent.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import com.velsara.app.core.files.DzFiles
import com.velsara.app.core.files.PickedFile
import com.velsara.app.core.i18n.L
import com.velsara.app.core.ui.components.DzMessenger
import com.velsara.app.core.ui.portal.CertificateDto
import com.velsara.app.core.ui.portal.DcoinRankingDto
import com.velsara.app.feature.parent.data.ParentChildDetailResponseDto
import com.velsara.app.feature.parent.data.ParentChildSpendingDto
import com.velsara.app.feature.parent.data.ParentChildSummaryDto
import com.velsara.app.feature.parent.data.ParentEventsResponseDto
import com.velsara.app.feature.parent.data.ParentOverviewResponseDto
import com.velsara.app.feature.parent.data.ParentPortalRepository
import com.velsara.app.feature.parent.data.ParentSummerCampDto
import com.velsara.app.feature.parent.data.ParentVendingSummaryDto
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
/*
 * Creates a ParentPortalStore bound to the composition's coroutine scope. The same instance is
 * kept across recompositions, and a new one is built when the repository changes.
 */


@Composable
fun rememberParentPortalStore(repository: ParentPortalRepository): ParentPortalStore {
    val scope = rememberCoroutineScope()
    return remember(repository) { ParentPortalStore(repository, scope) }
}

/*
 * Holds the parent portal's screen state as Compose snapshot state and loads each section from
 * `ParentPortalRepository` on coroutines launched in the given scope. Most sections come in pairs:
 * an ensure method that fetches only when nothing is cached and no request is running, and a
 * reload method that fetches again. Per-child data lives in maps keyed by child id, each with an
 * error map and a loading map. Every request writes either the data or an error message, then
 * clears its loading marker. `refreshAll` reloads the overview first, then prunes per-child caches
 * down to the selected child.
 */




/**
 * Single source of truth for the parent portal.
 *
 * Data is loaded once and kept here; it is only reloaded on first open or on an
 * explicit refresh.
 */
class ParentPortalStore(
    val repository: ParentPortalRepository,
    private val scope: CoroutineScope,
) {

    // --- Overview / children --------------------------------------------------
    var overview by mutableStateOf<ParentOverviewResponseDto?>(null)
        private set
    var overviewLoading by mutableStateOf(false)
        private set
    var overviewError by mutableStateOf<String?>(null)
        private set

    /** Currently focused child. */
    var selectedChildId by mutableStateOf<Int?>(null)

    // --- Per-child detail -----------------------------------------------------
    val details = mutableStateMapOf<Int, ParentChildDetailResponseDto>()
    val detailErrors = mutableStateMapOf<Int, String>()
    /**
     * Used as a set of child ids with a request in flight. The `Unit` values carry nothing, and
     * only key presence is checked.
     */
    private val detailLoading = mutableStateMapOf<Int, Unit>()
    fun isDetailLoading(id: Int) = detailLoading.containsKey(id)

    // --- Vending ----------------------------------------------------------------
    var vending by mutableStateOf<ParentVendingSummaryDto?>(null)
        private set

    // --- Per-child spending -----------------------------------------------------
    val spending = mutableStateMapOf<Int, ParentChildSpendingDto>()
    val spendingErrors = mutableStateMapOf<Int, String>()
    private val spendingLoading = mutableStateMapOf<Int, Unit>()
    fun isSpendingLoading(id: Int) = spendingLoading.containsKey(id)

    // --- Events ------------------------------------------------------------------
    var events by mutableStateOf<ParentEventsResponseDto?>(null)
        private set
    var eventsError by mutableStateOf<String?>(null)
        private set
    var eventsLoading by mutableStateOf(false)
        private set

    // --- Summer camp -----------------------------------------------------------
    var camp by mutableStateOf<ParentSummerCampDto?>(null)
        private set
    var campError by mutableStateOf<String?>(null)
        private set
    var campLoading by mutableStateOf(false)
        private set

    // --- D-Coin ranking, per child ---------------------------------------------
    val rankings = mutableStateMapOf<Int, DcoinRankingDto>()
    val rankingErrors = mutableStateMapOf<Int, String>()
    private val rankingLoading = mutableStateMapOf<Int, Unit>()

    /** Loads a child's ranking once. */
    fun ensureRanking(id: Int?) {
        // A null id, an id already cached and an id already being fetched are all skipped, so
        // calling this on every recomposition starts at most one request per child.
        if (id != null && !rankings.containsKey(id) && !rankingLoading.containsKey(id))
            loadRanking(id)
    }

    fun reloadRanking(id: Int) {
        // Unlike `ensureRanking`, this fetches even when a ranking is cached. The old ranking
        // stays visible until a successful result replaces it.
        if (!rankingLoading.containsKey(id)) loadRanking(id)
    }

    private fun loadRanking(id: Int) {
        // The id is marked before launching, so a second call made before the coroutine runs is
        // rejected by the loading check.
        rankingLoading[id] = Unit
        // Clears an earlier error so the section shows loading rather than a stale message while
        // the request runs.
        rankingErrors.remove(id)
        scope.launch {
            repository.getChildRanking(id)
                .onSuccess { rankings[id] = it }
                .onFailure { rankingErrors[id] = it.message ?: L.networkError }
            // Runs after either branch, so success and failure both end the loading state.
            rankingLoading.remove(id)
        }
    }

    // --- Certificates -----------------------------------------------------------
    private var certificatesLoading = false

    /** All certificates available to the parent. */
    var certificates by mutableStateOf<List<CertificateDto>?>(null)
        private set

    /** The certificates that belong to one child. */
    fun certificatesOf(studentId: Int?): List<CertificateDto> =
        certificates.orEmpty().filter { studentId != null && it.studentId == studentId }

    fun ensureCertificates() { if (certificates == null) reloadCertificates() }

    private fun reloadCertificates() {
        if (certificatesLoading) return
        certificatesLoading = true
        scope.launch {
            // Only success is handled. On failure `certificates` stays null, so the next
            // `ensureCertificates` call tries again.
            repository.getCertificates().onSuccess { certificates = it.items }
            certificatesLoading = false
        }
    }

    /** Ids of certificates currently being downloaded and opened. */
    val openingCertificates = mutableStateMapOf<Int, Unit>()

    fun openCertificate(c: CertificateDto) {
        // Each certificate id can have only one download running at a time.
        if (c.id in openingCertificates) return
        openingCertificates[c.id] = Unit
        scope.launch {
            repository.downloadCertificate(c)
                .onSuccess { DzFiles.open(it) }
                .onFailure { DzMessenger.error(it) }
            openingCertificates.remove(c.id)
        }
    }

    // --- Derived -----------------------------------------------------------------
    val children: List<ParentChildSummaryDto> get() = overview?.children.orEmpty()
    /**
     * Null while the overview is unloaded or when the selected id is not among the loaded
     * children.
     */
    val selectedChild: ParentChildSummaryDto? get() = children.find { it.id == selectedChildId }

    // --- Profile -----------------------------------------------------------------
    var avatarUrl by mutableStateOf<String?>(null)
        private set
    var avatarUploading by mutableStateOf(false)
        private set

    var refreshing by mutableStateOf(false)
        private set

    // --- Overview ------------------------------------------------------------------

    fun ensureOverview() {
        if (overview == null && !overviewLoading) loadOverview()
    }

    /**
     * `onDone` runs after both success and failure, and after `overviewLoading` has been reset.
     */
    fun reloadOverview() = loadOverview()

    private fun loadOverview(onDone: () -> Unit = {}) {
        overviewLoading = true
        overviewError = null
        scope.launch {
            repository.getOverview()
                .onSuccess { loaded ->
                    overview = loaded
                    // Keep a still-existing selection.
                    if (loaded.children.orEmpty().none { it.id == selectedChildId })
                        // Runs when the current selection is absent from the new list, including
                        // when nothing was selected. Example: selection 7 with children [3, 5]
                        // becomes 3. An empty list sets the selection to null.
                        selectedChildId = loaded.children.orEmpty().firstOrNull()?.id
                }
                .onFailure { overviewError = it.message ?: L.networkError }
            overviewLoading = false
            onDone()
        }
    }

    // --- Child detail --------------------------------------------------------------

    fun ensureDetail(id: Int?) {
        if (id != null && !details.containsKey(id) && !detailLoading.containsKey(id))
            loadDetail(id)
    }

    fun retryDetail(id: Int) {
        // `loadDetail` clears the error too. Clearing it here also removes the message when a
        // request is already running and no new one starts.
        detailErrors.remove(id)
        if (!detailLoading.containsKey(id)) loadDetail(id)
    }

    private fun loadDetail(id: Int) {
        detailLoading[id] = Unit
        detailErrors.remove(id)
        scope.launch {
            repository.getChildDetail(id)
                .onSuccess { details[id] = it }
                .onFailure { detailErrors[id] = it.message ?: L.networkError }
            detailLoading.remove(id)
        }
    }

    // --- Vending ---------------------------------------------------------------------

    fun ensureVending() {
        if (vending == null) reloadVending()
    }

    fun reloadVending() {
        // There is no loading flag or error state. Each call starts a request, and a failure keeps
        // the previous summary.
        scope.launch { repository.getVendingSummary().onSuccess { vending = it } }
    }

    // --- Spending (per child, on demand) ---------------------------------------------

    fun ensureSpending(id: Int?) {
        if (id != null && !spending.containsKey(id) && !spendingLoading.containsKey(id))
            loadSpending(id)
    }

    /** Explicit reload — re-fetches even when data is already cached. */
    fun reloadSpending(id: Int) {
        if (!spendingLoading.containsKey(id)) loadSpending(id)
    }

    private fun loadSpending(id: Int) {
        // Follows the same marker and error order as `loadRanking`.
        spendingLoading[id] = Unit
        spendingErrors.remove(id)
        scope.launch {
            repository.getChildSpending(id)
                .onSuccess { spending[id] = it }
                .onFailure { spendingErrors[id] = it.message ?: L.networkError }
            spendingLoading.remove(id)
        }
    }

    // --- Avatar ------------------------------------------------------------------------

    fun uploadAvatar(file: PickedFile) {
        // Ignores new picks while an upload is still running.
        if (avatarUploading) return
        avatarUploading = true
        scope.launch {
            repository.uploadAvatar(file)
                .onSuccess {
                    // Only a successful upload changes `avatarUrl`. Failures are reported through
                    // `DzMessenger`, and the URL is left as it was.
                    avatarUrl = it.avatarUrl
                    DzMessenger.show(L.photoSaved)
                }
                .onFailure { DzMessenger.error(it) }
            avatarUploading = false
        }
    }

    // --- Events / camp ---------------------------------------------------------------

    fun ensureEvents() {
        if (events == null && !eventsLoading) reloadEvents()
    }

    fun reloadEvents() {
        // No in-flight guard here, so an explicit reload can overlap one already running.
        // `ensureEvents` checks `eventsLoading` itself.
        eventsLoading = true
        eventsError = null
        scope.launch {
            repository.getEvents()
                .onSuccess { events = it }
                .onFailure { eventsError = it.message ?: L.networkError }
            eventsLoading = false
        }
    }

    fun ensureCamp() {
        if (camp == null && !campLoading) reloadCamp()
    }

    fun reloadCamp() {
        // Same pattern as `reloadEvents`: the error is cleared, the result is stored, and the flag
        // is reset after either outcome.
        campLoading = true
        campError = null
        scope.launch {
            repository.getSummerCamp()
                .onSuccess { camp = it }
                .onFailure { campError = it.message ?: L.networkError }
            campLoading = false
        }
    }

    // --- Refresh ---------------------------------------------------------------------

    /**
     * Reloads the overview, the vending summary and everything else already
     * fetched. Resources that were never opened stay unloaded and load lazily
     * when their section appears.
     */
    fun refreshAll() {
        // `refreshing` stays true until the overview callback finishes, so repeated pulls during
        // that time do nothing.
        if (refreshing) return
        refreshing = true
        loadOverview {
            // Data of previously opened children is stale now: drop it so it
            // re-fetches. The focused child's data stays loaded and is re-fetched
            // in place.
            val keep = selectedChildId
            // The keys are copied with `toList` before anything is removed from the map. Example:
            // details cached for 3, 5 and 7 with 5 selected leaves only 5.
            details.keys.toList().filter { it != keep }.forEach { details.remove(it) }
            spending.keys.toList().filter { it != keep }.forEach { spending.remove(it) }
            rankings.keys.toList().filter { it != keep }.forEach { rankings.remove(it) }
            // All error entries are dropped, including the selected child's, so a refetched
            // section does not show an old failure.
            detailErrors.clear()
            spendingErrors.clear()
            rankingErrors.clear()
            if (keep != null) {
                // Only sections the selected child had already loaded are fetched again. Its
                // cached values stay shown until the new results arrive.
                if (keep in details) loadDetail(keep)
                if (keep in spending) loadSpending(keep)
                if (keep in rankings) loadRanking(keep)
            }
            // Marks the end of the refresh once the overview has settled. The child reloads
            // started above may still be running.
            refreshing = false
        }
        // Launched right away without waiting for the overview, so vending and the sections below
        // refresh at the same time as it.
        reloadVending()
        if (certificates != null) reloadCertificates()
        // A section counts as opened if it has data or an error. Sections that were never opened
        // stay unloaded.
        if (events != null || eventsError != null) reloadEvents()
        if (camp != null || campError != null) reloadCamp()
    }
}
