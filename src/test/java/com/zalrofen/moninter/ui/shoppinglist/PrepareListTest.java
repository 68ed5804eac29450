/*
 * Drives the preparation page of a list screen inside the Robolectric-run app. Each test seeds a
 * list on the backend with ListsDriver.serverList and opens it with the inherited openList and
 * page helpers. It then acts on rows, menus and dialogs and checks three views of the result in
 * turn: the rows shown, the list stored on the device (stored, articles, shelvesOf) and the
 * backend's copy, which synced polls through onStandIn. Article rows exist only inside expanded
 * shelves, so openShelves must run before they are looked up. The private helpers at the end turn
 * shown or stored state into plain string lists that can be compared.
 */
package com.zalrofen.moninter.ui.shoppinglist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrofen.moninter.R;
import com.zalrofen.moninter.model.GenericArticle;
import com.zalrofen.moninter.model.Shelf;
import com.zalrofen.moninter.testing.AppDriver;
import com.zalrofen.moninter.ui.dialog.ChangeShelfDialog;
import com.zalrofen.moninter.ui.dialog.CreateNewShoppingListDialog;
import com.zalrofen.moninter.ui.dialog.RemoveArticleDialog;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;


/** A list opened in preparation mode and edited. */
public class PrepareListTest extends ListsTest {

    /** Quantities change; one article, the selected ones and at last all of them are removed; back returns the list. */
    @Test
    public void changeQuantitiesAndRemoveArticles() throws Exception {
        // Articles are given as {id, quantity} pairs. Shelf headers count articles, not
        // quantities: Pommes (2) and Carottes (1) give "Fruits et légumes / 2 produits".
        ListsDriver.serverList(JEAN_ID, "Courses", new long[] {POMMES, 2}, new long[] {CAROTTES, 1}, new long[] {LAIT, 1},
                new long[] {SPAGHETTI, 1});
        Activity lists = myListsOfJean();
        // The last argument is the pager page to show; ShoppingTest checks that 1 lands on the
        // shopping page.
        Activity list = openList(lists, "Courses", 0);
        ListView prepare = page(list, PrepareListFragment.class);
        openShelves(prepare, "Crèmerie / 1 produit", "Épicerie salée / 1 produit", "Fruits et légumes / 2 produits");

        // Two plus taps and one minus take Pommes from 2 to 3, and assertRow checks the quantity
        // and name the row shows.
        AppDriver.click(ListsDriver.row(prepare, "Pommes").findViewById(R.id.prepare_list_plus));
        AppDriver.click(ListsDriver.row(prepare, "Pommes").findViewById(R.id.prepare_list_plus));
        AppDriver.click(ListsDriver.row(prepare, "Pommes").findViewById(R.id.prepare_list_minus));
        assertRow(prepare, "Pommes", "3", "Pommes");

        // The trash button asks for a confirmation that names the article; continuing removes only
        // that one.
        AppDriver.click(ListsDriver.row(prepare, "Spaghetti").findViewById(R.id.prepare_list_trash));
        RemoveArticleDialog removeOne = ListsDriver.dialog(list, RemoveArticleDialog.class);
        assertTrue(ListsDriver.texts(removeOne.getDialog()).contains("Êtes-vous sûr de vouloir supprimer Spaghetti ?"));
        AppDriver.click(ListsDriver.in(removeOne, R.id.alert_dialog_continue));

        // Menu entry 1 brings up the delete tick boxes: one ticked row shows the "article à
        // supprimer" count, and the delete button removes every ticked row.
        listMenu(list, 1);
        AppDriver.click(ListsDriver.row(prepare, "Carottes").findViewById(R.id.prepare_list_delete_check));
        assertTrue(AppDriver.shows(list, "article à supprimer"));
        AppDriver.click(prepare.getRootView().findViewById(R.id.prepare_list_delete_button));

        // Removals finish asynchronously, so the test waits up to 5 s for Carottes to leave the
        // page before it checks Spaghetti, the stored list and the backend.
        AppDriver.waitUntil("the removals", 5000, () -> !ListsDriver.shown(prepare).contains("Carottes"));
        assertFalse(ListsDriver.shown(prepare).contains("Spaghetti"));
        // Stored order is not what is under test, so both sides are sorted; each expected value
        // reads "name xquantity".
        assertEquals(sorted("Lait demi-écrémé x1", "Pommes x3"), sorted(articles(stored("Courses"))));
        synced("the edits on the stand-in", () -> sorted("Lait demi-écrémé x1", "Pommes x3")
                .equals(sorted(products(onStandIn("Courses")))));

        // Menu entry 2 removes every article after its own confirmation, whose wording differs
        // from the single-article one.
        listMenu(list, 2);
        RemoveArticleDialog removeAll = ListsDriver.dialog(list, RemoveArticleDialog.class);
        assertTrue(ListsDriver.texts(removeAll.getDialog())
                .contains("Êtes-vous sûr de vouloir supprimer tous les articles de cette liste ?"));
        AppDriver.click(ListsDriver.in(removeAll, R.id.alert_dialog_continue));

        // The header reads "0 produit" once the list is empty, which is what the wait polls for.
        AppDriver.waitUntil("the empty list", 5000, () -> AppDriver.shows(list, "0 produit"));
        assertTrue(articles(stored("Courses")).isEmpty());
        synced("the empty list on the stand-in", () -> products(onStandIn("Courses")).isEmpty());

        // Back is sent as a key event, and ListsDriver.back returns to the lists screen, whose row
        // must now say "0 article".
        list.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ListsDriver.back(list, lists);
        assertRow(rows(lists), "Courses", "Mes listes de courses", "Courses", "0 article");
    }

