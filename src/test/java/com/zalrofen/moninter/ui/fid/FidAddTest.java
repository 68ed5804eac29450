/*
 * Tests adding an existing loyalty card to an account. Every test starts on the add-card screen,
 * reached through the flagged-card dialog of CardSteps. The typed path checks the backend account
 * fields, the recorded terms acceptance and the local current user. The scan path declares a
 * camera and feeds NV21 preview frames drawn with the card's barcode, then passes the scanner's
 * result back by hand. The failure path shows the no-camera dialog and rejects a short number, an
 * empty last name and a holder the card server does not match. It leaves the account without a
 * card.
 */
package com.zalrofen.moninter.ui.fid;

import static com.zalrofen.moninter.ui.fid.CardSteps.JEAN;
import static com.zalrofen.moninter.ui.fid.CardSteps.JEAN_CARD;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.support.v4.app.DialogFragment;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.zalrofen.moninter.DataManager;
import com.zalrofen.moninter.R;
import com.zalrofen.moninter.testing.AppDriver;
import com.zalrofen.moninter.testing.AppTest;
import com.zalrofen.moninter.ui.connection.fid.scan.ZBarScannerActivity;
import com.zalrofen.moninter.ui.components.ClickableEditText;
import com.zalrofen.moninter.ui.dialog.ConnectionAlertDialog;
import com.zalrofen.moninter.ui.home.HomeActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

import backend.Backend;
import backend.State;

/** Add an existing card to my account, typed or scanned. */
public class FidAddTest extends AppTest {

    @Test
    public void theCheckedCardIsStoredOnTheAccount() throws Exception {
        Activity add = CardSteps.addCardScreenAfterFlaggedCard();
        // The number is typed before the terms, and the create button is tapped after both.
        CardSteps.typeInto(add, R.id.create_add_fid_card_number, JEAN_CARD);
        CardSteps.acceptTerms(add, R.id.create_register_fid_cgu);

        AppDriver.click(add, R.id.user_create_button);

        // Success leaves the add screen for HomeActivity, with no card error shown again.
        Activity home = AppDriver.next(add, 30000);
        assertEquals(HomeActivity.class, home.getClass());
        assertFalse(CardSteps.dialogShowing(home, DialogFragment.class, "Erreur lié à votre carte"));
        // The card check was answered 200.
        assertTrue(Backend.requests().contains("POST gateway.example/ReferentielMetaService/card/v1/cardquest -> 200"));
        State.Account account = Backend.state().accountByEmail(JEAN);
        assertEquals(JEAN_CARD, account.get("numfid"));
        // The store number comes from the backend's card record and is saved on both sides.
        assertEquals("1001", account.get("pdvFid"));
        // Exactly one terms acceptance is recorded on the account.
        assertEquals(1, account.cgus.size());
        assertEquals(JEAN_CARD, DataManager.getInstance().getCurrentUser().getNumfid());
        assertEquals("1001", DataManager.getInstance().getCurrentUser().getPdvFid());
    }

