/*
 * Turns the server's JSON nomenclature into Category objects by recursion. Each parser reads one
 * level of the tree and builds a Univers, Shelf or Family for each element. When an element has a
 * "fils" array, the parser either starts a child parser one level down, passing the element's id
 * as parent, or, at family level, reads that array as articles. The child's flat list is appended
 * right after its parent, so the result is a depth-first walk. Build a parser with its array,
 * parent id and level, call parseContent once, then read getCategories.
 */
package com.zalrofen.moninter.com.parsing;

import com.zalrofen.moninter.model.Article;
import com.zalrofen.moninter.model.Category;
import com.zalrofen.moninter.model.Family;
import com.zalrofen.moninter.model.Shelf;
import com.zalrofen.moninter.model.Univers;
import com.zalrofen.moninter.utils.StringUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Reads the nomenclature tree (univers, then shelves, then families under "fils", and the
 * articles under each family's "fils") into one flat list, parents before their children.
 * Children lists of univers and shelves are left empty: each element is inserted on its own.
 */
public class UniversParser {

    /**
     * May be null; parseContent then leaves the list empty.
     */
    private JSONArray content;
    /**
     * Id of the category holding this array, Category.UNDEFINED_PARENT for the univers.
     */
    private long parentId;
    /**
     * Level of the elements of this array; the children are read one level below.
     */
    private int level;

    /**
     * Never cleared, so a second parseContent call appends every element again.
     */
    private ArrayList<Category> categories;

    public UniversParser(JSONArray content, long parentId, int level) {
        this.content = content;
        this.parentId = parentId;
        this.level = level;
        this.categories = new ArrayList<Category>();
    }

    public void parseContent() throws JSONException {
        if (content == null) {
            return;
        }
        for (int i = 0; i < content.length(); i++) {
            JSONObject json = content.getJSONObject(i);
            Category category;
            // Example: a univers id 1 holding shelf 10, which holds family 100, gives the list [1,
            // 10, 100]. Their parent ids are the top parser's parentId, then 1, then 10.
            switch (level) {
                case Category.LEVEL_UNIVERS:
                    category = new Univers();
                    break;
                case Category.LEVEL_SHELF:
                    category = new Shelf();
                    break;
                default:
                    category = new Family();
                    break;
            }
            // getLong throws JSONException when "id" is absent, which ends the whole parse; the
            // optional fields below fall back instead.
            category.setId(json.getLong("id"));
            category.setName(json.optString("libelle", null));
            category.setLevel(level);
            category.setLevelName(json.optString("idNiveau", null));
            category.setParentId(parentId);
            // Without a ponderation the server's order is kept.
            category.setPonderation(json.optInt("ponderation", i));
            category.setImage(json.optString("nomImage", null));
            category.setKeyWords(json.optString("motsCles", null));
            categories.add(category);

            JSONArray children = json.optJSONArray("fils");
            if (children != null) {
                if (level < Category.LEVEL_FAMILY) {
                    UniversParser parser = new UniversParser(children, category.getId(), level + 1);
                    // If the child throws JSONException, it does so before addAll runs, so the
                    // child's partial list is never added.
                    parser.parseContent();
                    categories.addAll(parser.getCategories());
                } else {
                    ((Family) category).setArticles(parseArticles(children, (Family) category));
                }
            }
        }
    }

    /**
     * The articles take the family as category and its parent as shelf.
     */
    private ArrayList<Article> parseArticles(JSONArray children, Family family) throws JSONException {
        ArrayList<Article> articles = new ArrayList<Article>();
        for (int i = 0; i < children.length(); i++) {
            JSONObject json = children.getJSONObject(i);
            Article article = new Article();
            article.setId(json.getLong("id"));
            article.setName(json.optString("libelle", null));
            // searchLibelle is NOT NULL in the segment table.
            article.setSearchName(StringUtils.getSearchStrings(article.getName()));
            // Fixed at one below LEVEL_FAMILY rather than derived from the family's own level.
            article.setLevel(Category.LEVEL_FAMILY + 1);
            article.setLevelName(json.optString("idNiveau", null));
            article.setCategoryId(family.getId());
            // The family was read with its shelf's id as parent, so in the example above its
            // articles get category 100 and shelf 10.
            article.setShelfId(family.getParentId());
            article.setOrderInCategory(json.optInt("ponderation", i));
            article.setKeyWords(json.optString("motsCles", null));
            article.setTopSelection(json.optBoolean("topSelection"));
            articles.add(article);
        }
        return articles;
    }

    /**
     * Empty, never null, before parseContent.
     */
    public ArrayList<Category> getCategories() {
        return categories;
    }
}