    /** Taking a quantity below 1 marks the article; it goes after a delay unless its row is tapped. */
    @Test
    public void minusAtOneRemovesTheArticleAfterADelayUnlessUndone() throws Exception {
        ListsDriver.serverList(JEAN_ID, "Courses", new long[] {POMMES, 1}, new long[] {LAIT, 1});
        Activity list = openList(myListsOfJean(), "Courses", 0);
        ListView prepare = page(list, PrepareListFragment.class);
        openShelves(prepare, "Crèmerie / 1 produit", "Fruits et légumes / 1 produit");

        // At quantity 1, minus does not remove Lait at once. The row turns into a "Supprimer …"
        // row that still shows 1 and offers "Annuler".
        AppDriver.click(ListsDriver.row(prepare, "Lait demi-écrémé").findViewById(R.id.prepare_list_minus));
        View marked = ListsDriver.row(prepare, "Supprimer Lait demi-écrémé");
        assertEquals(Arrays.asList("1", "Supprimer Lait demi-écrémé", "Annuler"), ListsDriver.texts(marked));
        // Tapping the marked row's container undoes the mark. The 4 s settle then shows the
        // article survived the delay.
        AppDriver.click(marked.findViewById(R.id.prepare_list_delete_container));
        AppDriver.settle(4000);
        assertRow(prepare, "Lait demi-écrémé", "1", "Lait demi-écrémé");

        // This time the mark is left alone, and the removal is awaited for up to 10 s.
        AppDriver.click(ListsDriver.row(prepare, "Lait demi-écrémé").findViewById(R.id.prepare_list_minus));
        AppDriver.waitUntil("the removal", 10000, () -> !ListsDriver.shown(prepare).contains("Lait demi-écrémé"));

        // Only Pommes remains, both on the device and on the backend.
        assertEquals(Arrays.asList("Pommes x1"), articles(stored("Courses")));
        synced("the removal on the stand-in", () -> Arrays.asList("Pommes x1").equals(products(onStandIn("Courses"))));
    }

