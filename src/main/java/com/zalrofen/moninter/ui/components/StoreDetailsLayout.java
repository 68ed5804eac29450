/*
 * Shows one store's details: address, phone, service icons, today's hours and a weekly schedule
 * panel that can be opened and closed, plus a feedback button that can be attached. Views are
 * looked up once in init; setValues then fills them from a Store or switches to an empty message,
 * and it wires the dial, map, store-change and service-tooltip handlers. On the first layout the
 * schedule panel is measured, hidden, and the slide animations are rebuilt with its real height.
 * The schedule toggle swaps arrows, text and click listeners around each animation. The inner
 * adapter reads the store field that setValues assigns in order to feed the service grid.
 */
package com.zalrofen.moninter.ui.components;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.text.Spanned;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.CritizrSDK.CritizrListener;
import com.zalrofen.moninter.DataManager;
import com.zalrofen.moninter.R;
import com.zalrofen.moninter.model.Service;
import com.zalrofen.moninter.model.Store;
import com.zalrofen.moninter.ui.BaseActivity;
import com.zalrofen.moninter.ui.dialog.AlertDialogWhite;
import com.zalrofen.moninter.ui.store.StoreDetailsActivity;
import com.zalrofen.moninter.utils.ConnectivityHelper;
import com.zalrofen.moninter.utils.CustomTypefaceSpan;
import com.zalrofen.moninter.utils.DateHelper;
import com.zalrofen.moninter.utils.ImageHelper;
import com.zalrofen.moninter.utils.TypeFaceHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class StoreDetailsLayout extends RelativeLayout implements CritizrListener {
    public StoreDetailsLayout(Context context) {
        super(context);
        // The context is stored before init runs, so it is available to anything that reads the
        // field later.
        this.context = context;
        init(context);
    }

    public StoreDetailsLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init(context);
    }

    public StoreDetailsLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        init(context);
    }

    /**
     * Extra pixels kept between the schedule button and the bottom of the scroll view after the
     * panel opens.
     */
    private static final int SCROLL_BOTTOM_PADDING = 50;
    private static final int ANIMATION_DURATION = 500;

    private View adressContainer;
    private View phoneContainer;
    private View serviceContainer;
    private View scheduleContainer;
    private View emptyContainer;

    public ImageView staticMap;
    private TypefaceTextView title;
    private TypefaceTextView modify;
    private TypefaceTextView street;
    private TypefaceTextView postal;
    private TypefaceTextView city;
    private TypefaceTextView phone;
    private GridView gridView;
    private TypefaceTextView today;
    private TypefaceTextView monday;
    private TypefaceTextView tuesday;
    private TypefaceTextView wednesday;
    private TypefaceTextView thursday;
    private TypefaceTextView friday;
    private TypefaceTextView saturday;
    private TypefaceTextView sunday;
    private View scheduleButton;
    private TypefaceTextView scheduleButtonMessage;
    private ImageView scheduleLeftArrow;
    private ImageView scheduleRightArrow;
    private View scheduleContent;
    private CritizrButton critizrButton;
    private LinearLayout critizrLayout;

    private ImageAdapter adapter;

    /**
     * Sets the slide distance for the animations built in init. onLayout replaces it with the
     * panel's measured height and rebuilds the animations.
     */
    private float scheduleContentHeight = 300f;
    private TypefaceTextView emptyMessage;

    private Animation hideAnimation;
    private Animation showAnimation;
    /**
     * Set on the first onLayout so that the measure-and-hide step runs only once.
     */
    private boolean initDone;
    private Store store;
    private Context context;

    /**
     * Another details layout that slides with the same animation as this one's schedule panel. It
     * is null when nothing else should move.
     */
    private StoreDetailsLayout storeToAnimate;

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.store_details_layout, this);
        critizrButton = new CritizrButton(context);
        critizrLayout = ((LinearLayout) findViewById(R.id.critizr_layout));
        adressContainer = findViewById(R.id.store_adress_container);
        phoneContainer = findViewById(R.id.store_phone_container);
        serviceContainer = findViewById(R.id.store_services_container);
        scheduleContainer = findViewById(R.id.store_schedule_container);
        emptyContainer = findViewById(R.id.store_empty_view_container);
        modify = (TypefaceTextView) findViewById(R.id.store_details_modify);
        title = (TypefaceTextView) findViewById(R.id.store_details_title);
        street = (TypefaceTextView) findViewById(R.id.store_adress_street);
        postal = (TypefaceTextView) findViewById(R.id.store_adress_postal);
        city = (TypefaceTextView) findViewById(R.id.store_adress_city);
        phone = (TypefaceTextView) findViewById(R.id.store_phone);
        gridView = (GridView) findViewById(R.id.store_details_service_grid);
        today = (TypefaceTextView) findViewById(R.id.store_schedule_today);
        scheduleContent = findViewById(R.id.store_schedule_hours);
        monday = (TypefaceTextView) findViewById(R.id.store_schedule_monday_hours);
        tuesday = (TypefaceTextView) findViewById(R.id.store_schedule_tuesday_hours);
        wednesday = (TypefaceTextView) findViewById(R.id.store_schedule_wednesday_hours);
        thursday = (TypefaceTextView) findViewById(R.id.store_schedule_thursday_hours);
        friday = (TypefaceTextView) findViewById(R.id.store_schedule_friday_hours);
        saturday = (TypefaceTextView) findViewById(R.id.store_schedule_saturday_hours);
        sunday = (TypefaceTextView) findViewById(R.id.store_schedule_sunday_hours);
        scheduleButtonMessage = (TypefaceTextView) findViewById(R.id.store_schedule_button_message);
        scheduleButton = findViewById(R.id.store_schedule_button);
        scheduleLeftArrow = (ImageView) findViewById(R.id.store_schedule_button_left_arrow);
        staticMap = (ImageView) findViewById(R.id.store_map);
        scheduleRightArrow = (ImageView) findViewById(R.id.store_schedule_button_right_arrow);
        // Opens or closes the schedule. The animation listeners remove this listener and put it
        // back around each animation.
        scheduleButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setScheduleContentVibility();
            }
        });
        emptyMessage = (TypefaceTextView) findViewById(R.id.store_empty_view_message);
        initAnimations();
    }

    /**
     * Attaches the feedback button unconditionally. Calling it twice would add the same view a
     * second time.
     */
    public void initCritiz() {
        critizrButton.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        critizrLayout.addView(critizrButton);
    }

    /**
     * Adds the button only if the container is still empty, so this can follow initCritiz without
     * adding the view again.
     */
    public void enableCritiz() {
        if (critizrLayout.getChildCount() == 0) {
            critizrButton.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            critizrLayout.addView(critizrButton);
        }
        critizrLayout.setVisibility(VISIBLE);
    }

    public void disableCritiz() {
        critizrLayout.setVisibility(GONE);
    }

    private void initAnimations() {
        // Slides from scheduleContentHeight pixels above into place. Because the distance is read
        // here, this has to run again once the real height is known.
        showAnimation = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, -scheduleContentHeight, Animation.ABSOLUTE, 0);
        showAnimation.setDuration(ANIMATION_DURATION);
        showAnimation.setFillEnabled(true);

        hideAnimation = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, -scheduleContentHeight);
        hideAnimation.setDuration(ANIMATION_DURATION);
        hideAnimation.setFillBefore(true);

        showAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Clearing the listener during the slide stops a second tap from starting an
                // overlapping toggle.
                scheduleButton.setOnClickListener(null);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                scheduleButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setScheduleContentVibility();
                    }
                });

                // Requires this layout to be nested exactly two levels inside a CustomScrollView.
                // Any other parent chain fails this cast.
                CustomScrollView scrollView = (CustomScrollView) (getParent().getParent());
                int fullHeight = scrollView.getHeight();

                int[] mLayoutLocation = new int[2];
                scrollView.getLocationOnScreen(mLayoutLocation);
                int[] location = new int[2];
                scheduleButton.getLocationOnScreen(location);
                Rect outRect = new Rect();
                scheduleButton.getDrawingRect(outRect);

                boolean scroll = false;
                // Scrolls when the button's bottom plus the padding reaches the scroll view's
                // bottom edge. Example: scroll view top at 100 and height 1000 gives a bottom of
                // 1100; a button at 1000 with height 80 gives 1000 + 80 + 50 = 1130, which is at
                // least 1100, so it scrolls.
                if (mLayoutLocation[1] + fullHeight <= outRect.height() + location[1] + SCROLL_BOTTOM_PADDING) {
                    scroll = true;
                }

                if (scroll) {
                    // Continuing that example with getHeight() equal to 80: 80 + 1000 - 1100 + 80
                    // + 50 = 110 pixels of scroll.
                    int scrollDistance = outRect.height() + location[1] - (mLayoutLocation[1] + fullHeight) + scheduleButton.getHeight() + SCROLL_BOTTOM_PADDING;
                    scrollView.smoothScrollBy(0, scrollDistance);
                }
            }
        });

        hideAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                scheduleButton.setOnClickListener(null);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The panel stays visible while the hide animation runs and is removed from the
                // layout only after the slide finishes.
                scheduleContent.setVisibility(GONE);

                scheduleButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setScheduleContentVibility();
                    }
                });
            }
        });
    }

    private void setScheduleContentVibility() {
        // The current visibility selects the direction: visible means close, with down arrows and
        // the "show" text, and hidden means open.
        boolean visible = scheduleContent.getVisibility() == VISIBLE;

        scheduleLeftArrow.setImageResource(visible ? R.drawable.ic_store_arrow_down : R.drawable.ic_store_arrow_up);
        scheduleRightArrow.setImageResource(visible ? R.drawable.ic_store_arrow_down : R.drawable.ic_store_arrow_up);

        scheduleButtonMessage.setText(visible ? R.string.store_details_show_schedule : R.string.store_details_hide_schedule);

        // The same Animation object drives the panel, the button and any linked layout, so they
        // all move together.
        scheduleContent.startAnimation(visible ? hideAnimation : showAnimation);
        scheduleButton.startAnimation(visible ? hideAnimation : showAnimation);

        if (storeToAnimate != null) {
            storeToAnimate.startAnimation(visible ? hideAnimation : showAnimation);
        }

        // The panel has to be visible for the show animation to be drawn. Hiding waits for the end
        // of hideAnimation instead.
        if (!visible) {
            scheduleContent.setVisibility(VISIBLE);
        }
    }

    /**
     * Fills the view for a favourite store (fromFav), a store that is not a favourite, or a drive
     * store (fromDrive). The drive block at the end runs last and overrides the title, the modify
     * action and the empty text.
     */
    public void setValues (final Store store, final boolean fromFav, boolean fromDrive) {
        title.setText(getContext().getString(fromFav ? R.string.store_details_fav_title : R.string.store_details_fid_title));

        if (fromFav) {
            modify.setVisibility(VISIBLE);
        } else {
            modify.setVisibility(GONE);
        }

        // For drive stores the modify link stays hidden even when fromFav is true.
        if (fromDrive) modify.setVisibility(GONE);

        // The empty state is used only when the store is not a favourite and is missing. A
        // favourite call with a null store takes the else branch, with the detail containers left
        // in their current state.
        if (!fromFav && store == null) {
            adressContainer.setVisibility(GONE);
            phoneContainer.setVisibility(GONE);
            serviceContainer.setVisibility(GONE);
            scheduleContainer.setVisibility(GONE);
            emptyContainer.setVisibility(VISIBLE);
            SpannableString span = new SpannableString(getContext().getString(R.string.store_details_empty_fid));
            emptyMessage.setText(span);
        } else {
            emptyContainer.setVisibility(GONE);

            // The adapter below reads this field, so it has to be assigned before the grid gets
            // its adapter.
            this.store = store;

            if (store != null) {
                street.setText(store.getStreet());
                postal.setText(store.getPostal());
                city.setText(store.getCity());
                phone.setText(store.getTel());
                // Only favourites get a modify action. Before launching the search, the click sets
                // a flag through DataManager that a preferred store change is in progress.
                modify.setOnClickListener(!fromFav ? null : new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (getContext() instanceof StoreDetailsActivity) {
                            DataManager.getInstance().savePdvPrefChanging(true);
                            ((StoreDetailsActivity) getContext()).launchStoreSearchActivity();
                        }
                    }
                });

                // Each weekday view is filled from the store's schedule for that day key, using
                // setHours.
                setHours(monday, store.getDailySchedule("lun"));
                setHours(tuesday, store.getDailySchedule("mar"));
                setHours(wednesday, store.getDailySchedule("mer"));
                setHours(thursday, store.getDailySchedule("jeu"));
                setHours(friday, store.getDailySchedule("ven"));
                setHours(saturday, store.getDailySchedule("sam"));
                setHours(sunday, store.getDailySchedule("dim"));
                Calendar c = Calendar.getInstance();
                Date now = c.getTime();
                String day = DateHelper.formatCurrentDayOfWeek(now);
                String hours = null;
                // Maps the device calendar's current weekday to the same day keys, so the "today"
                // line uses the same source as the weekly list.
                switch (c.get(Calendar.DAY_OF_WEEK)) {
                    case Calendar.SUNDAY:
                        hours = store.getTodayHour("dim", getContext());
                        break;
                    case Calendar.MONDAY:
                        hours = store.getTodayHour("lun", getContext());
                        break;
                    case Calendar.TUESDAY:
                        hours = store.getTodayHour("mar", getContext());
                        break;
                    case Calendar.WEDNESDAY:
                        hours = store.getTodayHour("mer", getContext());
                        break;
                    case Calendar.THURSDAY:
                        hours = store.getTodayHour("jeu", getContext());
                        break;
                    case Calendar.FRIDAY:
                        hours = store.getTodayHour("ven", getContext());
                        break;
                    case Calendar.SATURDAY:
                        hours = store.getTodayHour("sam", getContext());
                        break;
                }
                SpannableString span = new SpannableString(getContext().getString(R.string.store_details_today, day, hours));
                // Colours and restyles the first 11 characters and everything from index
                // day.length() + 11 + 21 to the end, leaving the middle plain. With a 5-character
                // day the second range starts at index 37, so these offsets must change if the
                // string resource's wording changes length.
                span.setSpan(new ForegroundColorSpan(getContext().getResources().getColor(R.color.red_mfsc)), 0, 11, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                span.setSpan(new ForegroundColorSpan(getContext().getResources().getColor(R.color.red_mfsc)), day.length() + 11 + 21, span.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                span.setSpan(new CustomTypefaceSpan("normal", TypeFaceHelper.getTypeFace(getContext(), 8)), 0, 11, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                span.setSpan(new CustomTypefaceSpan("normal", TypeFaceHelper.getTypeFace(getContext(), 8)), day.length() + 11 + 21, span.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                today.setText(span);
            }

            // Opens the dialer with the trimmed phone number and does not place the call. Nothing
            // happens when the store is null.
            phoneContainer.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (store != null) {
                        String tel = "tel:" + store.getTel().trim();
                        Intent intent = new Intent(Intent.ACTION_DIAL);
                        intent.setData(Uri.parse(tel));
                        getContext().startActivity(intent);
                    }
                }
            });

            // Opens the map only when there is a connection; otherwise it shows an information
            // dialog with no cancel button. Both paths cast the context to an activity type.
            adressContainer.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    ConnectivityHelper ch = new ConnectivityHelper(getContext());
                    if (ch.isConnected()) {
                        ((StoreDetailsActivity) getContext()).launchStoreMapActivity(fromFav);
                    } else {
                        AlertDialogWhite adialog = new AlertDialogWhite();
                        adialog.setMainTextGravity(2);
                        adialog.setTitle(getContext().getString(R.string.dialog_infos));
                        adialog.setMessage(getContext().getString(R.string.store_details_itinerary_no_connection));
                        adialog.setCancelButtonVisibility(false);
                        ((BaseActivity) getContext()).showDialog(adialog);
                    }
                }
            });

            // A new adapter is created on every setValues call, so the grid always reads the store
            // just assigned.
            adapter = new ImageAdapter(getContext());
            gridView.setAdapter(adapter);

            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> adpter, View view, int position, long parentId) {
                    Service currentService = (Service) adapter.getItem(position);
                    Toast toast = Toast.makeText(getContext(), currentService.getLibelle(), Toast.LENGTH_SHORT);
                    int[] viewLocation = new int[2];
                    view.getLocationOnScreen(viewLocation);
                    // Places the service label as a toast above the tapped icon, offset by three
                    // icon heights. Example: an icon at y = 600 with height 100 gives an offset of
                    // 300.
                    toast.setGravity(Gravity.TOP, 0, viewLocation[1] - view.getHeight() * 3);
                    toast.show();
                }
            });

            // The services block is shown only when the store has at least one service, which
            // matches the adapter's count being non-zero.
            if (store == null || store.getServices() == null || store.getServices().isEmpty()) {
                serviceContainer.setVisibility(GONE);
            } else {
                serviceContainer.setVisibility(VISIBLE);
            }
        }

        if (fromDrive) {
            title.setText(getContext().getString(R.string.store_details_drv_title));
            // Replaces any favourite listener set earlier. The click sets the drive-change flag
            // and then opens the store search.
            modify.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    DataManager.getInstance().savePdvDrvChanging(true);
                    ((StoreDetailsActivity) getContext()).launchStoreSearchActivity();
                }
            });

            // Only the text changes here; the empty container becomes visible only through the
            // branch above.
            if (store == null) {
                SpannableString span = new SpannableString(getContext().getString(R.string.store_details_empty_drv));
                emptyMessage.setText(span);
            }
        }
    }

    /**
     * Expects one opening range as 2 entries or two ranges as 4 entries. A null list shows the
     * closed text, and any other size leaves the view's text unchanged.
     */
    private void setHours(final TypefaceTextView view, ArrayList<String> h) {
        if (h == null) {
            view.setText(getContext().getString(R.string.store_details_closed));
        }
        else if (h.size() == 2) {
            view.setText(getContext().getString(R.string.store_details_hours_2, h.get(0), h.get(1)));
        } else if (h.size() == 4) {
            view.setText(getContext().getString(R.string.store_details_hours_4, h.get(0), h.get(1), h.get(2), h.get(3)));
        }
    }

    /**
     * Feeds the service grid from the outer layout's store field, which makes the grid empty when
     * that store or its service list is missing.
     */
    public class ImageAdapter extends BaseAdapter {

        private Service currentService;

        public ImageAdapter(Context c) {
        }

        public int getCount() {
            return (store == null || store.getServices() == null || store.getServices().isEmpty() ? 0 : store.getServices().size());
        }

        public Object getItem(int i) {
            return (store == null || store.getServices() == null || store.getServices().isEmpty() ? null : store.getServices().get(i));
        }

        /**
         * Every item reports id 0, so item ids cannot tell services apart.
         */
        public long getItemId(int i) {
            return 0;
        }

        /**
         * Reuses the recycled view when one is passed in. The icon comes from the image cache in
         * DataManager, or is downloaded and set on the UI thread through the activity's handler.
         */
        public View getView(int i, View view, ViewGroup parent) {
            ImageView imageView = new ImageView(getContext());
            if (view == null) {
                imageView = new ImageView(getContext());
                imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                imageView.setLayoutParams(new AbsListView.LayoutParams((int) getResources().getDimension(R.dimen.store_home_service_image_size), (int) getResources().getDimension(R.dimen.store_home_service_image_size)));
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            } else {
                imageView = (ImageView) view;
            }

            currentService = (Service) getItem(i);
            String url = currentService.getLargeImageUrl();
            final Bitmap bm = DataManager.getInstance().getImage(url);
            if (bm == null) {
                DataManager.getInstance().downloadImage(getContext(), new ImageHelper.ImageDownloadListener() {
                    @Override
                    public void onImageDownloaded(String url, final Bitmap bitmap, final View view) {
                        if (bitmap != null) {
                            ((BaseActivity) getContext()).getHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    ((ImageView) view).setImageBitmap(bitmap);
                                }
                            });
                        }
                    }
                }, url, imageView, true, true);
            } else {
                imageView.setImageBitmap(bm);
            }

            // The same image view is returned whether the bitmap was set straight away or will
            // arrive later from the download.
            return imageView;
        }

    }

    public StoreDetailsLayout getStoreToAnimate() {
        return storeToAnimate;
    }

    public void setStoreToAnimate(StoreDetailsLayout storeToAnimate) {
        this.storeToAnimate = storeToAnimate;
    }

    /**
     * On the first layout this measures the schedule panel, hides it, rebuilds the slide
     * animations with that height and asks for another layout pass so that the hidden panel takes
     * effect.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (!initDone) {
            scheduleContentHeight = scheduleContent.getHeight();
            scheduleContent.setVisibility(GONE);
            initDone = true;
            initAnimations();
            requestLayout();
        }
    }

    @Override
    public void onFeedbackSent() {

    }

    @Override
    public void onRatingResult(double rating) {

    }

    @Override
    public void onRatingError() {

    }
}
