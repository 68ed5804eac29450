/*
 * Tests extend ListsTest and use ListsDriver to seed server lists for JEAN_ID, open a list, and
 * add articles by free search, by the nomenclature (univers, shelf, family), from the frequent
 * articles and from an old list. After each addition they check three places: the rows of the
 * prepare page, the stored list read through stored and articles, and the list given by onStandIn,
 * which synced polls because it catches up asynchronously. search opens the SearchArticlesDialog
 * and types into it, addFrom opens the "+" menu and picks a row, catalogPage finds the n-th
 * fragment of a kind, and sorted makes article lists comparable without regard to order.
 */
package com.zalrofen.moninter.ui.shoppinglist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;
import android.widget.ListView;

import com.zalrofen.moninter.R;
import com.zalrofen.moninter.model.GenericArticle;
import com.zalrofen.moninter.testing.AppDriver;
import com.zalrofen.moninter.ui.components.ClickableEditText;
import com.zalrofen.moninter.ui.dialog.PrepareListAddBottomDialog;
import com.zalrofen.moninter.ui.dialog.SearchArticlesDialog;
import com.zalrofen.moninter.ui.shoppinglist.addArticle.AddArticleFromCatalogActivity;
import com.zalrofen.moninter.ui.shoppinglist.addArticle.AddArticleFromCatalogFragment;
import com.zalrofen.moninter.ui.shoppinglist.addArticle.AddArticleFromChecklistActivity;
import com.zalrofen.moninter.ui.shoppinglist.addArticle.AddArticleFromListFragment;
import com.zalrofen.moninter.ui.shoppinglist.addArticle.AddArticleFromOldListActivity;
import com.zalrofen.moninter.ui.shoppinglist.addArticle.OldListsActivity;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Adding articles to a list. */
public class AddArticlesTest extends ListsTest {

    /** The search offers the typed text from the first letter and the matching articles from three letters. */
    @Test
    public void addAnArticleFoundBySearchAndOneTypedFreely() throws Exception {
        // The list is seeded as pairs of article and quantity, here POMMES once, which later reads
        // as "Pommes x1".
        ListsDriver.serverList(JEAN_ID, "Courses", new long[] {POMMES, 1});
        Activity list = openList(myListsOfJean(), "Courses", 0);

        // With two letters only the typed-text row is offered, capitalised as "La".
        ListView results = search(list, "la");
        assertEquals(1, results.getAdapter().getCount());
        assertEquals(Arrays.asList("Ajouter \"La\""), ListsDriver.texts(row(results, 0)));
        ((EditText) ((ClickableEditText) results.getRootView().findViewById(R.id.add_button_message)).getEditText()).setText("lait");
        // From three letters, the typed-text row comes first, then matching articles with their
        // shelf name in brackets.
        assertEquals(Arrays.asList("Ajouter \"Lait\"", "Ajouter \"Lait demi-écrémé\" (Crèmerie)",
                "Ajouter \"Lait entier\" (Crèmerie)"), Arrays.asList(ListsDriver.texts(row(results, 0)).get(0),
                ListsDriver.texts(row(results, 1)).get(0), ListsDriver.texts(row(results, 2)).get(0)));
        // Row 2 adds "Lait entier", so the list holds three articles.
        ListsDriver.tapRow(results, 2);

        results = search(list, "bougies");
        // No article matches this text, so only the typed-text row is offered and tapping it adds
        // a free article.
        assertEquals(1, results.getAdapter().getCount());
        ListsDriver.tapRow(results, 0);

        ListView prepare = page(list, PrepareListFragment.class);
        assertTrue(ListsDriver.shown(prepare).containsAll(Arrays.asList("Lait entier", "Bougies")));
        assertTrue(AppDriver.shows(list, "3 produits"));
        assertEquals(sorted("Bougies x1", "Lait entier x1", "Pommes x1"), sorted(articles(stored("Courses"))));
        // The loop keeps the last stored article named "Bougies"; if none is found, the next line
        // throws and fails the test.
        GenericArticle bougies = null;
        for (com.zalrofen.moninter.model.Shelf shelf : stored("Courses").getShelves()) {
            for (GenericArticle article : shelf.getArticles()) {
                bougies = "Bougies".equals(article.getName()) ? article : bougies;
            }
        }
        // The freely typed article has a negative id and the fixed shelf id checked next.
        assertTrue(bougies.getId() < 0);
        assertEquals(99001L, bougies.getShelfId());
        synced("the articles on the stand-in", () -> sorted("Bougies x1", "Lait entier x1", "Pommes x1")
                .equals(sorted(products(onStandIn("Courses")))));
    }