    @Test
    public void scanningTheCardFillsItsNumber() throws Exception {
        Activity add = CardSteps.addCardScreenAfterFlaggedCard();
        // Declares the camera feature and registers a back camera at index 0, so the scanner can
        // open a camera.
        shadowOf(add.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);

        AppDriver.click(add, R.id.create_add_fid_scan);
        Activity scanner = AppDriver.next(add, 5000);
        assertEquals(ZBarScannerActivity.class, scanner.getClass());
        // the preview surface comes up, then the camera delivers frames of the card
        SurfaceView surface = (SurfaceView) ((ViewGroup) AppDriver.view(scanner, R.id.camera_preview)).getChildAt(0);
        ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) shadowOf(surface)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            // The surface callbacks are invoked by hand so the scanner starts its preview.
            callback.surfaceCreated(holder);
        }
        // the camera the scanner opened
        Camera camera = ReflectionHelpers.getField(scanner, "mCamera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The frame is sized to the preview the scanner configured.
        byte[] frame = frameShowing(JEAN_CARD, size.width, size.height);
        shadowOf(camera).invokePreviewCallback(frame);
        // Two frames are delivered before the scanner is expected to be finishing.
        shadowOf(camera).invokePreviewCallback(frame);

        assertTrue(scanner.isFinishing());
        // The scanner's result is handed to the add screen by hand, which then fills the number
        // field.
        shadowOf(add).receiveResult(scanner.getIntent(), shadowOf(scanner).getResultCode(),
                shadowOf(scanner).getResultIntent());
        assertEquals(JEAN_CARD, AppDriver.<ClickableEditText>view(add, R.id.create_add_fid_card_number).getText().toString());
    }

    @Test
    public void withoutCameraOrWithAWrongNumberOrHolderNothingIsAdded() throws Exception {
        Activity add = CardSteps.addCardScreenAfterFlaggedCard();
        // No camera feature is declared in this test, so tapping scan shows the no-camera dialog.
        AppDriver.click(add, R.id.create_add_fid_scan);
        assertTrue(CardSteps.dialogShowing(add, ConnectionAlertDialog.class,
                "Aucun appareil photo n'est disponible pour scanner votre carte."));
        CardSteps.acceptTerms(add, R.id.create_register_fid_cgu);

        // Eleven digits against the nineteen of a full card number are rejected before any request
        // is made.
        CardSteps.typeInto(add, R.id.create_add_fid_card_number, "92500010000");
        AppDriver.click(add, R.id.user_create_button);
        assertTrue(CardSteps.dialogShowing(add, ConnectionAlertDialog.class,
                "Votre numéro de carte de fidélité n'est pas valide."));

        CardSteps.typeInto(add, R.id.create_add_fid_card_number, JEAN_CARD);
        // A valid number with an empty last name fails on the name check.
        CardSteps.typeInto(add, R.id.create_register_fid_lastname, "");
        AppDriver.click(add, R.id.user_create_button);
        assertTrue(CardSteps.dialogShowing(add, ConnectionAlertDialog.class, "Veuillez renseigner votre nom."));

        // the card server knows the card under another holder
        CardSteps.typeInto(add, R.id.create_register_fid_lastname, "Durand");
        AppDriver.click(add, R.id.user_create_button);
        AppDriver.waitUntil("the server's answer", 20000, () -> CardSteps.dialogShowing(add,
                ConnectionAlertDialog.class, "Seul le titulaire de la carte de\nfidélité peut utiliser ce N° pour créer un compte."
                + " Si vous êtes bien le titulaire, veuillez corriger les informations renseignées ou contacter le service client."));
        // The account's card field stays empty after the flagged card was removed, so nothing was
        // added.
        assertEquals("", Backend.state().accountByEmail(JEAN).get("numfid"));
    }

    /** An NV21 preview frame: the Y plane shows the card's bar code across its middle. */
    private static byte[] frameShowing(String number, int width, int height) throws Exception {
        // The code is asked for at 3/4 of the width and 1/3 of the height: a 640×480 preview gives
        // 480×160.
        BitMatrix code = new MultiFormatWriter().encode(number, BarcodeFormat.CODE_128, width * 3 / 4, height / 3);
        // NV21 is a full Y plane of width×height bytes followed by interleaved chroma at a quarter
        // size each, so 1.5× in all. 640×480 gives 460800 bytes.
        byte[] frame = new byte[width * height * 3 / 2];
        // The Y plane is filled white.
        Arrays.fill(frame, (byte) 0xFF);
        // The chroma bytes are set to the neutral 128, so the frame has no colour.
        Arrays.fill(frame, width * height, frame.length, (byte) 128);
        // Centred using the matrix's actual size: 480×160 in 640×480 gives left 80 and top 160.
        int left = (width - code.getWidth()) / 2;
        int top = (height - code.getHeight()) / 2;
        for (int y = 0; y < code.getHeight(); y++) {
            for (int x = 0; x < code.getWidth(); x++) {
                if (code.get(x, y)) {
                    // Only Y bytes are written, black where the code has a bar.
                    frame[(top + y) * width + left + x] = 0;
                }
            }
        }
        return frame;
    }
}
