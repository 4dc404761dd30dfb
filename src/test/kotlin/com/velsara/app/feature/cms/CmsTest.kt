/*
 * Drives the CMS screens end to end under Robolectric. Each test logs in through the UI, opens the
 * hub and a section with open, and acts through row menus, dialogs and replies to the file picker.
 * It then checks both what the screen shows and the server's cms data. The until helper reads that
 * data under the lock on cms and waits for it, so checks follow the app's requests instead of
 * racing them. rowMenu, type and pick each wait for their target to appear before acting, and
 * lastDialled and the share checks consume activity starts that Robolectric recorded.
 */
package com.velsara.app.feature.cms

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.core.content.FileProvider
import androidx.test.core.app.ApplicationProvider
import com.velsara.app.core.i18n.L
import com.velsara.app.core.util.DzDates
import com.velsara.app.feature.cms.data.CmsRepository
import com.velsara.nativeapp.StandInRule
import com.velsara.nativeapp.appRule
import com.velsara.nativeapp.appRules
import com.velsara.nativeapp.click
import com.velsara.nativeapp.logIn
import com.velsara.nativeapp.waitForText
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.File
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.util.zip.ZipInputStream

/** CM1–CM20 from MainActivity against the stand-in, logged in as the seed's admin, on a tall phone that shows each seeded list whole. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h1400dp")
class CmsTest {
    private val standIn = StandInRule()
    private val compose = appRule()

    @get:Rule
    val rules = appRules(standIn, compose)

    private val app get() = ApplicationProvider.getApplicationContext<Application>()
    /**
     * Read on every access, so it always refers to the current test's server data; tests take the
     * lock on this object whenever they read it.
     */
    private val cms get() = standIn.server.data.cms

    /** Logs in as the admin and opens the CMS hub, then [section] when given. */
    private fun open(section: String? = null) {
        compose.logIn("admin@school.test", "Admin123!")
        compose.click(L.more)
        compose.click(L.cmsMenu)
        // Waiting for the banners row confirms the hub has loaded before any scrolling or
        // clicking.
        compose.waitForText(L.banners)
        // Sections further down the hub can lie outside the list's visible part, so the row is
        // scrolled in before it is clicked.
        section?.let { scrollTo(it); compose.click(it) }
    }

    /** Brings the hub's row showing [text] into the list. */
    private fun scrollTo(text: String) = compose.onNode(hasScrollToNodeAction()).performScrollToNode(hasText(text))

    /** Opens the three-dot menu of the [row]-th row and picks [action]. */
    private fun rowMenu(row: Int, action: String) {
        // Waits until there are more than row menu buttons, so index row exists. The index counts
        // every node described as Menýu, including one in the top bar if the screen has it, as
        // cm18 relies on.
        compose.waitUntil(10_000) { compose.onAllNodes(hasContentDescription("Menýu")).fetchSemanticsNodes().size > row }
        compose.onAllNodes(hasContentDescription("Menýu"))[row].performClick()
        compose.click(action)
    }

    private fun type(label: String, text: String) {
        // Matches the editable field whose text contains label anywhere. onNode below fails unless
        // exactly one field matches, so label must single out one field.
        compose.waitUntil(10_000) { compose.onAllNodes(hasSetTextAction() and hasText(label, substring = true)).fetchSemanticsNodes().isNotEmpty() }
        // Replaces the field's whole content rather than appending, so seeded text never mixes
        // with the new value.
        compose.onNode(hasSetTextAction() and hasText(label, substring = true)).performTextReplacement(text)
    }

    /**
     * Runs each check while holding the cms lock, the same lock the tests take for their one-off
     * reads, for up to 30 seconds.
     */
    private fun until(what: () -> Boolean) = compose.waitUntil(30_000) { synchronized(cms) { what() } }

    /**
     * Waits until no node contains text even as part of its text, such as a dismissed message or a
     * deleted row.
     */
    private fun gone(text: String) = compose.waitUntil(15_000) { compose.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isEmpty() }

    /** Answers the file picker the app opened with a file [name] holding [bytes]. */
    private fun pick(name: String, bytes: ByteArray) {
        val activity = shadowOf(compose.activity)
        // The app starts the picker for a result, so the test first waits for that pending start
        // before replying to it.
        compose.waitUntil(10_000) { activity.peekNextStartedActivityForResult() != null }
        val request = activity.nextStartedActivityForResult.intent
        val file = File(app.cacheDir, name).apply { writeBytes(bytes) }
        // getUriForFile throws if the .filekit provider's configured paths do not cover the cache
        // directory.
        val uri = FileProvider.getUriForFile(app, "${app.packageName}.filekit", file)
        // The supplier gives each openInputStream call on this uri a fresh stream over the file.
        shadowOf(app.contentResolver).registerInputStreamSupplier(uri) { file.inputStream() }
        // Replies as a picker would: RESULT_OK, with the uri as the intent's data.
        activity.receiveResult(request, Activity.RESULT_OK, Intent().setData(uri))
    }

    /**
     * Consumes the next activity the app started, requires it to be a VIEW intent and returns its
     * uri string, e.g. tel:+99365400001.
     */
    private fun lastDialled(): String = shadowOf(app).nextStartedActivity.let { assertEquals(Intent.ACTION_VIEW, it.action); it.dataString!! }

    /**
     * A short byte array that is compared byte for byte after upload, showing the stored file
     * equals the picked one.
     */
    private val png = byteArrayOf(0x89.toByte(), 'P'.code.toByte(), 'N'.code.toByte(), 'G'.code.toByte(), 7, 7)

    @Test
    fun cm1HubShowsWhatWaitsInEachSection() {
        open()
        compose.waitForText(L.banners)
        // The comments row is checked without scrolling, and it must hold both the section name
        // and the count 1.
        compose.waitUntil(10_000) { compose.onAllNodes(hasText(L.comments) and hasText("1")).fetchSemanticsNodes().isNotEmpty() }
        // Each pair is a section and the count its hub row should show; every row is scrolled in
        // before it is checked.
        for ((section, count) in listOf(L.feedback to "2", L.eventRegistrations to "2", L.summerCamp to "1")) {
            scrollTo(section)
            compose.onNode(hasText(section) and hasText(count)).assertExists()
        }
    }

    @Test
    fun cm2BannersListAndDelete() {
        open(L.banners)
        compose.waitForText("Tomusky lager")
        compose.waitForText("Gizlenen")
        // Row 0 is image 1, whose title the final gone check expects to disappear.
        rowMenu(0, L.delete)
        compose.click(L.ok)
        // The server removal is awaited first, then gone confirms that the screen dropped the row
        // too.
        until { cms.images.none { it.id == 1 } }
        gone("Täze okuw ýyly")
    }

    @Test
    fun cm3UploadImages() {
        open(L.banners)
        compose.waitForText("Täze okuw ýyly")
        compose.onNode(hasContentDescription("Surat ýükle")).performClick()
        pick("fair.png", png)
        compose.waitForText("1 / 1 surat ýüklendi")
        // Only the new upload is a banner with an id above 3, so single also fails if the upload
        // was stored twice.
        val added = synchronized(cms) { cms.images.single { it.kind == "banner" && it.id > 3 } }
        assertEquals(3, added.sortOrder)
        // files is keyed by the stored url, so the bytes served back must equal what was picked.
        assertArrayEquals(png, cms.files[added.imageUrl]!!.bytes)
    }

    @Test
    fun cm4EditAnImage() {
        open(L.banners)
        // Row 1 is image 2, the one the check below reads.
        rowMenu(1, L.edit)
        type("Ady (TK)", "Lager 2027")
        // Flips the form's only toggle. The check expects isVisible to be true afterwards, so this
        // image starts out hidden.
        compose.onNode(isToggleable()).performClick()
        compose.click(L.save)
        until { cms.images.single { it.id == 2 }.let { it.titleTk == "Lager 2027" && it.isVisible } }
        compose.waitForText("Lager 2027")
    }

    @Test
    fun cm5ModerateComments() {
        open(L.comments)
        compose.waitForText("Haýsy synplar gatnaşdy?")
        // The default filter leaves out approved comments, so this one is absent at first.
        assertTrue(compose.onAllNodes(hasText("Gutlaýarys!")).fetchSemanticsNodes().isEmpty())
        // Row 0 is comment 21.
        rowMenu(0, "Tassykla")
        until { cms.comments.single { it.id == 21 }.isApproved }
        // The filter showing all three comments brings the approved ones back.
        compose.click("Ählisi (3)")
        compose.waitForText("Gutlaýarys!")
        rowMenu(0, "Tassyklamany ýatyr")
        // After un-approving row 0, exactly one comment is pending, and the pending filter's label
        // then shows that count.
        until { cms.comments.count { !it.isApproved } == 1 }
        compose.waitForText("Garaşylýar (1)")
        // Row 2 is the last of the three, so deleting it leaves two comments.
        rowMenu(2, L.delete)
        compose.click(L.ok)
        until { cms.comments.size == 2 }
    }

    @Test
    fun cm6ReadFeedback() {
        open(L.feedback)
        compose.waitForText("Leýli Orazowa")
        // Read messages are not listed by default, so this one is absent.
        assertTrue(compose.onAllNodes(hasText("Aman Berdiýew")).fetchSemanticsNodes().isEmpty())
        compose.click("Ogulgerek Nurýewa")
        compose.click("Jaň et")
        // The number keeps its spaces, brackets and dashes inside the tel uri.
        assertEquals("tel:+993 (65) 11-22-33", lastDialled())
        // Marking the message read removes it from the list, as the gone check below confirms.
        compose.click("Okaldy diýip belle")
        until { cms.feedback.single { it.id == 30 }.isRead }
        gone("Ogulgerek Nurýewa")
        // Once message 30 is off the list, row 0 is message 32.
        rowMenu(0, L.delete)
        compose.click(L.ok)
        until { cms.feedback.none { it.id == 32 } }
    }

    @Test
    fun cm7BlogListAndDelete() {
        open(L.blog)
        compose.waitForText("Gyşky kanikul tertibi")
        // The count of pending posts shows next to the list's heading.
        compose.waitForText("(1 garaşýar)")
        rowMenu(0, L.delete)
        compose.click(L.ok)
        // Deleting row 0 leaves only post 10.
        until { cms.posts.map { it.id } == listOf(10) }
        gone("Gyşky kanikul tertibi")
    }

    @Test
    fun cm8WriteAPostWithACover() {
        open(L.blog)
        compose.waitForText("Olimpiada ýeňijileri")
        compose.onNode(hasContentDescription(L.add)).performClick()
        type("Sözbaşy (TK)", "Täze kitaphana")
        compose.click("Esasy suraty saýla")
        pick("cover.png", png)
        // The picked file's name shows on the form before saving.
        compose.waitForText("cover.png")
        compose.click(L.save)
        compose.waitForText("Ýatda saklandy")
        val post = synchronized(cms) { cms.posts.single { it.titleTk == "Täze kitaphana" } }
        assertArrayEquals(png, cms.files[post.imageUrl]!!.bytes)
    }

    @Test
    fun cm9InsertAnImageIntoTheBody() {
        open(L.blog)
        compose.click("Olimpiada ýeňijileri")
        // The post's Russian body has loaded before the image is inserted.
        compose.waitForText("Наши ученики")
        compose.click("Surat goş (RU)")
        pick("chart.png", png)
        compose.waitForText("Surat mazmunyň soňuna goşuldy")
        // The message covers the save button until it goes.
        gone("Surat mazmunyň soňuna goşuldy")
        compose.click(L.save)
        compose.waitForText("Ýatda saklandy")
        // The image is appended to the Russian body as an img tag whose src points under
        // /uploads/cms/blog/.
        until { cms.posts.single { it.id == 10 }.contentRu!!.contains("<img src=\"/uploads/cms/blog/") }
        // Cuts the src value out of the first img tag and uses it to look up the stored bytes.
        val url = cms.posts.single { it.id == 10 }.contentRu!!.substringAfter("<img src=\"").substringBefore('"')
        assertArrayEquals(png, cms.files[url]!!.bytes)
    }

    @Test
    fun cm10HandleRegistrations() {
        open(L.eventRegistrations)
        compose.waitForText("Gülşat Amanowa")
        // The unread count comes from the seed, so the label is right however many event
        // registrations are unread.
        compose.waitForText("Okalmadyk (${cms.registrations.count { it.type == "Event" && !it.isRead }})")
        // A summer-camp registrant must not appear in the event registrations list.
        assertTrue(compose.onAllNodes(hasText("Serdar Ataýew", substring = true)).fetchSemanticsNodes().isEmpty())
        // The chip's emoji is dropped from the dialled uri, leaving only tel: and the number.
        compose.click("📞 +99365300002")
        assertEquals("tel:+99365300002", lastDialled())
        // Unread rows start with a bullet, so the bulleted name disappearing shows the row was
        // marked read.
        rowMenu(0, "Okaldy diýip belle")
        until { cms.registrations.single { it.id == 41 }.isRead }
        gone("● Merdan Hallyýew")
        // Row 2 is registration 42.
        rowMenu(2, L.delete)
        compose.click(L.ok)
        until { cms.registrations.none { it.id == 42 } }
    }

    @Test
    fun cm11ChangeARegistrationStatus() {
        open(L.summerCamp)
        compose.click("● Serdar Ataýew")
        compose.waitForText("Status")
        // The status field opens a picker whose options are RegistrationStatus labels, e.g.
        // Confirmed shown as Tassyklandy (Confirmed).
        compose.onNode(hasText("Status")).performClick()
        compose.click("Tassyklandy (Confirmed)")
        type("Bellik", "Tölegi edildi")
        compose.click(L.save)
        compose.waitForText("Status üýtgedildi")
        // The server stores the raw value Confirmed, not the label the picker showed.
        until { cms.registrations.single { it.id == 43 }.let { it.status == "Confirmed" && it.note == "Tölegi edildi" } }
    }

    @Test
    fun cm12SiteEventsListAndDelete() {
        open(L.siteEvents)
        compose.waitForText("Ylym festiwaly")
        // The expected date is formatted from the seeded eventDate with DzDates.toDmy, then
        // followed by the time and the place.
        compose.waitForText("${DzDates.toDmy(cms.events.single { it.id == 50 }.eventDate)} 10:00 · Mejlis zaly")
        rowMenu(0, L.delete)
        compose.click(L.ok)
        // Row 0 is event 51.
        until { cms.events.none { it.id == 51 } }
        gone("Küşt ýaryşy")
    }

    @Test
    fun cm13EditASiteEventWithAPoster() {
        // The date is captured before editing, so the check after saving shows the edit left it
        // unchanged.
        val date = cms.events.single { it.id == 50 }.eventDate
        open(L.siteEvents)
        compose.click("Ylym festiwaly")
        compose.waitForText("Mejlis zaly")
        type("Ady (TK)", "Ylym we tehnika festiwaly")
        compose.click("Afişa saýla")
        pick("poster.png", png)
        compose.waitForText("poster.png")
        compose.click(L.save)
        until { cms.events.single { it.id == 50 }.let { it.titleTk == "Ylym we tehnika festiwaly" && it.eventDate == date && it.imageUrl != null } }
        assertArrayEquals(png, cms.files[cms.events.single { it.id == 50 }.imageUrl]!!.bytes)
        // A new event, dated in the picker's text mode: the form closes at once and the list shows it once saved.
        compose.onNode(hasContentDescription(L.add)).performClick()
        type("Ady (TK)", "Robot ýaryşy")
        compose.click("Senesi")
        // Switches the date picker to typing and uses the first such button.
        compose.onAllNodes(hasContentDescription("Switch to text input mode"))[0].performClick()
        // The text field takes digits in MMddyyyy order without separators, here for the date ten
        // days from today.
        compose.onNode(hasSetTextAction() and hasText("Date", substring = true)).performTextInput(LocalDate.now().plusDays(10).format(DateTimeFormatter.ofPattern("MMddyyyy")))
        compose.click(L.ok)
        compose.click(L.save)
        compose.waitForText("Robot ýaryşy")
        // When only a date is picked, the event is stored as that ISO date followed by T10:00.
        until { cms.events.any { it.titleTk == "Robot ýaryşy" && it.eventDate == "${LocalDate.now().plusDays(10)}T10:00" } }
    }

    @Test
    fun cm14PlacementTestResults() {
        open(L.testResults)
        // A result shows as its level followed by the score out of the total.
        compose.waitForText("B1 (18/25)")
        compose.click("📞 +99365400001")
        assertEquals("tel:+99365400001", lastDialled())
        rowMenu(1, L.delete)
        // This confirmation's button is labelled delete, not OK.
        compose.click(L.delete)
        // Deleting row 1 leaves only result 61.
        until { cms.testResults.map { it.id } == listOf(61) }
    }

    @Test
    fun cm15VideosBySubjectAndDelete() {
        open(L.videos)
        compose.waitForText("Present Simple")
        // A subject's chip shows its video count; selecting it hides videos of other subjects.
        compose.click("Matematika (1)")
        gone("Present Simple")
        compose.waitForText("Droblar")
        rowMenu(0, L.delete)
        compose.click(L.ok)
        // Only video 81 remains.
        until { cms.videos.map { it.id } == listOf(81) }
    }

    @Test
    fun cm16UploadAVideoInChunks() {
        open(L.videos)
        compose.waitForText("Droblar")
        compose.onNode(hasContentDescription(L.add)).performClick()
        type("Ady (TK)", "Geometriýa")
        compose.click("Wideo saýla")
        // Six MiB of a repeating pattern, so a chunk that is lost, repeated or put in the wrong
        // place changes the bytes compared below.
        val video = ByteArray(6 * 1024 * 1024) { (it % 251).toByte() }
        pick("geo.mp4", video)
        compose.waitForText("geo.mp4")
        compose.click(L.save)
        // The save button spins until both chunks and the details are sent; the server is watched meanwhile.
        until { cms.videos.any { it.titleTk == "Geometriýa" } }
        compose.waitForText("Wideo ýatda saklandy")
        val saved = synchronized(cms) { cms.videos.single { it.titleTk == "Geometriýa" } }
        // sizeBytes counts the whole file, 6,291,456 bytes.
        assertEquals(video.size.toLong(), saved.sizeBytes)
        assertArrayEquals(video, cms.files[saved.videoUrl]!!.bytes)
        // No upload session is left on the server once the video has been saved.
        assertTrue(cms.uploads.isEmpty())
    }

    @Test
    fun cm17ManageVideoSubjects() {
        open(L.videos)
        compose.onNode(hasContentDescription("Wideo temalary")).performClick()
        type("Täze tema (TK)", "Fizika")
        compose.click(L.add)
        // The new subject is placed at sortOrder 3.
        until { cms.videoSubjects.any { it.titleTk == "Fizika" && it.sortOrder == 3 } }
        compose.waitForText("Fizika (0)")
        // The first delete button belongs to subject 70, the subject the check below expects to be
        // gone.
        compose.onAllNodes(hasContentDescription(L.delete))[0].performClick()
        // Deleting a subject keeps its videos but clears their subjectId.
        until { cms.videoSubjects.none { it.id == 70 } && cms.videos.single { it.id == 80 }.subjectId == null }
    }

    @Test
    fun cm18EditSiteTranslations() {
        open(L.localization)
        compose.waitForText("Blog.ReadMore")
        // With the toggle on, Blog.ReadMore leaves the list while Home.Contact stays. Once its RU
        // value is saved, Home.Contact leaves as well.
        compose.onNode(isToggleable()).performClick()
        gone("Blog.ReadMore")
        compose.click("Home.Contact")
        type("RU", "Связаться")
        compose.click(L.save)
        until { cms.translations.single { it.id == 91 }.valueRu == "Связаться" }
        gone("Home.Contact")
        // Turning the toggle off lists Blog.ReadMore again.
        compose.onNode(isToggleable()).performClick()
        compose.waitForText("Blog.ReadMore")
        // The top bar's menu (the export) is the first.
        rowMenu(1, L.delete)
        compose.click(L.ok)
        until { cms.translations.none { it.key == "Blog.ReadMore" } }
    }

    @Test
    fun cm19SyncTranslationsToResx() {
        open(L.localization)
        compose.waitForText("Home.Title")
        compose.onNode(hasContentDescription("Resx sinhronlaşdyr")).performClick()
        // The sync reports how many rows it wrote to the .resx files, three here.
        compose.waitForText("3 setir .resx faýllaryna ýazyldy")
        // Each value is written as a data element with xml:space set to preserve.
        assertTrue(cms.resx["ru"]!!.contains("<data name=\"Home.Title\" xml:space=\"preserve\"><value>Главная</value></data>"))
    }

    @Test
    fun cm20ExportTranslations() {
        open(L.localization)
        compose.waitForText("Home.Title")
        // Index 0 is the top bar's menu, which holds the export formats.
        compose.onAllNodes(hasContentDescription("Menýu"))[0].performClick()
        compose.click("JSON (RU)")
        compose.waitUntil(15_000) { shadowOf(app).peekNextStartedActivity() != null }
        // The app starts a chooser: its EXTRA_INTENT holds the send intent, and that intent's
        // EXTRA_STREAM holds the shared file's uri.
        val send = shadowOf(app).nextStartedActivity.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        val shared = send.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)!!
        assertEquals("localization-ru.json", shared.lastPathSegment)
        // Read whole and left open: closing a provider's stream needs java.io opened to Robolectric.
        assertTrue(app.contentResolver.openInputStream(shared)!!.readBytes().decodeToString().contains("\"Home.Title\":\"Главная\""))
        // Takes the repository from Koin so that both export formats can be checked without the
        // UI.
        val repository = GlobalContext.get().get<CmsRepository>()
        val zip = runBlocking { repository.exportLocalization("zip") }.getOrThrow()
        assertEquals("SharedResources.zip", zip.fileName)
        val names = ZipInputStream(zip.bytes.inputStream()).use { z -> generateSequence { z.nextEntry?.name }.toList() }
        // The zip holds the tk resx followed by the ru resx, in that order.
        assertEquals(listOf("SharedResources.tk.resx", "SharedResources.ru.resx"), names)
        val json = runBlocking { repository.exportLocalization("json-ru") }.getOrThrow()
        assertEquals("localization-ru.json", json.fileName)
        assertTrue(json.bytes.decodeToString().contains("\"Home.Title\":\"Главная\""))
    }

    @Test
    fun theBadgesFollowWhatIsHandled() {
        open(L.feedback)
        compose.click("Leýli Orazowa")
        compose.click("Okaldy diýip belle")
        until { cms.feedback.single { it.id == 32 }.isRead }
        compose.onNode(hasContentDescription(L.back)).performClick()
        // Back on the hub, the feedback count has dropped from 2 to 1.
        compose.waitUntil(10_000) { compose.onAllNodes(hasText(L.feedback) and hasText("1")).fetchSemanticsNodes().isNotEmpty() }
    }

    @Test
    fun aRefusedUploadIsReportedByFileName() {
        open(L.banners)
        compose.waitForText("Täze okuw ýyly")
        compose.onNode(hasContentDescription("Surat ýükle")).performClick()
        pick("notes.txt", "hello".encodeToByteArray())
        // The error shows the file name, then the server's message.
        compose.waitForText("notes.txt: notes.txt is not an image")
        // The summary counts the uploaded files out of those picked.
        compose.waitForText("0 / 1 surat ýüklendi")
        // Only the two existing banners remain, so the refused file was not stored.
        assertEquals(2, synchronized(cms) { cms.images.count { it.kind == "banner" } })
    }

    @Test
    fun aTranslationKeyTakenByAnotherIsRefused() {
        open(L.localization)
        compose.waitForText("Home.Title")
        compose.onNode(hasContentDescription(L.add)).performClick()
        type("Açar", "Home.Title")
        type("TK", "Başga")
        compose.click(L.save)
        compose.waitForText("The key Home.Title already exists")
        // The existing key keeps its original TK value.
        assertEquals("Baş sahypa", synchronized(cms) { cms.translations.single { it.key == "Home.Title" }.valueTk })
    }
}
