/*
 * Shows a full-screen search dialog that adds an article to the shopping list of the hosting
 * PrepareListActivity. Each text change capitalises the first letter and stores the text and its
 * length in fields. From three characters on, it also queries DataManager and refreshes the inner
 * adapter. The adapter reads those same fields: row 0 offers to create an article from the typed
 * text, and the following rows show the matches. A tap adds the new or chosen article, saves the
 * list, sends an analytics event and dismisses the dialog. Dismissing releases the list, the
 * adapter, the results and the edit text.
 */
package com.zalrofen.moninter.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrofen.moninter.DataManager;
import com.zalrofen.moninter.R;
import com.zalrofen.moninter.model.Article;
import com.zalrofen.moninter.model.Shelf;
import com.zalrofen.moninter.model.ShoppingList;
import com.zalrofen.moninter.ui.BaseActivity;
import com.zalrofen.moninter.ui.components.ClickableEditText;
import com.zalrofen.moninter.ui.shoppinglist.PrepareListActivity;
import com.zalrofen.moninter.utils.StringUtils;
import com.zalrofen.moninter.utils.analytics.AnalyticsHelper;

import java.util.ArrayList;

public class SearchArticlesDialog extends DialogFragment implements OnItemClickListener
{
    /**
     * Typed text with its first letter upper-cased, written by the text watcher and read by the
     * adapter to build row 0.
     */
    private String searchFieldContent;
    /**
     * Length of the typed text; zero hides the list and makes getCount return 0.
     */
    private int searchFieldContentLength;

    /**
     * Latest search results, replaced by each query from three characters on and emptied below
     * that; the adapter shows them from row 1 on.
     */
    ArrayList<Article> articles;

    private ClickableEditText clickableEditText;
    private SearchListAdapter adapter;
    private ListView list;

    /**
     * Row view holder; the text view's tag carries either the typed name (row 0) or the matched
     * Article, which onItemClick reads back.
     */
    static class SearchArticleHolder
    {
        TextView text;
        ImageView plus;
    }

