/*
 * Shows one catalog article and lets the user add it to a shopping list or share it. init reads
 * the arguments stored by newInstance and asks DataManager for the article; if it is there,
 * setValues fills the views, otherwise a blocking progress dialog waits for a
 * CatalogArticleLoadedEvent. setValues fills the name, descriptions and picture, and uses
 * setMecaZone for each of the three price zones. The add button either adds the article straight
 * to the default shopping list or opens a dialog to choose a list, and the Otto @Subscribe
 * handlers post their UI work to the inherited handler only while the activity is alive.
 */
package com.zalrofen.moninter.ui.catalog;

import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zalrofen.moninter.DataManager;
import com.zalrofen.moninter.R;
import com.zalrofen.moninter.event.CatalogArticleLoadedEvent;
import com.zalrofen.moninter.event.DefaultShoppingListDefinedEvent;
import com.zalrofen.moninter.model.CatalogArticle;
import com.zalrofen.moninter.model.GenericArticle;
import com.zalrofen.moninter.model.ShoppingList;
import com.zalrofen.moninter.ui.BaseActivity;
import com.zalrofen.moninter.ui.BaseFragment;
import com.zalrofen.moninter.ui.components.ClickeableContentTextView;
import com.zalrofen.moninter.ui.components.CustomToastAddArticles;
import com.zalrofen.moninter.ui.components.TypefaceTextView;
import com.zalrofen.moninter.ui.dialog.AddCatalogArticleDialog;
import com.zalrofen.moninter.ui.dialog.ConnectionAlertDialog;
import com.zalrofen.moninter.utils.BatchHelper;
import com.zalrofen.moninter.utils.DateHelper;
import com.zalrofen.moninter.utils.ImageHelper;
import com.zalrofen.moninter.utils.analytics.AnalyticsHelper;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

public class CatalogArticleFragment extends BaseFragment {

    public static final String SHARE_MESSAGE_TYPE_PLAIN = "text/plain";
    public static final String SHARE_MESSAGE_TYPE_IMAGE = "image/png";
    public static final String SHARE_MESSAGE_TYPE_RFC_828 = "message/rfc822";

    /**
     * Display names passed to share; share compares the name against the same literal as
     * APP_NAME_TWITTER to pick the short text, and shows it in the error dialog when no app
     * matches.
     */
    public static final String APP_NAME_FACEBOOK = "Facebook";
    public static final String APP_NAME_GMAIL = "Gmail";
    public static final String APP_NAME_TWITTER = "Twitter";

    /**
     * Matched with contains against each resolved package name in share, so any installed package
     * whose name includes this string counts as a target.
     */
    public static final String PACKAGE_NAME_FACEBOOK = "com.facebook.katana";
    public static final String PACKAGE_NAME_GMAIL = "com.google.android.gm";
    public static final String PACKAGE_NAME_TWITTER = "com.twitter.android";
    private static final String CATALOG_ID ="catalogId";

    /**
     * Line limit given to both expandable text views, the description and the mentions, in init.
     */
    private static final int MAX_LINES = 4;

    private View emptyContainer;
    private View mainContainer;
    private View shareContainer;

    private TypefaceTextView emptyTextView;
    private TypefaceTextView desc2;
    private TypefaceTextView desc3;

    private ImageView shareFacebook;
    private ImageView shareMail;
    private ImageView shareTwitter;
    private ImageView imageView;
    private TextView name;
    private ClickeableContentTextView desc;
    private ClickeableContentTextView mentions;
    private TextView addButton;

    private LinearLayout priceContainer;
    private LinearLayout promoContainer;
    private LinearLayout finalPriceContainer;

    private ProgressDialog loadingDialog;
    /**
     * Set in init from the cache or later by setValues; the add button reloads it from the cache
     * if it is still null when clicked.
     */
    private CatalogArticle article;
    /**
     * Read from the arguments in init and sent as a string to BatchHelper whenever the add button
     * is used.
     */
    private int catalogID;

