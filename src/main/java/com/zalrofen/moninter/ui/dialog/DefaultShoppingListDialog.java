/*
 * Shows a bottom-anchored dialog listing the user's shopping lists, sorted with
 * ShoppingListComparator, and marks with a check the list whose id matches the stored default id.
 * Tapping a row saves a new default, or clears it with -1 when the row is already the default. It
 * then shows a toast, posts a DefaultShoppingListDefinedEvent on the Otto bus and dismisses. The
 * fragment is registered on the bus from construction until onDismiss, and in that window a
 * MeasurableListViewDrawnEvent resizes the tap-to-close strip above the panel. With no lists, an
 * empty message replaces the list and the layout is rearranged so the panel sits at the bottom.
 */
package com.zalrofen.moninter.ui.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrofen.moninter.DataManager;
import com.zalrofen.moninter.R;
import com.zalrofen.moninter.event.BusProvider;
import com.zalrofen.moninter.event.DefaultShoppingListDefinedEvent;
import com.zalrofen.moninter.event.MeasurableListViewDrawnEvent;
import com.zalrofen.moninter.model.ShoppingList;
import com.zalrofen.moninter.ui.catalog.CatalogArticleActivity;
import com.zalrofen.moninter.ui.catalog.CatalogDetailsActivity;
import com.zalrofen.moninter.ui.catalog.CatalogListActivity;
import com.zalrofen.moninter.ui.components.CustomToastDefaultShoppingList;
import com.zalrofen.moninter.ui.components.TypefaceTextView;
import com.zalrofen.moninter.utils.DateHelper;
import com.zalrofen.moninter.utils.ShoppingListComparator;
import com.zalrofen.moninter.utils.analytics.AnalyticsHelper;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class DefaultShoppingListDialog extends DialogFragment {

	/**
	 * Read once in onCreateDialog. Both the row check marks and the click handler compare against
	 * this snapshot, not against a fresh read.
	 */
	private int defaultShoppingListId;
	/**
	 * Sorted in place when the dialog is built. The adapter reads this field directly instead of
	 * ArrayAdapter's own storage, so changes here only reach the list through
	 * notifyDataSetChanged.
	 */
	private ArrayList<ShoppingList> shoppingLists;

	private ListView list;
	private TextView emptyView;
	private TypefaceTextView clickToClose;
	private View root;

	/**
	 * Passed to every toast. It stays null when the no-argument constructor is used.
	 */
	private String catalogDetailsName;

	/**
	 * Registering in the constructor means bus events can arrive before the dialog is built. The
	 * matching unregister is in onDismiss.
	 */
	public DefaultShoppingListDialog() {
		BusProvider.getInstance().register(this);
	}

	/**
	 * Android recreates fragments through the no-argument constructor, so this value is not
	 * restored. A restored instance is dismissed in onCreate anyway.
	 */
	@SuppressLint("ValidFragment")
	public DefaultShoppingListDialog(String catalogDetailsName) {
		this.catalogDetailsName = catalogDetailsName;
		BusProvider.getInstance().register(this);
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The lists, views and default id are set only in onCreateDialog and are not saved, so a
		// restored instance closes instead of showing empty state.
		if (savedInstanceState != null) {
			dismiss();
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final Dialog dialog = new Dialog(getActivity(), R.style.BottomDialog);

		// On a restore, the bare dialog is returned without content, since onCreate has already
		// asked for dismissal.
		if (savedInstanceState == null) {

			root = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_default_list_bottom, null);

			root.findViewById(R.id.dialog_default_shoppinglist_click_to_close).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dismiss();
				}

			});

			list = (ListView) root.findViewById(R.id.dialog_default_shoppinglist_list);
			emptyView = (TextView) root.findViewById(R.id.dialog_default_shoppinglist_empty_message);
			clickToClose = (TypefaceTextView) root.findViewById(R.id.dialog_default_shoppinglist_click_to_close);
			shoppingLists = DataManager.getInstance().getShoppingListsLight();
			if (shoppingLists != null && !shoppingLists.isEmpty()) {
				Collections.sort(shoppingLists, new ShoppingListComparator());
			}

			defaultShoppingListId = DataManager.getInstance().getDefaultShoppingListId();
			((TypefaceTextView) root.findViewById(R.id.dialog_default_shoppinglist_title)).setText(getString(R.string.dialog_default_shopping_list_title));

			dialog.setContentView(root);
			dialog.setCanceledOnTouchOutside(true);
			// Pins the window to the bottom edge and stretches it to full width, matching the
			// bottom-sheet style.
			dialog.getWindow().setGravity(Gravity.BOTTOM);
			dialog.getWindow().getAttributes().width = WindowManager.LayoutParams.FILL_PARENT;

			list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> adapterView, View view, int index, long id) {
					// Only ShoppingList items react to a tap; any other item type is ignored and
					// the dialog stays open.
					if (adapterView.getItemAtPosition(index) instanceof ShoppingList) {
						ShoppingList selectedShoppingList = (ShoppingList) adapterView.getItemAtPosition(index);
						// Selecting the current default list clears the default
						if (selectedShoppingList.getId() == defaultShoppingListId) {
							// -1 is the value stored for "no default". The toast receives a null
							// name and the event a null list to report the cleared state.
							DataManager.getInstance().saveDefaultShoppingListId(-1);
							CustomToastDefaultShoppingList toast = new CustomToastDefaultShoppingList(getActivity(), null, catalogDetailsName);
							toast.show();
							BusProvider.getInstance().post(new DefaultShoppingListDefinedEvent(null));
						} else {
							DataManager.getInstance().saveDefaultShoppingListId(selectedShoppingList.getId());
							CustomToastDefaultShoppingList toast = new CustomToastDefaultShoppingList(getActivity(), selectedShoppingList.getName(), catalogDetailsName);
							toast.show();
							BusProvider.getInstance().post(new DefaultShoppingListDefinedEvent(selectedShoppingList));
							// Analytics is sent only when a new default is chosen, never on
							// clearing, and carries the list id as its value.
							AnalyticsHelper.sendEvent(getActivity(), "Prospectus", "prospectus - nouvelle liste par d\u00e9faut", null, Long.valueOf(selectedShoppingList.getId()));
						}
						dismiss();
					}
				}
			});

			// The layout id given here is not used for rows, because getView inflates its own row
			// layout.
			ShoppingListAdapter adapter = new ShoppingListAdapter(getActivity(), R.layout.my_lists_item_row);

			// A tap on the root background that no child view consumes closes the dialog.
			root.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					dismiss();
				}
			});

			if (shoppingLists != null && !shoppingLists.isEmpty()) {
				list.setAdapter(adapter);
				list.setVisibility(View.VISIBLE);
				emptyView.setVisibility(View.GONE);
			} else {
				list.setVisibility(View.GONE);
				emptyView.setVisibility(View.VISIBLE);
				// With no lists, the close strip fills all space above the main container, and the
				// container is re-pinned to the bottom with zero margins, so the empty message
				// sits at the screen's bottom.
				RelativeLayout.LayoutParams clickToCloseLP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
				clickToCloseLP.addRule(RelativeLayout.ABOVE, R.id.dialog_default_shoppinglist_main_container);
				clickToClose.setLayoutParams(clickToCloseLP);
				clickToClose.setVisibility(View.VISIBLE);
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				lp.setMargins(0, 0, 0, 0);
				lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				root.findViewById(R.id.dialog_default_shoppinglist_main_container).setLayoutParams(lp);
			}
		}

		return dialog;
	}

	/**
	 * Backed by the outer shoppingLists field and defaultShoppingListId rather than by
	 * ArrayAdapter's internal list.
	 */
	class ShoppingListAdapter extends ArrayAdapter<ShoppingList> {

		/**
		 * Display label per list id, rebuilt by setDateNames.
		 */
		private SparseArray<String> dateNames;

		private LayoutInflater inflater;
		/**
		 * A single holder reference is reused across getView calls; each call reassigns it before
		 * touching any view.
		 */
		private ShoppingListHolder shoppingListHolder;

		public ShoppingListAdapter(Context context, int resource) {
			super(context, resource);
			inflater = LayoutInflater.from(context);
			setDateNames();
		}

		@Override
		public void notifyDataSetChanged() {
			// Labels are rebuilt before notifying so that rows drawn after the change find a label
			// for every id.
			setDateNames();
			super.notifyDataSetChanged();
		}

		// Unnamed lists are labelled by their date, with a counter for repeated labels
		private void setDateNames() {
			if (shoppingLists != null && !shoppingLists.isEmpty()) {
				dateNames = new SparseArray<String>();
				// Counts unnamed lists by their toString() value. For three unnamed lists with
				// equal toString(), the first gets the plain date label, the second gets "(2)"
				// appended and the third "(3)".
				HashMap<String, Integer> listNameCounter = new HashMap<String, Integer>();
				for (ShoppingList shoppingList : shoppingLists) {
					// TextUtils.isEmpty treats both null and "" as unnamed, so those lists fall
					// back to a date label.
					if (!TextUtils.isEmpty(shoppingList.getName())) {
						dateNames.put(shoppingList.getId(), shoppingList.getName());
					} else if (listNameCounter.containsKey(shoppingList.toString())) {
						listNameCounter.put(shoppingList.toString(), listNameCounter.get(shoppingList.toString()) + 1);
						int counter = listNameCounter.get(shoppingList.toString());
						dateNames.put(shoppingList.getId(), getString(R.string.my_lists_date, DateHelper.getDefaultFormat(shoppingList.getDate())) + " " + "(" + counter + ")");
					} else {
						listNameCounter.put(shoppingList.toString(), 1);
						dateNames.put(shoppingList.getId(), getString(R.string.my_lists_date, DateHelper.getDefaultFormat(shoppingList.getDate())));
					}
				}
			}
		}

		@Override
		public ShoppingList getItem(int index) {
			// Returns null when there are no lists. getCount then reports 0, so the ListView never
			// requests a row.
			if (shoppingLists != null && !shoppingLists.isEmpty()) {
				return shoppingLists.get(index);
			}
			return null;
		}

		@Override
		public int getCount() {
			if (shoppingLists != null && !shoppingLists.isEmpty()) {
				return shoppingLists.size();
			}
			return 0;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			// A new row is inflated and its holder built only when no recycled view is supplied;
			// otherwise the holder comes back from the view's tag.
			if (view == null) {
				view = inflater.inflate(R.layout.default_shopping_list_item_row, null);
				view.setBackgroundResource(R.drawable.dialog_item_background);
				shoppingListHolder = new ShoppingListHolder();
				shoppingListHolder.amount = (TextView) view.findViewById(R.id.my_lists_amount);
				shoppingListHolder.date = (TypefaceTextView) view.findViewById(R.id.my_lists_date);
				shoppingListHolder.textContainer = view.findViewById(R.id.my_lists_text_container);
				shoppingListHolder.topSeparator = view.findViewById(R.id.prepare_list_top_stroke);
				shoppingListHolder.check = (ImageView) view.findViewById(R.id.prepare_list_caddie_check);
				view.setTag(shoppingListHolder);
			} else {
				shoppingListHolder = (ShoppingListHolder) view.getTag();
			}

			ShoppingList currentList = this.getItem(position);
			shoppingListHolder.date.setText(dateNames.get(currentList.getId()));
			// Only the first row shows the top separator, so stacked rows don't draw double lines.
			shoppingListHolder.topSeparator.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
			shoppingListHolder.check.setImageResource(currentList.getId() == defaultShoppingListId ? R.drawable.check_box_on_green : R.drawable.check_box_off);

			int articleNb = 0;

			if (getItem(position).getArticleIds() != null) {
				articleNb = getItem(position).getArticleIds().size();
			}

			// More than one article uses the plural string. Both 0 and 1 use the singular string,
			// for example "0" with the single form.
			if (articleNb > 1) {
				shoppingListHolder.amount.setText(getString(R.string.my_lists_amount_multiple, articleNb));
			} else {
				shoppingListHolder.amount.setText(getString(R.string.my_lists_amount_single, articleNb));
			}

			// Stores the row position on the text container for code that later reads the tag.
			shoppingListHolder.textContainer.setTag(position);

			return view;
		}

	}

	/**
	 * Sizes the close strip to fill the screen above the panel. The height is the display height
	 * minus the main container's height; for example, 1920 px minus 700 px gives a 1220 px strip.
	 * It is skipped when the activity is gone or finishing, the reported height is not positive,
	 * or there are no lists.
	 */
	@Subscribe
	public void onMeasurableListViewDrawnEvent(MeasurableListViewDrawnEvent measurableListViewDrawnEvent) {
		if (getActivity() != null && !getActivity().isFinishing()) {
			if (measurableListViewDrawnEvent != null && measurableListViewDrawnEvent.getHeight() > 0) {
				if (shoppingLists != null && !shoppingLists.isEmpty()) {
					DisplayMetrics metrics = new DisplayMetrics();
					this.getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
					int height = metrics.heightPixels;
					int dialogViewHeight = root.findViewById(R.id.dialog_default_shoppinglist_main_container).getHeight();
					height -= dialogViewHeight;
					RelativeLayout.LayoutParams clickToCloseLP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, height);
					clickToClose.setLayoutParams(clickToCloseLP);
					clickToClose.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// Tells the hosting catalog screen that the dialog is closed. Hosts of other types are not
		// notified.
		if (this.getActivity() instanceof CatalogListActivity) {
			((CatalogListActivity) this.getActivity()).setDialogVisible(false);
		} else if (this.getActivity() instanceof CatalogDetailsActivity) {
			((CatalogDetailsActivity) this.getActivity()).setDialogVisible(false);
		} else if (this.getActivity() instanceof CatalogArticleActivity) {
			((CatalogArticleActivity) this.getActivity()).setDialogVisible(false);
		}
		// Pairs with the register call in the constructor, so the fragment receives no bus events
		// after dismissal.
		BusProvider.getInstance().unregister(this);
		super.onDismiss(dialog);
	}

	/**
	 * Caches a row's child views so recycled rows skip findViewById.
	 */
	static class ShoppingListHolder {
		TypefaceTextView date;
		TextView amount;
		ImageView check;
		View textContainer;
		View topSeparator;
	}
}