    public SearchArticlesDialog()
    {
        super();
        setCancelable(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // A restored instance is dismissed at once, because onCreateDialog builds the content only
        // when there is no saved state.
        if (savedInstanceState != null)
        {
            dismiss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        Dialog dialog = new Dialog(getActivity(), R.style.SearchDialog);
        // With saved state the bare dialog is returned, and onCreate has already dismissed it.
        if (savedInstanceState == null)
        {
            /*
             * GESTION TRACKAGE
             */
            ((BaseActivity)getActivity()).sendScreen("Ecran - Listes - Ajout depuis la recherche");
            /*
             * FIN GESTION TRACKAGE
             */

            LayoutInflater inflater = LayoutInflater.from(getActivity());
            View root = inflater.inflate(R.layout.prepare_list_search_layout, null);
            clickableEditText = (ClickableEditText)root.findViewById(R.id.add_button_message);
            clickableEditText.setSearchEdittext();
            clickableEditText.getEditText().setPadding(5, 5, 5, 5);
            clickableEditText.getEditText().addTextChangedListener(new TextWatcher()
                {
                    private static final int MIN_CONTENT_LENGTH = 3;

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count)
                    {
                        // Example: "lait" becomes "Lait", a single "l" becomes "L", and an empty
                        // text stays empty.
                        searchFieldContentLength = s.length();
                        if(searchFieldContentLength > 1)
                        {
                            String firstLetter = s.toString().substring(0,1).toUpperCase();
                            searchFieldContent = firstLetter + s.toString().substring(1,searchFieldContentLength);
                        }
                        else
                        {
                            searchFieldContent = s.toString().toUpperCase();
                        }
                        list.setVisibility(searchFieldContentLength == 0 ? View.GONE : View.VISIBLE);

                        // Below three characters no query runs: "la" clears earlier results, so
                        // only the create row remains while the text is not empty.
                        if (searchFieldContentLength >= MIN_CONTENT_LENGTH)
                        {
                        	articles = DataManager.getInstance().searchArticles(StringUtils.getSearchStrings(searchFieldContent));
                        }
                        else if (articles != null)
                        {
                            articles.clear();
                        }
                        // The adapter is created later in this method and set to null by dismiss,
                        // so the refresh is guarded.
                        if (adapter != null)
                        {
                            adapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after)
                    {
                    }

                    @Override
                    public void afterTextChanged(Editable s)
                    {
                    }
                }
            );

            OnClickListener listener = new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Emptying the text runs the watcher above, which hides the list.
                    clickableEditText.getEditText().setText("");
                }
            };
            clickableEditText.setListener(listener);
            // The filter variation and the no-suggestions flag are added to the existing input
            // type instead of replacing it.
            clickableEditText.getEditText().setInputType(clickableEditText.getEditText().getInputType()
                                                                             | EditorInfo.TYPE_TEXT_FLAG_NO_SUGGESTIONS
                                                                             | EditorInfo.TYPE_TEXT_VARIATION_FILTER);
            clickableEditText.getEditText().setOnFocusChangeListener(new View.OnFocusChangeListener()
            {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus)
                    {
                        if (v.equals(clickableEditText.getEditText())
                        	&& getActivity() instanceof BaseActivity)
                            ((BaseActivity)getActivity()).showKeyboard(v);
                    }
                }
            );

            OnClickListener cancelButtonListener = new OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        dismiss();
                    }
                };
            root.findViewById(R.id.add_button_cancel).setOnClickListener(cancelButtonListener);

            dialog.setContentView(root);

            WindowManager.LayoutParams wmlp = dialog.getWindow().getAttributes();
            wmlp.gravity = Gravity.CENTER;
            // The window fills the screen in both directions.
            wmlp.width = WindowManager.LayoutParams.MATCH_PARENT;
            wmlp.height = WindowManager.LayoutParams.MATCH_PARENT;
            dialog.getWindow().setAttributes(wmlp);

            adapter = new SearchListAdapter(getActivity(), R.layout.search_list_item_row);
            list = (ListView)root.findViewById(R.id.prepare_list_search_listview);

            list.setAdapter(adapter);

            // The dialog itself handles row taps in onItemClick.
            list.setOnItemClickListener(this);
        }
        return dialog;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterview, View view, int position, long id)
    {
    	// Stays null for existing articles, so only a created article carries a label in the
    	// analytics event.
    	String analyticsLabel = null;
    	
        Article articleToAdd = null;
        // Si le produit n'existe pas
        if (position == 0)
        {
            // getView tags row 0's text view with the typed String, which becomes the new
            // article's name.
            String articleName = (String)((SearchArticleHolder)view.getTag()).text.getTag();
            articleToAdd = Article.createArticle(articleName);
            articleToAdd.setAmount(1);

            if (getActivity() instanceof PrepareListActivity)
            {
                ShoppingList shoppingList = ((PrepareListActivity)getActivity()).getShoppingList();
                shoppingList.addArticle(articleToAdd);
                // The list is saved first, then the activity refreshes using the single id of the
                // added article.
                DataManager.getInstance().insertOrUpdateShoppingList(shoppingList);

                long[] ids = new long[1];
                ids[0] = articleToAdd.getId();
                ((PrepareListActivity)getActivity()).updateArticles(ids);
            }
            
            analyticsLabel = "Produit créé par l'utilisateur";
            
        }
        // Si le produit existe
        else
        {
            // Rows from 1 on carry the matched Article itself in the tag.
            articleToAdd = (Article)((SearchArticleHolder)view.getTag()).text.getTag();
            articleToAdd.setAmount(1);

            if (getActivity() instanceof PrepareListActivity)
            {
                ShoppingList shoppingList = ((PrepareListActivity)getActivity()).getShoppingList();
                shoppingList.addArticle(articleToAdd);
                DataManager.getInstance().insertOrUpdateShoppingList(shoppingList);

                long[] ids = new long[1];
                ids[0] = articleToAdd.getId();
                ((PrepareListActivity)getActivity()).updateArticles(ids);
            }
        }
        
        // The event value is the id of the added article.
        AnalyticsHelper.sendEvent(getActivity(),
                                  "Liste de courses",
                                  "produits ajoutés - recherche",
                                  analyticsLabel,
                                  articleToAdd.getId());

        dismiss();
    }

    @Override
    public void dismiss()
    {
        // Each reference is released and set to null; the null checks let dismiss run before
        // onCreateDialog has built the views or more than once.
        if (list != null)
        {
            list.setAdapter(null);
            list.setOnItemClickListener(null);
            list = null;
        }
        if (adapter != null)
        {
            adapter.clear();
            adapter = null;
        }
        if (articles != null)
        {
            articles.clear();
            articles = null;
        }
        if (clickableEditText != null)
        {
            // The keyboard is hidden before the edit text is torn down.
            if (getActivity() instanceof BaseActivity)
                ((BaseActivity)getActivity()).hideKeyboard(clickableEditText.getEditText());
            clickableEditText.onDestroy();
        }

        super.dismiss();
    }

    /**
     * Takes its rows from the dialog's articles and typed-text fields instead of its own backing
     * array, which is why getCount and getItem are overridden.
     */
    class SearchListAdapter extends ArrayAdapter<Article>
    {
        private int resId;
        private LayoutInflater inflater;
        private SearchArticleHolder searchArticleHolder;

        public SearchListAdapter(Context context, int resource)
        {
            super(context, resource);

            resId = resource;
            inflater = LayoutInflater.from(context);
            searchArticleHolder = new SearchArticleHolder();
        }

        @Override
        public int getCount()
        {
            // Example: three matches give four rows, typed text with no match gives one row, and
            // empty text gives none.
            if (articles != null && !articles.isEmpty())
            {
            	return articles.size() + 1;
            }
            else if (searchFieldContentLength > 0)
            {
            	return 1;
            }
            return 0;
        }

        @Override
        public Article getItem(int position)
        {
            if (articles != null && !articles.isEmpty())
            {
            	// Shifted by one because row 0 is the create row; returns null when there are no
            	// results.
            	return articles.get(position - 1);
            }
            return null;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            // New rows get a holder stored in their tag; recycled rows reuse it.
            if (convertView == null)
            {
                convertView = inflater.inflate(resId, null);
                searchArticleHolder = new SearchArticleHolder();
                searchArticleHolder.text =(TextView)convertView.findViewById(R.id.search_list_text);
                searchArticleHolder.plus = (ImageView)convertView.findViewById(R.id.search_list_plus);
                convertView.setTag(searchArticleHolder);
            }
            else
            {
                searchArticleHolder = (SearchArticleHolder)convertView.getTag();
            }

            String add = getString(R.string.search_add_unknow);
            String message = add;
            int length = 0;

            // On affiche l'article a ajouter en haut de la liste, et les articles existant en dessous
            if (position == 0)
            {
            	// The typed text is appended to the prefix and followed by a closing quote, hence
            	// the extra one in length.
            	message += searchFieldContent + "\"";
            	length = searchFieldContent.length() + 1;
            	searchArticleHolder.text.setTag(searchFieldContent);

            	// A lone create row uses the middle background; otherwise it is the top of the
            	// stack.
            	int backgroundResource = getCount() == 1 ? R.drawable.search_item_background_middle : R.drawable.search_item_background_top;
            	convertView.setBackgroundResource(backgroundResource);
            }
            else
            {
                Article currentArticle = getItem(position);
                searchArticleHolder.text.setTag(currentArticle);
                length = currentArticle.getName().length() + 1;

                // The article's shelf id is looked up as a category and cast to Shelf to get its
                // name for the message.
                Shelf shelf = (Shelf)DataManager.getInstance().getCategory(currentArticle.getShelfId());

                message = getString(R.string.search_add_article,
                                    currentArticle.getName(),
                                    shelf.getName());

                int backgroundResource = R.drawable.dialog_item_background;
                // The last row gets the bottom background, closing the stack.
                if (position == getCount() - 1)
                {
                	backgroundResource = R.drawable.search_item_background_bottom;
                }
                convertView.setBackgroundResource(backgroundResource);
            }

            // On recupere le spannable, et on l'ajoue a notre TextView
            SpannableString info_spannable = new SpannableString(message);
            // Black colour starts one character before the end of the prefix and spans length more
            // characters; with a 10-character prefix and "Lait" in row 0, length is 5 and the span
            // runs from 9 to 15, the end of the message.
            info_spannable.setSpan(new ForegroundColorSpan(getActivity().getResources().getColor(R.color.black)),
                                   add.length() - 1,
                                   add.length() + length,
                                   Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            searchArticleHolder.text.setText(info_spannable);
            searchArticleHolder.plus.setBackgroundResource(R.drawable.button_background_red_mfsc_gradient);
            searchArticleHolder.plus.setImageResource(R.drawable.ic_search_plus_white);

            return convertView;
        }
    }
}
