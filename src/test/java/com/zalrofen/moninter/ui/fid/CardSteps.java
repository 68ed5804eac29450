/*
 * Helpers for the loyalty card tests. addCardScreenAfterFlaggedCard gives the account a card that
 * is not its own, so after login the home screen shows a card error whose continue button opens
 * the add-card screen. acceptTerms ticks the terms box and waits for CguDialog's web view. It
 * checks that continue stays disabled until the text is scrolled, then continues. dialog and
 * dialogShowing scan the activity's support fragments for showing dialogs. barcodeOf reads a CODE
 * 128 image back into text with ZXing.
 */
package com.zalrofen.moninter.ui.fid;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.oned.Code128Reader;
import com.zalrofen.moninter.R;
import com.zalrofen.moninter.testing.AppDriver;
import com.zalrofen.moninter.ui.components.ClickableEditText;
import com.zalrofen.moninter.ui.dialog.CguDialog;

import java.util.List;

import backend.Backend;

/** Steps the card tests share: the way to the add-card screen, the terms, dialogs, barcodes. */
public final class CardSteps {

    static final String JEAN = "jean.dupont@example.fr";
    /**
     * The second number is put on the first account as a card it does not hold.
     */
    static final String JEAN_CARD = "9250001000000000011";
    static final String CLAIRE_CARD = "9250001000000000029";

    private CardSteps() {
    }

    /**
     * Jean's account carries a card that is not his: after the login the home screen removes it
     * and its dialog leads to the add-card screen.
     */
    static Activity addCardScreenAfterFlaggedCard() throws Exception {
        // Set on the backend account before login, so the app sees the wrong card on its first
        // fetch.
        Backend.state().accountByEmail(JEAN).fields.put("numfid", CLAIRE_CARD);
        Activity home = AppDriver.logIn(JEAN, "motdepasse1");
        AppDriver.waitUntil("the card error dialog", 20000,
                () -> dialogShowing(home, DialogFragment.class, "Erreur lié à votre carte"));
        // The error dialog's continue button is what leads to the add-card screen.
        AppDriver.click(dialog(home, DialogFragment.class).getDialog().findViewById(R.id.alert_dialog_continue));
        return AppDriver.next(home, 10000);
    }

    static void typeInto(Activity activity, int id, String text) {
        AppDriver.<ClickableEditText>view(activity, id).getEditText().setText(text);
        // Settling lets the UI work queued by the text change run.
        AppDriver.settle(50);
    }

    /** Ticks the terms box, reads the terms to their end and continues. */
    public static void acceptTerms(Activity activity, int checkBoxId) {
        tick(activity, checkBoxId);
        // Both the dialog and its visible web view are awaited, since the view may exist before it
        // shows.
        AppDriver.waitUntil("the terms text", 20000, () -> dialog(activity, CguDialog.class) != null
                && termsView(activity).getVisibility() == View.VISIBLE);
        View proceed = dialog(activity, CguDialog.class).getDialog().findViewById(R.id.alert_dialog_continue);
        // Continue starts disabled and only enables once the terms are scrolled. A scroll of 5000
        // reaches their end in the test.
        assertFalse(proceed.isEnabled());
        termsView(activity).scrollTo(0, 5000);
        assertTrue(proceed.isEnabled());
        AppDriver.click(proceed);
        AppDriver.settle(100);
    }

    /** Taps a check box (some boxes only have a checked-change listener). */
    static void tick(Activity activity, int checkBoxId) {
        // performClick toggles the box and fires both click and checked-change listeners, unlike
        // setting the state directly.
        AppDriver.<CheckBox>view(activity, checkBoxId).performClick();
        AppDriver.settle(50);
    }

    static WebView termsView(Activity activity) {
        return dialog(activity, CguDialog.class).getDialog().findViewById(R.id.cgu_content);
    }

    /** The last dialog of this type the activity shows, or null. */
    static <T extends DialogFragment> T dialog(Activity activity, Class<T> type) {
        T shown = null;
        // Every matching fragment overwrites the previous match, so the last showing one in the
        // manager's list wins.
        for (Fragment f : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f) && ((DialogFragment) f).getDialog() != null
                    && ((DialogFragment) f).getDialog().isShowing()) {
                shown = type.cast(f);
            }
        }
        return shown;
    }

    static boolean dialogShowing(Activity activity, Class<? extends DialogFragment> type, String text) {
        for (Fragment f : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f) && ((DialogFragment) f).getDialog() != null
                    && ((DialogFragment) f).getDialog().isShowing()
                    && texts(((DialogFragment) f).getDialog().getWindow().getDecorView()).contains(text)) {
                return true;
            }
        }
        return false;
    }

    static List<String> texts(View view) {
        return AppDriver.visibleTexts(view);
    }


    /** Reads the CODE 128 bar code the image view shows, as a till's scanner would. */
    static String barcodeOf(ImageView view) throws Exception {
        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        // a transparent pixel is the white of the card; a margin is added for the quiet zones
        int margin = 40;
        // Each row grows by two margins: a 300-pixel-wide image gives rows of 380.
        int[] onCard = new int[(width + 2 * margin) * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width + 2 * margin; x++) {
                // Margin pixels are 0, fully transparent, so the next line turns them white.
                int p = x < margin || x >= width + margin ? 0 : pixels[y * width + x - margin];
                // Alpha below 128 becomes opaque white, and other pixels keep their colour.
                onCard[y * (width + 2 * margin) + x] = (p >>> 24) < 128 ? 0xFFFFFFFF : p;
            }
        }
        // The hybrid binarizer thresholds the luminance and Code128Reader decodes one row code.
        // ZXing throws if no code is found.
        return new Code128Reader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(width + 2 * margin, height, onCard)))).getText();
    }
}
