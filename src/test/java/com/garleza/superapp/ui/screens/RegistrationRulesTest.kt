/*
 * Tests the pure rules behind the registration screens without rendering them. These are the
 * wizard's step checks and back handling, phone normalisation to E.164, the customer request
 * builder, and the document draft list. The helpers act on Compose state objects passed in, so
 * each test builds that state, calls the helper and reads the state back.
 */
package com.garleza.superapp.ui.screens

import android.net.Uri
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import com.garleza.superapp.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The rules the registration forms rest on: step checks, phone normalisation, document drafts. */
@RunWith(RobolectricTestRunner::class)
class RegistrationRulesTest {
    /**
     * The application context, used to resolve the error strings that validateStep writes.
     */
    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun wizardStepsCheckTheirOwnFieldsAndBackStepsOrLeaves() {
        val error = mutableStateOf<String?>(null)
        val name = mutableStateOf("Lubombo Traders")
        val contactPhone = mutableStateOf("2505")
        val adminName = mutableStateOf("Sibusiso")
        val adminEmail = mutableStateOf("s@lubombo.example")
        val adminPhone = mutableStateOf("25051234")
        fun check(step: Int) = validateStep(context, error, name, contactPhone, adminName, adminEmail, adminPhone, step)

        // "2505" is too short for a contact phone, so step 0 fails with the phone error.
        assertFalse(check(0))
        assertEquals(context.getString(R.string.register_error_invalid_eswatini_phone), error.value)
        contactPhone.value = "25051234"
        // A passing check also clears the earlier error.
        assertTrue(check(0))
        assertNull(error.value)
        // Documents are optional; a landline is no admin mobile.
        assertTrue(check(1))
        assertFalse(check(2))
        assertEquals(context.getString(R.string.register_error_invalid_eswatini_mobile), error.value)
        // Admin phone is still the landline here, yet the blank email wins: the required-fields
        // check runs before the mobile check.
        adminEmail.value = " "
        assertFalse(check(2))
        assertEquals(context.getString(R.string.register_error_required_org_admin), error.value)

        var left = false
        val step = mutableStateOf(2)
        // BackAction moves the step down and clears the error, and at step 0 it calls the leave
        // callback instead.
        val back = BackAction({ left = true }, error, step)
        back()
        assertEquals(1, step.value)
        assertNull(error.value)
        // The first back goes 1 to 0 and the second leaves; the step stays at 0.
        back(); back()
        assertEquals(0, step.value)
        assertTrue(left)
    }

    @Test
    fun phoneHandlersStoreMobileNumbersInE164AndKeepOtherInputRaw() {
        val phone = mutableStateOf("")
        val customer = CustomerPhoneNumberHandler(phone)
        // An 8-digit number starting with 7 gets +268, an 11-digit one starting with 268 gets "+",
        // and short or landline input stays as typed.
        listOf("7612" to "7612", "76123456" to "+26876123456", "26876123456" to "+26876123456", "25051234" to "25051234")
            .forEach { (typed, stored) -> customer(typed); assertEquals(stored, phone.value) }
        // An already E.164 admin number is stored unchanged.
        AdminPhoneChangeHandler(phone)("+26879000111")
        assertEquals("+26879000111", phone.value)

        val form = CustomerRegistrationForm("Lindiwe Dube", "Lindiwe", "", "25051234", "l@example.org", " ", "", "", "", "")
        // A landline phone number returns no request and the mobile error resource.
        assertEquals(R.string.register_error_invalid_eswatini_mobile, customerRegistrationRequest(form).second)
        val request = customerRegistrationRequest(form.copy(phoneNumber = "76555123")).first!!
        // The request carries the phone in E.164 and null, not blank text, for lastName and
        // nationalId.
        assertEquals("+26876555123", request.phoneNumber)
        assertNull(request.lastName)
        assertNull(request.nationalId)
    }

    @Test
    fun documentDraftsAppendRemoveAndUpdateByIndex() {
        val docs = mutableStateListOf<DocumentDraft>()
        CompanyRegistrationDocumentAction(docs)()
        // DocumentAddAction appends a NATIONAL_ID draft each time.
        DocumentAddAction(docs)()
        DocumentAddAction(docs)()
        assertEquals(listOf("COMPANY_REGISTRATION", "NATIONAL_ID", "NATIONAL_ID"), docs.map { it.documentType })

        val file = Uri.parse("content://docs/tax.pdf")
        DocumentUpdateHandler(docs, 2)(docs[2].copy(documentType = "TAX_CERTIFICATE", fileUri = file, fileName = "tax.pdf"))
        // Removing index 1 shifts the updated tax draft from index 2 to index 1, where the next
        // lines find it.
        DocumentRemoveAction(docs, 1)()
        assertEquals(listOf("COMPANY_REGISTRATION", "TAX_CERTIFICATE"), docs.map { it.documentType })
        assertEquals("tax.pdf", docs[1].fileName)
    }
}
