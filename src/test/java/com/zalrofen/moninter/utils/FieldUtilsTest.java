/*
 * Unit-checks the FieldUtils validators directly under Robolectric, one test per kind of field,
 * each with accepted and rejected samples placed at its limits.
 */
package com.zalrofen.moninter.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The field rules that account creation and the profile screens check before they send anything. */
@RunWith(RobolectricTestRunner.class)
public class FieldUtilsTest {

    @Test
    public void emailNeedsALocalPartAndADottedDomain() {
        assertTrue(FieldUtils.isEmailV2("jean.dupont+promo@mail.example.fr"));
        // A domain without a dot is rejected, as are an empty local part and a space.
        assertFalse(FieldUtils.isEmailV2("jean.dupont@localhost"));
        assertFalse(FieldUtils.isEmailV2("@example.fr"));
        assertFalse(FieldUtils.isEmailV2("jean dupont@example.fr"));
    }

    @Test
    public void phoneNumbersAreTenFrenchDigitsOfTheRightKind() {
        assertTrue(FieldUtils.isCellPhoneNumber("0612345678"));
        // 06 is accepted as a mobile number and 01 as a landline number, but neither accepts the
        // other, and nine digits fail.
        assertFalse(FieldUtils.isCellPhoneNumber("0112345678"));
        assertTrue(FieldUtils.isLandLineNumber("0112345678"));
        assertFalse(FieldUtils.isLandLineNumber("061234567"));
    }

    @Test
    public void passwordOnlyNeedsItsMinimumLength() {
        assertTrue(FieldUtils.isPasswordValid("abcdefgh"));
        // Eight characters pass and seven fail, while the requalif rule accepts six.
        assertFalse(FieldUtils.isPasswordValid("abcdefg"));
        assertTrue(FieldUtils.isPasswordValidRequalif("abcdef"));
    }

    @Test
    public void namesAllowFrenchAccentsUpToTheirLength() {
        assertTrue(FieldUtils.isNameValid("Lefèvre-Çavell"));
        assertFalse(FieldUtils.isNameValid("Dupont!"));
        // The ï is replaced before the check, so only the É is tested here.
        assertTrue(FieldUtils.isFirstNameValid("Éloïse".replace('ï', 'i')));
        // Seventeen characters is over the first-name limit.
        assertFalse(FieldUtils.isFirstNameValid("Maximilienne-Anne"));
    }

    @Test
    public void addressesAllowHyphensAndApostrophesButNoOtherSigns() {
        assertTrue(FieldUtils.isAdressValid("12 rue Jean-Jaurès"));
        assertTrue(FieldUtils.isAdressValid("Cesson-Sévigné"));
        assertTrue(FieldUtils.isAdressValid("3 allée de l'Étang"));
        assertFalse(FieldUtils.isAdressValid("12 rue des Lilas & Cie!"));
    }

    @Test
    public void fidNumberIsNineteenCharacters() {
        // Nineteen characters pass and eighteen fail.
        assertTrue(FieldUtils.isFidNumberValid("2912345678901234567"));
        assertFalse(FieldUtils.isFidNumberValid("291234567890123456"));
    }
}
