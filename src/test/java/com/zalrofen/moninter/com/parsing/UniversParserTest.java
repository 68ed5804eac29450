package com.zalrofen.moninter.com.parsing;

import static org.junit.Assert.assertEquals;

import com.zalrofen.moninter.model.Article;
import com.zalrofen.moninter.model.Category;
import com.zalrofen.moninter.model.Family;
import com.zalrofen.moninter.model.Shelf;
import com.zalrofen.moninter.model.Univers;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class UniversParserTest {

    @Test
    public void flattensTheTreeParentsFirstWithLevelsAndParents() throws Exception {
        JSONArray tree = new JSONArray("[{\"id\":1,\"libelle\":\"Frais\",\"fils\":["
                + "{\"id\":10,\"libelle\":\"Crèmerie\",\"ponderation\":5,\"fils\":["
                + "{\"id\":100,\"libelle\":\"Yaourts\",\"fils\":[{\"id\":1000,\"libelle\":\"Yaourt nature\"},"
                + "{\"id\":1001,\"libelle\":\"Crème fraîche\",\"topSelection\":true}]}]}]},"
                + "{\"id\":2,\"libelle\":\"Épicerie\"}]");

        UniversParser parser = new UniversParser(tree, -1, 0);
        parser.parseContent();
        ArrayList<Category> flat = parser.getCategories();

        assertEquals(4, flat.size());
        assertEquals(Univers.class, flat.get(0).getClass());
        assertEquals(Shelf.class, flat.get(1).getClass());
        assertEquals(Family.class, flat.get(2).getClass());
        assertEquals(2L, flat.get(3).getId());
        assertEquals(-1L, flat.get(0).getParentId());
        assertEquals(1L, flat.get(1).getParentId());
        assertEquals(10L, flat.get(2).getParentId());
        assertEquals(5, flat.get(1).getPonderation());
        assertEquals(1, flat.get(3).getPonderation());

        ArrayList<Article> articles = ((Family) flat.get(2)).getArticles();
        assertEquals(2, articles.size());
        assertEquals(100L, articles.get(1).getCategoryId());
        assertEquals(10L, articles.get(1).getShelfId());
        assertEquals(true, articles.get(1).isTopSelection());
    }
}
