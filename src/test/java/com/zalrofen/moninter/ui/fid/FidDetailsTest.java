/*
 * One test seeds the JEAN_CARD card on the backend with a balance of 31.80 and 3 visits, logs in,
 * and checks the home balance tile, the details screen it opens, the local database copy and the
 * request log. The caddies helper reads, through Robolectric's drawable shadow, the resource each
 * caddie icon was created from, so the icon state is compared as lists of drawable ids in tile
 * order.
 */
package com.zalrofen.moninter.ui.fid;

import static com.zalrofen.moninter.ui.fid.CardSteps.JEAN;
import static com.zalrofen.moninter.ui.fid.CardSteps.JEAN_CARD;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import com.zalrofen.moninter.DataManager;
import com.zalrofen.moninter.R;
import com.zalrofen.moninter.testing.AppDriver;
import com.zalrofen.moninter.testing.AppTest;

import org.junit.Test;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import backend.Backend;
import backend.World;

/** View my card, its bar code, balance, visits of the month and card store. */
public class FidDetailsTest extends AppTest {

    @Test
    public void myCardShowsItsBarcodeBalanceVisitsAndStore() throws Exception {
        World.Card card = Backend.state().cards.get(JEAN_CARD);
        // The backend card is changed before login, so the app reads these values when it loads
        // the card.
        card.solde = "31.80";
        card.visits = 3;

        Activity home = AppDriver.logIn(JEAN, "motdepasse1");
        // The balance is shown with a decimal comma and a euro sign; the test polls because the
        // tile fills in after login.
        AppDriver.waitUntil("the balance tile", 20000, () -> AppDriver.shows(home, "31,80 €"));
        // With 3 visits, the first three of the four home caddies are green and the fourth is
        // grey.
        assertEquals(Arrays.asList(R.drawable.caddie_mon_inter_home_vert, R.drawable.caddie_mon_inter_home_vert,
                R.drawable.caddie_mon_inter_home_vert, R.drawable.caddie_mon_inter_home_gris),
                caddies(AppDriver.view(home, R.id.home_item_fid_solde), R.id.home_item_fid_img_v2_caddie1, R.id.home_item_fid_img_v2_caddie2,
                        R.id.home_item_fid_img_v2_caddie3, R.id.home_item_fid_img_v2_caddie4));

        AppDriver.click(home, R.id.home_item_fid_solde);
        Activity details = AppDriver.next(home, 10000);

        assertEquals(FidDetailsActivityV2.class, details.getClass());
        List<String> texts = AppDriver.visibleTexts(details);
        // The month name comes from the device clock and default locale and is capitalised, so a
        // lowercase name such as "mars" is expected as "Mars".
        String month = Calendar.getInstance().getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.getDefault());
        // The card number is shown in groups of four digits; the list is printed as the failure
        // message.
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("31,80 €", "Dupont Jean", "9250 0010 0000 0000 011",
                month.substring(0, 1).toUpperCase() + month.substring(1),
                "Intermarché Rennes", "12 avenue Jean Janvier", "35000 Rennes")));
        // The details screen uses numbered drawables per position, again three green and one grey
        // for 3 visits.
        assertEquals(Arrays.asList(R.drawable.caddie_mon_inter_vert_1, R.drawable.caddie_mon_inter_vert_2,
                R.drawable.caddie_mon_inter_vert_3, R.drawable.caddie_mon_inter_gris_4),
                caddies(details.getWindow().getDecorView(), R.id.fid_info_top_right_img_1, R.id.fid_info_top_right_img_2,
                        R.id.fid_info_top_right_img_3, R.id.fid_info_top_right_img_4));
        assertEquals(JEAN_CARD, CardSteps.barcodeOf(AppDriver.view(details, R.id.fid_details_code_bar)));
        // The local database keeps the balance as a string; it is parsed and compared with a
        // tolerance of 0.001.
        assertEquals(31.80, Double.parseDouble(DataManager.getInstance().getSqlUtils().getFidCard(JEAN_CARD).getSolde()), 0.001);
        // Entries in the request log read method, host and path, an arrow, then the status code.
        assertTrue(Backend.requests().contains("POST gateway.example/ReferentielMetaService/card/v1/cardbonusinfo -> 200"));
    }

    /** The drawables the caddie icons under this view show. */
    private static List<Integer> caddies(View root, int... ids) {
        // One slot per requested id, kept in the same order as the ids.
        Integer[] shown = new Integer[ids.length];
        for (int i = 0; i < ids.length; i++) {
            // The cast fails the test if an id names a view that is not an ImageView.
            shown[i] = shadowOf(((ImageView) root.findViewById(ids[i])).getDrawable()).getCreatedFromResId();
        }
        return Arrays.asList(shown);
    }
}
