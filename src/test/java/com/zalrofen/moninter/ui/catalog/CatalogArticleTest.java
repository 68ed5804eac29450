/*
 * Covers the promotion page of a leaflet article: adding it to a new list, then to the default
 * list at once; turning the default list on and off, and the offer to make a picked list the
 * default; sharing by mail; and the error when the article can't be fetched. The Leaflets helpers
 * open the screens and dialogs. createList, chooseInDefaultListDialog and synced wrap the repeated
 * dialog steps and the wait for the server sync. Local lists come from the DataManager and the
 * server's from the Backend state; the two are matched by name and id.
 */
package com.zalrofen.moninter.ui.catalog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrofen.moninter.DataManager;
import com.zalrofen.moninter.R;
import com.zalrofen.moninter.model.GenericArticle;
import com.zalrofen.moninter.model.Shelf;
import com.zalrofen.moninter.model.ShoppingList;
import com.zalrofen.moninter.testing.AppDriver;
import com.zalrofen.moninter.testing.AppTest;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import backend.Backend;
import backend.State;

/** A promoted article, shared and added to a shopping list; the default list. */
public class CatalogArticleTest extends AppTest {

    /**
     * Names as the leaflet shows them. The assertions tie Camembert to article 502001 and Emmental
     * to 502002.
     */
    private static final String CAMEMBERT = "Camembert au lait cru 250g";
    private static final String EMMENTAL = "Emmental râpé 200g";

    @Test
    public void anArticleGoesToANewListThenStraightToTheDefaultList() throws Exception {
        Activity details = Leaflets.openLeaflet(Leaflets.logInAndOpenList(), Leaflets.CHEESE);
        Activity article = Leaflets.openArticle(details, CAMEMBERT);
        // The usual price 2,45 € less 20% gives 2.45 × 0.8 = 1,96 €.
        assertTrue(AppDriver.visibleTexts(article).containsAll(List.of("Prix habituel", "2,45 €", "-20%", "1,96 €")));

        AppDriver.click(article, R.id.catalog_article_add_button);
        // The add dialog's create button leads to the naming dialog that createList fills in.
        AppDriver.click(Leaflets.shownDialog("Ajouter à ma liste de courses").findViewById(R.id.dialog_bottom_create_button));
        createList("Fromages");
        // With the check box left alone, the new list becomes the default. The next test ticks it,
        // and the default stays at -1.
        ShoppingList created = DataManager.getInstance().getShoppingList(Leaflets.prefs().getInt("defaultShoppingList", -1));
        assertEquals(Set.of(502001L), articleIds(created));
        assertEquals("Fromages", created.getName());

        // Once synced, the list is stored under the server's id, so the id is read after the wait.
        int listId = synced("Fromages").getId();
        // Choosing the synced list makes it the default, so the next article is added at once with
        // a toast instead of a dialog.
        chooseInDefaultListDialog(article, "Fromages");
        Leaflets.back(article, details);
        Activity second = Leaflets.openArticle(details, EMMENTAL);
        assertTrue(AppDriver.shows(second, "Ajouter à ma liste"));
        // The toast count before the click shows that exactly one toast confirms the direct add.
        int toasts = ShadowToast.shownToastCount();
        AppDriver.click(second, R.id.catalog_article_add_button);
        assertEquals(toasts + 1, ShadowToast.shownToastCount());

        assertEquals(Set.of(502001L, 502002L), articleIds(DataManager.getInstance().getShoppingList(listId)));
        // The server copy is polled until it holds exactly the two articles.
        AppDriver.waitUntil("the list on the server", 30000,
                () -> serverList("Fromages").products.keySet().equals(Set.of(502001L, 502002L)));
        assertEquals(502L, serverList("Fromages").products.get(502002L).get("idProspectus"));
    }

    @Test
    public void theDefaultListIsClearedAndOfferedWhenAListIsPicked() throws Exception {
        Activity article = Leaflets.openArticle(Leaflets.openLeaflet(Leaflets.logInAndOpenList(), Leaflets.CHEESE), CAMEMBERT);
        AppDriver.click(article, R.id.catalog_article_add_button);
        AppDriver.click(Leaflets.shownDialog("Ajouter à ma liste de courses").findViewById(R.id.dialog_bottom_create_button));
        // Ticking the check container in the naming dialog keeps the new list from becoming the
        // default.
        AppDriver.click(Leaflets.shownDialog("Donnez un nom à ma liste").findViewById(R.id.dialog_add_catalog_check_container));
        createList("Fromages");
        assertEquals(-1, Leaflets.prefs().getInt("defaultShoppingList", -1));
        int listId = synced("Fromages").getId();

        // Choosing the list once sets it as the default, and choosing it again clears it. The
        // button's text follows each change.
        chooseInDefaultListDialog(article, "Fromages");
        assertEquals(listId, Leaflets.prefs().getInt("defaultShoppingList", -1));
        AppDriver.waitUntil("the button for the default list", 5000, () -> AppDriver.shows(article, "Ajouter à ma liste"));
        chooseInDefaultListDialog(article, "Fromages");
        assertEquals(-1, Leaflets.prefs().getInt("defaultShoppingList", -1));
        AppDriver.waitUntil("the button for any list", 5000, () -> AppDriver.shows(article, "Ajouter à une liste"));

        // With no default set, adding opens the dialog of all lists. Picking one offers to make it
        // the default, and accepting saves it and marks the offer as shown.
        AppDriver.click(article, R.id.catalog_article_add_button);
        Leaflets.tapRow((ListView) Leaflets.shownDialog("Toutes mes listes").findViewById(R.id.dialog_bottom_list), "Fromages");
        Dialog offer = Leaflets.shownDialog("Voulez-vous ajouter vos articles directement à cette liste à l'avenir ?");
        AppDriver.click(offer.findViewById(R.id.alert_dialog_continue));
        assertEquals(listId, Leaflets.prefs().getInt("defaultShoppingList", -1));
        assertTrue(Leaflets.prefs().getBoolean("defaultListPopupDisplayed", false));
    }

