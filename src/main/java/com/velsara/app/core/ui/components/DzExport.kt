package com.velsara.app.core.ui.components

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.TableView
import com.velsara.app.core.files.DownloadedFile
import com.velsara.app.core.files.DzFiles
import com.velsara.app.core.files.DzPrint
import com.velsara.app.core.files.DzXlsx
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// ── Excel dışa aktarma (paylaşım menüsüyle) ─────────────────────────────────
// İki aşamalı: yerel listeden xlsx üretir ([dzExcelFile]), sonra [DzFiles.share] ile
// dosyayı paylaşım sayfasından bırakır.

/**
 * Yerel listeden .xlsx dosyası üretir (paylaşıma hazır; henüz açılmaz/paylaşılmaz). Sütunlar
 * [columns] DSL'i ile tanımlanır:
 * ```
 * dzExcelFile("borclar.xlsx", "Borçlar", rows) {
 *     col("Firma") { it.fullName }
 *     col("Toplam") { it.total }; col("Durum") { it.status }
 * }
 * ```
 */
fun <T> dzExcelFile(
    fileName: String,
    sheetName: String,
    rows: List<T>,
    columns: DzColumns<T>.() -> Unit,
): DownloadedFile {
    // A fresh DzColumns is built for each call, so the columns block runs again on every export.
    val cols = DzColumns<T>().apply(columns)
    // Each row becomes its cell values in header order. With two columns, a row gives a two-item
    // list matching the two headers.
    val bytes = DzXlsx.build(
        sheetName,
        cols.headers,
        rows.map { row -> cols.values.map { it(row) } },
    )
    return DownloadedFile(
        bytes,
        DzPrint.safeFileName(fileName, "xlsx"),
        "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet",
    )
}

/**
 * [dzExcelFile] ile üretilen dosyayı paylaşım sayfasından bırakır. Liste boşsa yalnızca
 * bir mesaj gösterir; hatalar [DzMessenger] ile bildirilir.
 */
fun <T> CoroutineScope.shareExcel(
    fileName: String,
    sheetName: String,
    rows: List<T>,
    columns: DzColumns<T>.() -> Unit,
) {
    // The empty check runs before launch, so no file is built or shared when there are no rows.
    if (rows.isEmpty()) {
        DzMessenger.show("Eksport etmek üçin maglumat ýok")
        return
    }
    // The file is built inside the coroutine, so building errors are also caught here. Only
    // cancellation escapes; every other exception becomes a message.
    launch {
        try {
            DzFiles.share(dzExcelFile(fileName, sheetName, rows, columns))
        } catch (e: CancellationException) {
            // İptal bir hata değil; DzMessenger'a yönlendirilmeden yeniden fırlatılır.
            throw e
        } catch (e: Exception) {
            DzMessenger.error(e)
        }
    }
}

/** Dosyayı [DzFiles.open] ile açar; hatalar [DzMessenger] ile bildirilir. */
fun CoroutineScope.openPrintPage(file: DownloadedFile) {
    launch {
        try {
            DzFiles.open(file)
        } catch (e: CancellationException) {
            // Bkz. shareExcel'deki aynı açıklama: iptal bir hata değil, DzMessenger'a beslenmemeli.
            throw e
        } catch (e: Exception) {
            DzMessenger.error(e)
        }
    }
}

/**
 * "Excel (.xlsx)" eylemi üretir; eyleme basıldığında [rows] [shareExcel] ile paylaşılır.
 */
fun <T> dzExcelAction(
    scope: CoroutineScope,
    fileName: String,
    sheetName: String,
    rows: List<T>,
    label: String = "Excel (.xlsx)",
    columns: DzColumns<T>.() -> Unit,
): DzAction = DzAction(
    label = label,
    icon = Icons.Default.TableView,
    onClick = {
        scope.shareExcel(fileName, sheetName, rows, columns)
    },
)
