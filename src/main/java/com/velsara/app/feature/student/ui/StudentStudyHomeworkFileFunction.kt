/*
 * Wraps a StudentPortalStore as a one-argument function value, letting UI code pass the homework
 * attachment handler around directly.
 */
package com.velsara.app.feature.student.ui

import com.velsara.app.core.ui.portal.HomeworkAttachmentDto
import kotlin.jvm.internal.FunctionReferenceImpl

/** Bound reference to [StudentPortalStore.openHomeworkFile]. */
internal class StudentStudyHomeworkFileFunction(
    store: StudentPortalStore,
) : (HomeworkAttachmentDto) -> Unit,
    FunctionReferenceImpl(1, store, StudentPortalStore::class.java, "openHomeworkFile", "openHomeworkFile(Lcom/velsara/app/core/ui/portal/HomeworkAttachmentDto;)V", 0) {
    /**
     * Casts the bound receiver back to the store and forwards the attachment unchanged; it does
     * nothing else.
     */
    override fun invoke(attachment: HomeworkAttachmentDto) {
        (receiver as StudentPortalStore).openHomeworkFile(attachment)
    }
}
