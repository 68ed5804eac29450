package com.zalrofen.moninter.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.api.client.util.Key;
import com.zalrofen.moninter.utils.BatchHelper;

import java.util.ArrayList;

/**
 * Cette classe représente un rayon dans lequel il y a plusieurs {@link Category},
 * mais aussi des articles {@link GenericArticle} directement.
 */
public class Shelf extends Category implements Parcelable {

    /**
     * Cet id défini un rayon spécial, celui qui regroupe les avantages personnels
     */
    public static final long SHELF_PERSONAL_BENEFIT_ID = 97001;

    /**
     * Cet id défini un rayon spécial, celui qui regroupe les articles de promotions
     */
    public static final long SHELF_PROMOTIONS_ID = 98001;

    /**
     * Cet id défini un rayon spécial, celui qui regroupe les autres articles
     */
    public static final long SHELF_OTHERS_ID = 99001;

    /**
     * Sub-categories come from the JSON key "fils".
     */
    @Key("fils")
    private ArrayList<Category> categories;

    /**
     * Liste des articles directement dans ce rayon
     */
    private ArrayList<GenericArticle> articles;

    public ArrayList<GenericArticle> getArticles() {
        return articles;
    }

    /**
     * Cette méthode permet de renvoyer la liste des articles timbrés, ou null s'il n'y en a pas.
     */
    public ArrayList<GenericArticle> getStrippedArticles() {
        ArrayList<GenericArticle> strippedArticle = null;
        if (articles != null && !articles.isEmpty()) {
            strippedArticle = new ArrayList<>();
            for (GenericArticle article : articles) {
                if (article.isStripped()) {
                    strippedArticle.add(article);
                }
            }
            if (strippedArticle.isEmpty()) {
                strippedArticle = null;
            }
        }
        return strippedArticle;
    }

    /**
     * Cette méthode permet de renvoyer la liste des articles non timbrés, ou null s'il n'y en a pas.
     */
    public ArrayList<GenericArticle> getUnstrippedArticles() {
        ArrayList<GenericArticle> strippedArticle = null;
        if (articles != null && !articles.isEmpty()) {
            strippedArticle = new ArrayList<>();
            for (GenericArticle article : articles) {
                if (!article.isStripped()) {
                    strippedArticle.add(article);
                }
            }
            if (strippedArticle.isEmpty()) {
                strippedArticle = null;
            }
        }
        return strippedArticle;
    }

    public void setArticles(ArrayList<GenericArticle> articles) {
        this.articles = articles;
    }

    /**
     * Cette méthode permet d'ajouter un article à la fin de la liste des articles de ce rayon.
     */
    public boolean addArticle(GenericArticle article) {
        if (articles == null) {
            articles = new ArrayList<>();
        }
        return articles.add(article);
    }

    /**
     * Cette methode permet d'ajouter un article à une position particulière.
     */
    public void addArticle(int position, GenericArticle article) {
        if (articles == null) {
            articles = new ArrayList<>();
        }

        // A position at or past the end appends instead of throwing.
        if (position >= articles.size()) {
            articles.add(article);
        } else {
            articles.add(position, article);
        }
    }

    /**
     * Cette méthode permet d'enlever un certain article à la liste des articles de ce rayon.
     */
    public boolean removeArticle(GenericArticle article) {
        boolean isRemoved = false;
        // The name is recorded before the membership check, so it is recorded even when nothing is
        // removed. articles must be non-null.
        BatchHelper.setRemovedListItem(article.name);
        if (articles.contains(article)) {
            articles.remove(article);
            isRemoved = true;
        }
        return isRemoved;
    }

    public int indexOfArticle(GenericArticle article) {
        // Returns -1 when the article is absent. Matching uses the articles' equals.
        return (articles.contains(article)) ? articles.indexOf(article) : -1;
    }

    private int orderInShoppingList;

    public int getOrderInShoppingList() {
        return orderInShoppingList;
    }

    public void setOrderInShoppingList(int orderInShoppingList) {
        this.orderInShoppingList = orderInShoppingList;
    }

    /**
     * Both lists start empty, not null, so the add methods and clear work on a new shelf.
     */
    public Shelf() {
        categories = new ArrayList<>();
        articles = new ArrayList<>();
    }

    public ArrayList<Category> getCategories() {
        return categories;
    }

    /**
     * @return la liste des ids des catégories de ce rayon séparés par des virgules,
     * ou null s'il n'y a aucune catégorie.
     */
    public String getDataBaseFamilyIdsList() {
        // Categories with ids 3, 7 and 9 give "3,7,9", with no comma after the last.
        String result = null;
        if (categories != null && !categories.isEmpty()) {
            result = "";

            int index = 0;
            for (Category category : categories) {
                result += String.valueOf(category.getId());
                if (index < categories.size() - 1) {
                    result += ",";
                }
                index++;
            }
        }
        return result;
    }

    public void setCategories(ArrayList<Category> families) {
        this.categories = families;
    }

    /**
     * Cette méthode ajoute une famille à la liste des catégories de ce rayon.
     *
     * @param family {@link Family}
     */
    public void addFamily(Family family) {
        // A null family or a null category list is ignored without error.
        if (this.categories != null && family != null) {
            this.categories.add(family);
        }
    }

    public Shelf(Parcel in) {

    }

    public static final Creator<Shelf> CREATOR = new Creator<Shelf>() {
        @Override
        public Shelf createFromParcel(Parcel in) {
            return new Shelf(in);
        }

        @Override
        public Shelf[] newArray(int size) {
            return new Shelf[size];
        }
    };

    /**
     * Cette methode crée une copie de ce rayon pour la liste de courses,
     * vierge d'articles et de familles.
     */
    public Shelf cloneForShoppingList() {
        // The new shelf is already empty. Only name, id and ponderation are copied, so
        // orderInShoppingList starts at 0.
        Shelf shelf = new Shelf();

        shelf.clear();
        shelf.setName(this.name);
        shelf.setId(this.id);
        shelf.setPonderation(this.getPonderation());

        return shelf;
    }

    /**
     * Each category is cleared before the list itself is emptied.
     */
    @Override
    public void clear() {
        if (this.categories != null) {
            for (Category category : this.categories) {
                category.clear();

            }
            this.categories.clear();
        }
        if (this.articles != null) {
            this.articles.clear();
        }

    }

    /**
     * A null or empty article list yields "", so a shelf with no articles adds nothing to the
     * shared text. Otherwise the result is a line " - name" followed by each article's own text.
     */
    public String getSharedContent() {
        String result = "";
        if (this.articles != null && !this.articles.isEmpty()) {
            result = "\n" + " -" + " " + this.name + "\n";
            for (GenericArticle article : this.articles) {
                result += article.getSharedContent();
            }
        }
        return result;
    }


    /**
     * Two shelves are equal when id and name match; categories and articles are ignored. The other
     * shelf's name must be non-null.
     */
    @Override
    public boolean equals(Object o) {
        boolean b = false;
        if (o != null && o instanceof Shelf) {
            Shelf r = (Shelf) o;
            b = ((r.getId() == this.id) && (r.getName().equals(this.name)));
        }
        return b;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {

    }
}