    /**
     * Creates a new instance of CatalogArticleFragment
     *
     * @param index         The position of the article
     * @param articleId     The id of the article to show
     * @param showAddButton Whether the add button is shown
     * @param catalogID     The id of the catalog
     */
    public static CatalogArticleFragment newInstance(int index, int articleId, boolean showAddButton, int catalogID) {
        CatalogArticleFragment result = new CatalogArticleFragment();
        Bundle arg = new Bundle();
        arg.putInt("index", index);
        // The article id and the add-button flag are keyed by the class names of Integer and
        // Boolean; init and the load event handler read them back with these same keys.
        arg.putInt(Integer.class.getName(), articleId);
        arg.putInt(CATALOG_ID, catalogID);
        arg.putBoolean(Boolean.class.getName(), showAddButton);
        result.setArguments(arg);
        return result;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // attachToRoot is false because the fragment's view is returned to the framework, which
        // attaches it to the container itself.
        View result = inflater.inflate(R.layout.fragment_catalog_article, container, false);
        init(result);
        return result;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the bitmap from the image view and the field so the destroyed fragment no longer
        // refers to it; the null check covers a fragment whose view was never created.
        if (imageView != null) {
            imageView.setImageBitmap(null);
            imageView = null;
        }
    }

    /**
     * Initializes UI elements and retrieves the catalog article
     *
     * @param root The view root
     */
    private void init(View root) {
        catalogID = getArguments().getInt(CATALOG_ID);

        // A null result here leads to the progress dialog at the end of init, which stays up until
        // onCatalogArticleLoadedEvent supplies the article or an error.
        article = DataManager.getInstance().getCatalogArticle(getArguments().getInt(Integer.class.getName()));

        emptyContainer = root.findViewById(R.id.catalog_article_empty_container);
        mainContainer = root.findViewById(R.id.catalog_article_main_container);
        shareContainer = root.findViewById(R.id.catalog_article_share_container);

        emptyTextView = (TypefaceTextView) root.findViewById(R.id.catalog_article_empty_message);

        desc3 = (TypefaceTextView) root.findViewById(R.id.catalog_article_desc_3);
        desc2 = (TypefaceTextView) root.findViewById(R.id.catalog_article_desc_2);

        shareFacebook = (ImageView) root.findViewById(R.id.catalog_article_share_facebook);
        shareMail = (ImageView) root.findViewById(R.id.catalog_article_share_mail);
        shareTwitter = (ImageView) root.findViewById(R.id.catalog_article_share_twitter);

        imageView = (ImageView) root.findViewById(R.id.catalog_article_img);
        name = (TextView) root.findViewById(R.id.catalog_article_name);
        desc = (ClickeableContentTextView) root.findViewById(R.id.catalog_article_desc);
        mentions = (ClickeableContentTextView) root.findViewById(R.id.catalog_article_mentions);
        addButton = (TextView) root.findViewById(R.id.catalog_article_add_button);

        priceContainer = (LinearLayout) root.findViewById(R.id.catalog_article_price_container);
        promoContainer = (LinearLayout) root.findViewById(R.id.catalog_article_promo_container);
        finalPriceContainer = (LinearLayout) root.findViewById(R.id.catalog_article_final_price_container);


        desc.setMaxLine(MAX_LINES);
        // Both expandable text views get the same scroll view.
        desc.setScrollView((ScrollView) root.findViewById(R.id.catalog_article_scroll_view));

        mentions.setMaxLine(MAX_LINES);
        mentions.setScrollView((ScrollView) root.findViewById(R.id.catalog_article_scroll_view));

        shareFacebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each share button calls share with a display name and a package fragment; share
                // does the matching and builds the intents.
                share(APP_NAME_FACEBOOK, PACKAGE_NAME_FACEBOOK);
            }
        });

        shareMail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                share(APP_NAME_GMAIL, PACKAGE_NAME_GMAIL);
            }
        });

        shareTwitter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                share(APP_NAME_TWITTER, PACKAGE_NAME_TWITTER);
            }
        });


        // Bundle.getBoolean returns false when the key is absent, so the button is hidden unless
        // newInstance passed true.
        boolean showAddBtn = getArguments().getBoolean(Boolean.class.getName());
        if (showAddBtn) {
            // A default list id above zero picks the "add to my list" label;
            // onDefaultShoppingListDialog recomputes the same choice when a default list is
            // defined later.
            addButton.setText(getString(DataManager.getInstance().getDefaultShoppingListId() > 0 ? R.string.catalog_article_add_to_my_list : R.string.catalog_article_add_to_list));
            addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The default list is checked again at click time, because it may have been
                    // defined after the label was set.
                    if (DataManager.getInstance().getDefaultShoppingListId() > 0) {
                        ShoppingList shoppingList = DataManager.getInstance().getShoppingList(DataManager.getInstance().getDefaultShoppingListId());
                        if (article == null) {
                            article = DataManager.getInstance().getCatalogArticle(getArguments().getInt(Integer.class.getName()));
                        }
                        // The article gets a fixed shelf id and an amount of one before it is
                        // added to the list.
                        article.setShelfId(98001L);
                        article.setAmount(1);

                        // If the default id points to no stored list, nothing is added and no
                        // toast is shown, but the analytics event below is still sent.
                        if (shoppingList != null) {
                            shoppingList.addArticle(article);
                            DataManager.getInstance().insertOrUpdateShoppingList(shoppingList);


                            // The toast takes a list, so the single article is wrapped in a
                            // one-element list.
                            ArrayList<GenericArticle> articles = new ArrayList<>();
                            articles.add(article);


                            BatchHelper.setAddedOfferFromFlyer(String.valueOf(catalogID));
                            CustomToastAddArticles toast = new CustomToastAddArticles(getActivity().getApplicationContext(), articles, shoppingList.getName());
                            toast.show();
                        }

                        AnalyticsHelper.sendEvent(getActivity(), "Prospectus", "produits ajoutés - prospectus", article.getName(), Long.valueOf(article.getId()));

                    } else {

                        // Without a default list, the dialog receives the article as loaded so far
                        // and handles the choice of list.
                        BatchHelper.setAddedOfferFromFlyer(String.valueOf(catalogID));
                        AddCatalogArticleDialog dialog = new AddCatalogArticleDialog(article);
                        ((BaseActivity) getActivity()).showDialog(dialog);
                    }
                }
            });
        } else {
            addButton.setVisibility(View.GONE);
        }

        if (article != null) {
            setValues(article);
        } else {
            // Not cancellable, so the user cannot use the half-filled screen;
            // onCatalogArticleLoadedEvent dismisses it whatever the outcome.
            loadingDialog = ProgressDialog.show(getActivity(), "", getString(R.string.please_wait), true);
            loadingDialog.setCancelable(false);
        }
    }

    /**
     * Displays the catalog article's data into the UI elements
     *
     * @param article The article to display
     */
    private void setValues(CatalogArticle article) {
        // A null article leaves every view as it is.
        if (article != null) {
            article.setName(article.getName());
            this.article = article;

            ((CatalogArticleActivity) getActivity()).updateActionBar(article.getName());

            String pictureUrl = article.getPictureUrl();
            Bitmap bitmap = null;


            try {
                // A NullPointerException from the cache lookup is treated the same as a cache miss
                // and falls through to the download below.
                bitmap = DataManager.getInstance().getImage(pictureUrl);
            } catch (NullPointerException e) {
            }

            if (bitmap == null) {
                // The listener gets back the image view passed below as the view argument, and
                // only sets the bitmap when the activity is still running and the download
                // produced one.
                DataManager.getInstance().downloadImage(getActivity(), new ImageHelper.ImageDownloadListener() {
                    @Override
                    public void onImageDownloaded(String url, final Bitmap bitmap, final View view) {
                        if (getActivity() != null && !getActivity().isFinishing()) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (bitmap != null) {
                                        ((ImageView) view).setImageBitmap(bitmap);
                                    }
                                }
                            });
                        }
                    }

                }, pictureUrl, imageView, false, true);
            } else {
                imageView.setImageBitmap(bitmap);
            }

            name.setText(article.getName());

            desc.setTextContent(article.getDescription());

            // The third description is made visible only when it has text.
            if (!TextUtils.isEmpty(article.getDescription3())) {
                desc3.setVisibility(View.VISIBLE);
                desc3.setText(article.getDescription3());
            }

            // The second description always becomes visible; when the article has none, it shows
            // the validity period, with the start and end dates in numeric form.
            if (!TextUtils.isEmpty(article.getDescription2())) {
                desc2.setVisibility(View.VISIBLE);
                desc2.setText(article.getDescription2());
            } else {
                desc2.setVisibility(View.VISIBLE);
                desc2.setText(getString(R.string.catalog_article_validity,
                                        DateHelper.getNumericFormat(article.getValidityStartDateParsed()), DateHelper.getNumericFormat(article.getValidityEndDateParsed())));
            }

            // Mentions are set only when they have text; otherwise the view keeps its layout
            // content.
            if (!TextUtils.isEmpty(article.getMentions())) {
                mentions.setTextContent(article.getMentions());
            }

            // Zones one to three go to the price, promo and final price containers; a null zone
            // hides its container.
            setMecaZone(article.getZone1(), priceContainer);
            setMecaZone(article.getZone2(), promoContainer);
            setMecaZone(article.getZone3(), finalPriceContainer);
        }
    }

    /**
     * Displays the catalog article's meca zone
     *
     * @param meca      The meca data to show
     * @param container The view that contains the meca UI elements
     */
    private void setMecaZone(CatalogArticle.MecaZone meca, View container) {
        // Each zone has three optional lines (top wording, value, bottom wording), each shown with
        // its own colour only when it has text and hidden otherwise.
        if (meca != null) {
            container.setVisibility(View.VISIBLE);
            TextView top = (TextView) container.findViewById(R.id.catalog_article_top_message);
            TextView price = (TextView) container.findViewById(R.id.catalog_article_price_value);
            TextView bottom = (TextView) container.findViewById(R.id.catalog_article_bottom_message);

            // An empty colour string falls back to the default drawable; otherwise the parsed
            // colour value from the zone is used.
            if (TextUtils.isEmpty(meca.getBackgroundColor())) {
                container.setBackgroundResource(R.drawable.catalog_article_meca_default_background);
            } else {
                container.setBackgroundColor(meca.getBackgroundColorValue());
            }

            if (!TextUtils.isEmpty(meca.getWordingTop())) {
                top.setText(meca.getWordingTop());
                top.setTextColor(meca.getColorTopValue());
                top.setVisibility(View.VISIBLE);
            } else {
                top.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(meca.getValue())) {
                price.setText(meca.getValue());
                price.setTextColor(meca.getColorMiddleValue());
                if (meca.isCrossed()) {
                    // The strike-through flag is OR-ed into the existing paint flags, so the other
                    // flags stay set; for example, a crossed zone with value "5,00" shows that
                    // value struck through.
                    price.setPaintFlags(price.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                }

                price.setVisibility(View.VISIBLE);
            } else {
                price.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(meca.getWordingBottom())) {
                bottom.setText(meca.getWordingBottom());
                bottom.setTextColor(meca.getColorBottomValue());
                bottom.setVisibility(View.VISIBLE);
            } else {
                bottom.setVisibility(View.GONE);
            }
        } else {
            container.setVisibility(View.GONE);
        }
    }

    @Subscribe
    public void onCatalogArticleLoadedEvent(final CatalogArticleLoadedEvent event) {
        // Events that arrive after the activity has gone or while it is finishing are dropped; the
        // UI work is posted through the handler.
        if (getActivity() != null && !getActivity().isFinishing()) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    CatalogArticle catalogArticle = event.getCatalogArticle();
                    if (catalogArticle != null) {
                        setEmptyViewVisibility(false);
                        setValues(catalogArticle);
                    } else {
                        // When the event carries no article, the SQL store is tried with the same
                        // article id before the error view is shown.
                        catalogArticle = DataManager.getInstance().getCatalogArticleFromSql(getArguments().getInt(Integer.class.getName()));
                        if (catalogArticle != null) {
                            setEmptyViewVisibility(false);
                            setValues(catalogArticle);
                        } else {
                            setEmptyViewVisibility(true);
                            emptyTextView.setText(getString(R.string.catalog_article_error_message));
                        }
                    }
                    // The dialog exists only if init found no article, hence the null check.
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                }
            });
        }
    }

    @Subscribe
    public void onDefaultShoppingListDialog(final DefaultShoppingListDefinedEvent event) {
        if (getActivity() != null && !getActivity().isFinishing()) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    addButton.setText(getString(DataManager.getInstance().getDefaultShoppingListId() > 0 ? R.string.catalog_article_add_to_my_list : R.string.catalog_article_add_to_list));
                }
            });
        }
    }

    /**
     * Sets the visibility of an empty UI (in case the article could not be loaded)
     *
     * @param isVisible If the article could not be loaded
     */
    private void setEmptyViewVisibility(boolean isVisible) {
        // The error state shows only the empty container; the normal state shows the main and
        // share containers and hides the empty one.
        emptyContainer.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        mainContainer.setVisibility(isVisible ? View.GONE : View.VISIBLE);
        shareContainer.setVisibility(isVisible ? View.GONE : View.VISIBLE);
    }

    /**
     * Triggered when the user clicks on a share button
     *
     * @param appName         The name of the selected app
     * @param shareUsingApp   The app to use for the share
     */
    public void share(String appName, String shareUsingApp)
    {
        List<Intent> targets = new ArrayList<>();
        Intent send = new Intent();

        send.setAction("android.intent.action.SEND");
        // This probe intent is used only to list the activities that accept plain-text SEND; the
        // real intents are built per match below.
        send.setType("text/plain");

        List<ResolveInfo> resInfos = getActivity().getPackageManager().queryIntentActivities(send, 0);

        if(!resInfos.isEmpty()) {
            for(ResolveInfo resInfo : resInfos) {
            String packageName = resInfo.activityInfo.packageName;
            // Every matching activity gets its own explicit intent, so a package that exposes two
            // share activities yields two targets.
            if(packageName.contains(shareUsingApp)) {
                Intent intent = new Intent();

                intent.setComponent(new ComponentName(packageName, resInfo.activityInfo.name));
                intent.setAction("android.intent.action.SEND");
                // The subject is the article name; the body text adds the zone result as a suffix.
                intent.putExtra("android.intent.extra.SUBJECT", article.getName());

                // For example, a zone result "-30%" becomes ", -30%" after the name, and an empty
                // result adds nothing.
                String meca = "";
                if (!TextUtils.isEmpty(article.getMecaResult())) {
                    meca = ", " + article.getMecaResult();
                }

                if (appName.equals("Twitter")) {
                    intent.putExtra("android.intent.extra.TEXT", getString(R.string.catalog_article_share_twitter_message, article.getName(), meca));
                } else {
                    intent.putExtra("android.intent.extra.TEXT", getString(R.string.catalog_article_share_internet_message, article.getName(), meca));
                }

                // Screenshot of the current screen, attached to the share
                String pathofBmp ;
                // A screenshot of the content view is drawn into an RGB_565 bitmap, with no alpha.
                // It is taken once for each matching activity, so each target gets its own copy in
                // the media store.
                View v = getActivity().getWindow().getDecorView().findViewById(android.R.id.content);
                Bitmap bm = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.RGB_565);
                Canvas c = new Canvas(bm);
                v.draw(c);
                // insertImage returns the new image's URI as a string, or null if the insert
                // fails; the stream extra is added only when a URI came back.
                pathofBmp = MediaStore.Images.Media.insertImage(getActivity().getContentResolver(), bm,"title", null);


                // FLAG_ACTIVITY_NEW_TASK starts the share target in its own task.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                if (!TextUtils.isEmpty(pathofBmp)) {
                    intent.putExtra("android.intent.extra.STREAM", Uri.parse(pathofBmp));
                }


                // The type is set to PNG even when no screenshot URI was attached; setPackage pins
                // the intent to the matched app.
                intent.setType("image/png");
                intent.setPackage(packageName);

                targets.add(intent);
            }
        }

            if (!targets.isEmpty()) {

                // The first target becomes the chooser's main intent and the rest are listed as
                // initial intents; for example, three matches give one main intent plus two extra
                // entries.
                Intent chooser = Intent.createChooser(targets.remove(0), "Choose app to share");
                chooser.putExtra("android.intent.extra.INITIAL_INTENTS", targets.toArray(new Parcelable[0]));
                startActivity(chooser);
            }
            else
            {
                // When no installed activity matches the package, an alert names the app instead
                // of opening a chooser.
                ConnectionAlertDialog dialog = new ConnectionAlertDialog(getString(R.string.catalog_article_share_error_message,appName));
                ((BaseActivity) getActivity()).showDialog(dialog);
            }
        }
    }


}
