package com.velsara.app.feature.classes.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MenuBook
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.dp
import com.velsara.app.core.ui.components.DzFormSectionTitle
import com.velsara.app.core.ui.components.DzSelect
import com.velsara.app.feature.classes.data.ClassFormReferencesDto
import com.velsara.app.feature.classes.data.ClassesRepository
import com.velsara.app.feature.classes.data.IdName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Category, subcategory and subject selectors of the class edit form.
@Composable private fun ColumnScope.ClassSelectionFields(
    scope: CoroutineScope,
    repository: ClassesRepository,
    showErrors: MutableState<Boolean>,
    // References
    formReferences: MutableState<ClassFormReferencesDto>,

    // Hierarchy State
    selectedCategoryId: MutableState<Int?>,
    selectedSubcategoryId: MutableState<Int?>,
    selectedSubjectId: MutableState<Int?>,
    subcategories: MutableState<List<IdName>>,
    subjects: MutableState<List<IdName>>
) {
    DzFormSectionTitle(
        title = "Ders",
        icon = Icons.Default.MenuBook
    )

    Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
        // The selection is matched by id against the current options, so an id with no matching
        // option (for example, before its list has loaded) shows as empty.
        val selectedCategory = readFormReferences(formReferences).categories.firstOrNull { it.id == readCategoryId(selectedCategoryId) }
        // Category options come from the form references and need no load; every other level
        // depends on this choice.
        DzSelect(
            label = "Kategoriýa",
            options = readFormReferences(formReferences).categories,
            selected = selectedCategory,
            onSelect = { c ->
                // A new category clears the dependent selections and reloads the subcategories.
                writeCategoryId(selectedCategoryId,c.id)
                writeSubcategoryId(selectedSubcategoryId,null)
                writeSubjectId(selectedSubjectId,null)
                writeSubjects(subjects,emptyList())
                scope.launch { loadSubcategoriesFor(c, repository, subcategories) }
            },
            optionLabel = { it.name },
            required = true,
            error = errorMessage(showErrors, readCategoryId(selectedCategoryId) == null, "Kategoriýa saýlaň")
        )

        // Same id lookup as the category. The options are the subcategories loaded for the chosen
        // category.
        val selectedSubcategory = readSubcategories(subcategories).firstOrNull { it.id == readSubcategoryId(selectedSubcategoryId) }
        // Enabled only once a category is chosen. The required-field error depends only on whether
        // the subcategory id is null.
        DzSelect(
            label = "Bölümçe (Subcategory)",
            options = readSubcategories(subcategories),
            selected = selectedSubcategory,
            onSelect = { sc ->
                // A new subcategory clears the subject and reloads the subjects.
                writeSubcategoryId(selectedSubcategoryId,sc.id)
                writeSubjectId(selectedSubjectId,null)
                scope.launch { loadSubjectsFor(sc, repository, subjects) }
            },
            optionLabel = { it.name },
            required = true,
            enabled = readCategoryId(selectedCategoryId) != null,
            error = errorMessage(showErrors, readSubcategoryId(selectedSubcategoryId) == null, "Bölümçe saýlaň")
        )

        // The options are the subjects loaded for the chosen subcategory. They are emptied
        // whenever the category changes.
        val selectedSubject = readSubjects(subjects).firstOrNull { it.id == readSubjectId(selectedSubjectId) }
        // Enabled only once a subcategory is chosen. Picking a subject clears nothing because it
        // is the last level.
        DzSelect(
            label = "Ders (Subject)",
            options = readSubjects(subjects),
            selected = selectedSubject,
            onSelect = { writeSubjectId(selectedSubjectId,it.id) },
            optionLabel = { it.name },
            required = true,
            enabled = readSubcategoryId(selectedSubcategoryId) != null,
            error = errorMessage(showErrors, readSubjectId(selectedSubjectId) == null, "Ders saýlaň")
        )
    }
}