    @Test
    public void anArticleIsSharedThroughTheChosenApp() throws Exception {
        // Registers an activity that handles text/plain ACTION_SEND, so the share chooser has a
        // target to put in its intent.
        ComponentName gmail = new ComponentName("com.google.android.gm", "com.google.android.gm.ComposeActivityGmail");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(gmail);
        IntentFilter send = new IntentFilter(Intent.ACTION_SEND);
        send.addDataType("text/plain");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(gmail, send);
        Activity article = Leaflets.openArticle(Leaflets.openLeaflet(Leaflets.logInAndOpenList(), Leaflets.CHEESE), CAMEMBERT);

        AppDriver.click(article, R.id.catalog_article_share_mail);

        // The share starts a chooser whose inner intent carries a subject and text built from the
        // article's name and price.
        Intent chooser = shadowOf(article).getNextStartedActivity();
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(gmail, mail.getComponent());
        assertEquals(CAMEMBERT, mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("J'ai trouvé cette promotion dans Mon Inter : " + CAMEMBERT + " , 1,96 €", mail.getStringExtra(Intent.EXTRA_TEXT));

        // No activity is registered for this share button, so the app shows its not-installed
        // dialog.
        AppDriver.click(article, R.id.catalog_article_share_facebook);
        Leaflets.shownDialog("L'application Facebook n'est pas installée sur votre appareil.");
    }

    @Test
    public void anArticleTheServerCannotGiveShowsAnError() throws Exception {
        Activity details = Leaflets.openLeaflet(Leaflets.logInAndOpenList(), Leaflets.CHEESE);
        // The page's articles are shown before the Backend stops. The list is therefore there, but
        // the article's own fetch fails.
        Leaflets.showPageArticles(details);
        Backend.stop();

        AppDriver.click(Leaflets.rowShowing(AppDriver.view(details, R.id.animated_bar_list), CAMEMBERT)
                .findViewById(R.id.catalog_article_name));
        Activity article = Leaflets.next(details);

        AppDriver.waitUntil("the error", 30000, () -> AppDriver.shows(article, "Impossible d'afficher cette promotion pour le moment."));
        // Nothing is cached for the article after the failed fetch.
        assertEquals(null, DataManager.getInstance().getCatalogArticleFromSql(502001));
    }

    /** Names the list in the new-list dialog and confirms. */
    private static void createList(String name) {
        Dialog dialog = Leaflets.shownDialog("Donnez un nom à ma liste");
        ((TextView) dialog.findViewById(R.id.dialog_add_catalog_edit)).setText(name);
        AppDriver.click(dialog.findViewById(R.id.alert_dialog_continue));
    }

    /**
     * Opens the default-list dialog from the action bar's more button and taps the named row.
     */
    private static void chooseInDefaultListDialog(Activity activity, String list) {
        AppDriver.click(activity, R.id.action_bar_more_button);
        Dialog dialog = Leaflets.shownDialog("Choisir ma liste par défaut");
        Leaflets.tapRow((ListView) dialog.findViewById(R.id.dialog_default_shoppinglist_list), list);
    }

    /** The list once the server has it: after the sync it is stored under the server's id. */
    private static ShoppingList synced(String name) {
        // Both sides must hold the list, with the local id equal to the server's, which it is only
        // after the sync.
        AppDriver.waitUntil("the sync of " + name, 30000, () -> serverList(name) != null
                && localList(name) != null && localList(name).getId() == serverList(name).id);
        return localList(name);
    }

    private static ShoppingList localList(String name) {
        // A null result is treated as no lists.
        List<ShoppingList> lists = DataManager.getInstance().getShoppingListsLight();
        for (ShoppingList list : lists == null ? List.<ShoppingList>of() : lists) {
            if (name.equals(list.getName())) {
                return list;
            }
        }
        return null;
    }

    private static Set<Long> articleIds(ShoppingList list) {
        List<Long> ids = new ArrayList<>();
        for (Shelf shelf : list.getShelves()) {
            for (GenericArticle article : shelf.getArticles()) {
                ids.add(article.getId());
            }
        }
        // Set.copyOf drops duplicate ids, so an article on two shelves counts once and shelf order
        // doesn't matter.
        return Set.copyOf(ids);
    }

    private static State.ShoppingList serverList(String name) {
        // Returns the first server list with the name, or null when there is none.
        for (State.ShoppingList list : Backend.state().lists.values()) {
            if (name.equals(list.name)) {
                return list;
            }
        }
        return null;
    }
}