    /** In move mode an article is dropped on another shelf (after a confirmation) and a shelf above another. */
    @Test
    public void moveAnArticleToAnotherShelfAndReorderShelves() throws Exception {
        ListsDriver.serverList(JEAN_ID, "Courses", new long[] {POMMES, 2}, new long[] {LAIT, 1}, new long[] {SPAGHETTI, 1});
        Activity list = openList(myListsOfJean(), "Courses", 0);
        ListView prepare = page(list, PrepareListFragment.class);
        openShelves(prepare, "Crèmerie / 1 produit", "Épicerie salée / 1 produit", "Fruits et légumes / 1 produit");

        // Menu entry 3 enters move mode, where rows carry a grip used for dragging.
        listMenu(list, 3);
        View lait = ListsDriver.row(prepare, "Lait demi-écrémé");
        // Dropping Lait on the Spaghetti row asks to move it into that row's shelf. After
        // confirming, Crèmerie has no article left and drops out of the shelf list.
        ListsDriver.drag(prepare, lait.findViewById(R.id.prepare_list_grip), ListsDriver.row(prepare, "Spaghetti"));
        ChangeShelfDialog confirm = ListsDriver.dialog(list, ChangeShelfDialog.class);
        assertTrue(ListsDriver.texts(confirm.getDialog()).contains("Voulez-vous déplacer cet article dans ce rayon ?"));
        AppDriver.click(ListsDriver.in(confirm, R.id.alert_dialog_continue));

        assertEquals(Arrays.asList("Épicerie salée / 2 produits", "Fruits et légumes / 1 produit"), shelves(prepare));
        // Stored shelves list their articles in order, so the moved article comes after the one
        // already there.
        assertEquals(Arrays.asList("Épicerie salée: Spaghetti, Lait demi-écrémé", "Fruits et légumes: Pommes"),
                shelvesOf("Courses"));

        // A shelf dropped onto another takes its place above it.
        View fruits = ListsDriver.row(prepare, "Fruits et légumes / 1 produit");
        ListsDriver.drag(prepare, fruits.findViewById(R.id.prepare_list_grip),
                ListsDriver.row(prepare, "Épicerie salée / 2 produits"));
        list.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));

        // Back here only leaves move mode; the activity is not finishing.
        assertFalse(list.isFinishing());
        assertEquals(Arrays.asList("Fruits et légumes / 1 produit", "Épicerie salée / 2 produits"), shelves(prepare));
        assertEquals(Arrays.asList("Fruits et légumes: Pommes", "Épicerie salée: Spaghetti, Lait demi-écrémé"),
                shelvesOf("Courses"));
        // On the backend the move shows in two ways: Lait's idCategorie must equal 10001, and each
        // product's ordreCategorie gives its shelf's index. Values are read as Number because
        // their boxed type is not fixed.
        synced("the moves on the stand-in", () -> {
            Map<Long, Map<String, Object>> products = onStandIn("Courses").products;
            return ((Number) products.get(LAIT).get("idCategorie")).longValue() == 10001
                    && ((Number) products.get(POMMES).get("ordreCategorie")).intValue() == 0
                    && ((Number) products.get(SPAGHETTI).get("ordreCategorie")).intValue() == 1;
        });
    }

    /** The last of three shelves dragged onto the first: every shelf, the one in between too, gets its new index. */
    @Test
    public void dragTheLastShelfFirstRenumbersEveryShelf() throws Exception {
        // One article per shelf, and shelves stay collapsed since only their header rows are
        // dragged.
        ListsDriver.serverList(JEAN_ID, "Courses", new long[] {LAIT, 1}, new long[] {SPAGHETTI, 1}, new long[] {POMMES, 1});
        Activity list = openList(myListsOfJean(), "Courses", 0);
        ListView prepare = page(list, PrepareListFragment.class);

        listMenu(list, 3);
        View fruits = ListsDriver.row(prepare, "Fruits et légumes / 1 produit");
        ListsDriver.drag(prepare, fruits.findViewById(R.id.prepare_list_grip),
                ListsDriver.row(prepare, "Crèmerie / 1 produit"));
        list.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));

        assertEquals(Arrays.asList("Fruits et légumes / 1 produit", "Crèmerie / 1 produit", "Épicerie salée / 1 produit"),
                shelves(prepare));
        // Every index changes: Fruits et légumes 2→0, Crèmerie 0→1 and Épicerie salée 1→2, the
        // shelf in between included.
        assertEquals(Arrays.asList(0, 1, 2), stored("Courses").getShelves().stream()
                .map(Shelf::getOrderInShoppingList).collect(Collectors.toList()));
        // The backend stores the shelf index on each product, so Pommes, Lait and Spaghetti stand
        // for their shelves.
        synced("the shelf order 0, 1, 2 on the stand-in", () -> {
            Map<Long, Map<String, Object>> products = onStandIn("Courses").products;
            return Arrays.asList(0, 1, 2).equals(Arrays.asList(
                    ((Number) products.get(POMMES).get("ordreCategorie")).intValue(),
                    ((Number) products.get(LAIT).get("ordreCategorie")).intValue(),
                    ((Number) products.get(SPAGHETTI).get("ordreCategorie")).intValue()));
        });
    }

    /** Inside a list: its menu renames the list and shares it as text. */
    @Test
    public void renameAndShareFromTheListMenu() throws Exception {
        ListsDriver.serverList(JEAN_ID, "Courses", new long[] {POMMES, 2});
        Activity list = openList(myListsOfJean(), "Courses", 0);

        // Menu entry 0 opens the list-naming dialog to rename this list; its edit field takes the
        // new name.
        listMenu(list, 0);
        CreateNewShoppingListDialog rename = ListsDriver.dialog(list, CreateNewShoppingListDialog.class);
        ((TextView) ListsDriver.in(rename, R.id.dialog_add_catalog_edit)).setText("Marché");
        AppDriver.click(ListsDriver.in(rename, R.id.alert_dialog_continue));

        AppDriver.waitUntil("the new name", 5000, () -> AppDriver.shows(list, "Marché"));
        // The stored list is now found under the new name with its articles unchanged, and the
        // backend must hold a list of that name.
        assertEquals(Arrays.asList("Pommes x2"), articles(stored("Marché")));
        synced("the new name on the stand-in", () -> onStandIn("Marché") != null);

        // Menu entry 4 starts a chooser wrapping an ACTION_SEND intent, whose text holds a "+ name
        // xN" line per article.
        listMenu(list, 4);
        Intent chooser = shadowOf(list).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("+ Pommes  x2"));
    }

    /**
     * Gives sorted lists so results compare regardless of stored or server order.
     */
    private static List<String> sorted(String... values) {
        return sorted(Arrays.asList(values));
    }

    private static List<String> sorted(List<String> values) {
        // Sorts a copy, so the caller's list keeps its order.
        List<String> copy = new ArrayList<>(values);
        Collections.sort(copy);
        return copy;
    }

    /** The shelf rows shown, in order. */
    private static List<String> shelves(ListView list) {
        // Keeps only texts containing " / ", the separator of shelf header rows, in the order
        // ListsDriver.texts returns them.
        List<String> shelves = new ArrayList<>();
        for (String text : ListsDriver.texts(list)) {
            if (text.contains(" / ")) {
                shelves.add(text);
            }
        }
        return shelves;
    }

    /** The stored list's shelves in order, with their articles. */
    private static List<String> shelvesOf(String name) {
        // Builds one "shelf: a, b" string per stored shelf in stored order; a shelf with no
        // articles gives "shelf: ".
        List<String> result = new ArrayList<>();
        for (Shelf shelf : stored(name).getShelves()) {
            List<String> names = new ArrayList<>();
            for (GenericArticle article : shelf.getArticles()) {
                names.add(article.getName());
            }
            result.add(shelf.getName() + ": " + String.join(", ", names));
        }
        return result;
    }
}