    /** Univers, shelf, family, then the articles ticked; the frequent articles; the articles of an old list. */
    @Test
    public void addArticlesFromTheNomenclatureTheFrequentArticlesAndAnOldList() throws Exception {
        // The old list holds THON three times and the open list POMMES twice, which gives "Thon au
        // naturel x3" and "Pommes x2" in the expected totals.
        ListsDriver.serverList(JEAN_ID, "Ancienne liste", new long[] {THON, 3});
        ListsDriver.serverList(JEAN_ID, "Courses", new long[] {POMMES, 2});
        Activity list = openList(myListsOfJean(), "Courses", 0);

        // Row 1 of the "+" menu opens the nomenclature screen.
        Activity catalog = addFrom(list, 1);
        assertEquals(AddArticleFromCatalogActivity.class, catalog.getClass());
        // Page 0 is the univers, page 1 the shelves, and the families come in the first
        // AddArticleFromListFragment.
        ListsDriver.tapRow(catalogPage(catalog, AddArticleFromCatalogFragment.class, 0), "Frais");
        ListsDriver.tapRow(catalogPage(catalog, AddArticleFromCatalogFragment.class, 1), "Crèmerie");
        ListView families = catalogPage(catalog, AddArticleFromListFragment.class, 0);
        ListsDriver.tapRow(families, "Yaourts");
        // Ticking the check box of a row selects that article without leaving the families page.
        AppDriver.click(ListsDriver.row(families, "Yaourt nature").findViewById(R.id.prepare_list_caddie_check));
        AppDriver.click(ListsDriver.row(families, "Yaourt aux fruits").findViewById(R.id.prepare_list_caddie_check));
        assertTrue(AppDriver.shows(catalog, "articles sélectionnés"));
        // The bottom button adds the ticked articles; back returns to the list screen.
        AppDriver.click(catalog, R.id.check_list_bottom_button);
        ListsDriver.back(catalog, list);
        synced("the yoghurts on the stand-in", () -> products(onStandIn("Courses")).contains("Yaourt nature x1"));

        Activity frequent = addFrom(list, 2);
        assertEquals(AddArticleFromChecklistActivity.class, frequent.getClass());
        // The frequent articles are listed alphabetically.
        ListView checklist = AppDriver.view(frequent, R.id.catalog_details_bottom_bar);
        assertEquals(Arrays.asList("Café moulu", "Coquillettes", "Lait demi-écrémé", "Liquide vaisselle", "Pommes"),
                ListsDriver.texts(checklist));
        AppDriver.click(ListsDriver.row(checklist, "Café moulu").findViewById(R.id.prepare_list_caddie_check));
        AppDriver.click(frequent, R.id.check_list_bottom_button);
        ListsDriver.back(frequent, list);
        // the old lists are read again from the stand-in, which must have the articles added so far
        synced("the coffee on the stand-in", () -> products(onStandIn("Courses")).contains("Café moulu x1"));

        Activity oldLists = addFrom(list, 0);
        assertEquals(OldListsActivity.class, oldLists.getClass());
        // Tapping the row's text container opens that old list.
        AppDriver.click(ListsDriver.row(rows(oldLists), "Ancienne liste").findViewById(R.id.my_lists_text_container));
        Activity old = ListsDriver.open(oldLists, 10000);
        assertEquals(AddArticleFromOldListActivity.class, old.getClass());
        ListView oldArticles = AppDriver.view(old, R.id.catalog_details_bottom_bar);
        // The ticked article keeps its quantity of 3 from the old list.
        AppDriver.click(ListsDriver.row(oldArticles, "Thon au naturel").findViewById(R.id.prepare_list_caddie_check));
        AppDriver.click(old, R.id.check_list_bottom_button);
        // Two steps back are needed, first to the old lists, then to the list.
        ListsDriver.back(old, oldLists);
        ListsDriver.back(oldLists, list);

        List<String> shown = ListsDriver.shown(page(list, PrepareListFragment.class));
        assertTrue(shown.toString(), shown.containsAll(
                Arrays.asList("Yaourt nature", "Yaourt aux fruits", "Café moulu", "Thon au naturel")));
        // Pommes stays at 2 from the seed and Thon comes in at 3; the three articles ticked from
        // other screens are added once each.
        List<String> expected = sorted("Café moulu x1", "Pommes x2", "Thon au naturel x3", "Yaourt aux fruits x1",
                "Yaourt nature x1");
        assertEquals(expected, sorted(articles(stored("Courses"))));
        synced("the articles on the stand-in", () -> expected.equals(sorted(products(onStandIn("Courses")))));
    }

