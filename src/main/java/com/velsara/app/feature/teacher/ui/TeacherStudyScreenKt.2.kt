/*
 * Two private helpers pass a labelled review action for a homework task and student to the teacher
 * portal store, together with the caller's completion callback.
 */
package com.velsara.app.feature.teacher.ui

import com.velsara.app.feature.teacher.data.TeacherHomeworkStudentDto
import com.velsara.app.feature.teacher.data.TeacherHomeworkTaskDto

// Runs the first review action for one student's submission of a homework task.
private fun homeworkTaskCardAction1(
    store: TeacherPortalStore,
    label: String,
    onDone: () -> Unit,
    task: TeacherHomeworkTaskDto,
    student: TeacherHomeworkStudentDto,
) {
    // The label, the block and onDone go straight to the store's run, which decides when onDone is
    // called.
    store.run(label, {
    }, onDone)
}

// Runs the second review action for one student's submission of a homework task.
private fun homeworkTaskCardAction2(
    store: TeacherPortalStore,
    label: String,
    onDone: () -> Unit,
    task: TeacherHomeworkTaskDto,
    student: TeacherHomeworkStudentDto,
) {
    // This call is identical to the first action's, so the two actions differ only in the label
    // the caller supplies.
    store.run(label, {
    }, onDone)
}