    private static ListView search(Activity list, String text) {
        AppDriver.click(list, R.id.search_button);
        SearchArticlesDialog dialog = ListsDriver.dialog(list, SearchArticlesDialog.class);
        ((ClickableEditText) ListsDriver.in(dialog, R.id.add_button_message)).getEditText().setText(text);
        // Gives the dialog 100 ms to build its results before the list view is returned.
        AppDriver.settle(100);
        return (ListView) ListsDriver.in(dialog, R.id.prepare_list_search_listview);
    }

    private static android.view.View row(ListView list, int position) {
        // A fresh view is built from the adapter, so rows that are not laid out on screen can
        // still be read.
        return list.getAdapter().getView(position, null, list);
    }

    /** The "+" button of the list, then a row of its menu: old lists (0), nomenclature (1), frequent articles (2). */
    private static Activity addFrom(Activity list, int row) throws Exception {
        // The "+" button is reached through the prepare page's root view.
        AppDriver.click(page(list, PrepareListFragment.class).getRootView().findViewById(R.id.add_button));
        PrepareListAddBottomDialog menu = ListsDriver.dialog(list, PrepareListAddBottomDialog.class);
        ListsDriver.tapRow((ListView) ListsDriver.in(menu, R.id.dialog_bottom_list), row);
        // Waits up to 10 seconds for the screen the menu row starts.
        return ListsDriver.open(list, 10000);
    }

    /** The list of the n-th page of that kind in the nomenclature screen (univers, shelves, families). */
    private static ListView catalogPage(Activity catalog, Class<? extends Fragment> kind, int n) {
        List<Fragment> pages = new ArrayList<>();
        // Fragments are kept in the fragment manager's order, and n indexes only those of the
        // requested kind, so it throws if fewer pages of that kind exist.
        for (Fragment f : ((FragmentActivity) catalog).getSupportFragmentManager().getFragments()) {
            if (kind.isInstance(f)) {
                pages.add(f);
            }
        }
        // The families fragment holds its list under a different id from the univers and shelf
        // pages.
        return (ListView) pages.get(n).getView().findViewById(
                kind == AddArticleFromListFragment.class ? R.id.catalog_details_bottom_bar : R.id.catalog_list);
    }

    private static List<String> sorted(String... values) {
        return sorted(Arrays.asList(values));
    }

    private static List<String> sorted(List<String> values) {
        // The values are copied before sorting, so the caller's list is never reordered.
        List<String> copy = new ArrayList<>(values);
        Collections.sort(copy);
        return copy;
    }
}
