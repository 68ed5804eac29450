/*
 * Builds the screen for the current user's card. onCreateView adjusts a FidDetailsActivityV2 host,
 * then calls init. Only when a user with a getNumfid value exists does init draw that number as a
 * CODE_128 barcode sized from the screen, fill the name, balance, date and store text, and wire
 * the buttons. The magnifier buttons show and hide an enlarged overlay, and hideOveray closes it
 * and reports whether it was open.
 */
package com.zalrofen.moninter.ui.fid;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.zalrofen.moninter.DataManager;
import com.zalrofen.moninter.R;
import com.zalrofen.moninter.model.Store;
import com.zalrofen.moninter.model.User;
import com.zalrofen.moninter.ui.BaseFragment;
import com.zalrofen.moninter.ui.components.TypefaceTextView;
import com.zalrofen.moninter.utils.DateHelper;
import com.zalrofen.moninter.utils.StringUtils;

import java.util.EnumMap;
import java.util.Map;

public class FidDetailsFragment extends BaseFragment {

	private View overlay;

	/**
	 * The index is kept in the arguments Bundle, so it survives when the system re-creates the
	 * fragment.
	 */
	public static FidDetailsFragment newInstance(int index) {
		FidDetailsFragment f = new FidDetailsFragment();

		Bundle args = new Bundle();
		args.putInt("index", index);
		f.setArguments(args);

		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_fid_details, container, false);

		// Only a FidDetailsActivityV2 host is changed: its action bar is hidden and, of its four
		// origin flags, only fromFidDetailsOld is left true.
		if (getActivity() instanceof FidDetailsActivityV2) {
			((FidDetailsActivityV2) getActivity()).hideActionBar();
			((FidDetailsActivityV2) getActivity()).fromFidDetailsOld = true;
			((FidDetailsActivityV2) getActivity()).fromFidDetailsV2 = false;
			((FidDetailsActivityV2) getActivity()).fromStoreDetails = false;
			((FidDetailsActivityV2) getActivity()).fromProgramDetails = false;
		}

		init(root);

		return root;
	}

	private void init(View root) {
		User currentUser = DataManager.getInstance().getCurrentUser();

		// Without a user or card number nothing is bound, the layout keeps its defaults and
		// overlay stays null.
		if (currentUser != null && currentUser.getNumfid() != null) {

			overlay =                                   root.findViewById(R.id.fid_details_overlay);
			String                numFid                = currentUser.getNumfid();
			ImageView             codeBar               = (ImageView) root.findViewById(R.id.fid_details_code_bar);
			DisplayMetrics        displaymetrics        = new DisplayMetrics();
			// The display size sets the barcode size: 75% of the width and height/3.7, so a
			// 1080x1920 screen asks for 810x518 (1920/3.7 = 518.9, truncated).
			getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
			int height                                  = displaymetrics.heightPixels;
			int width                                   = displaymetrics.widthPixels;

			try {
				// encodeAsBitmap returns null for null or unencodable contents, and
				// setImageBitmap(null) then shows no image.
				codeBar.setImageBitmap(encodeAsBitmap(numFid, BarcodeFormat.CODE_128, (int) (width * 0.75f), (int) (height / 3.7)));
			} catch (WriterException e) {
				// A WriterException only skips the barcode; the text fields below are still
				// filled.
				e.printStackTrace();
			}

			((TypefaceTextView) root.findViewById(R.id.fid_details_name)).setText(currentUser.getLastName() + " " + currentUser.getFirstName());

			// Without a FidCardV2 the balance and date are set to empty strings instead of keeping
			// the layout's text.
			if (currentUser.getFidCardV2() != null) {
				((TypefaceTextView) root.findViewById(R.id.fid_details_solde)).setText(getString(R.string.fid_details_solde, StringUtils.toStringFormatedPrice(currentUser.getFidCardV2().getSolde())));
			} else {
				((TypefaceTextView) root.findViewById(R.id.fid_details_solde)).setText("");
			}

			// The same getDateHeure value is parsed twice, once for the date part and once for the
			// hours.
			if (currentUser.getFidCardV2() != null) {
				((TypefaceTextView) root.findViewById(R.id.fid_details_date)).setText(getString(R.string.home_button_fid_solde_date,
						DateHelper.getSimpleDateFormat(DateHelper.parseWSFormat(currentUser.getFidCardV2().getDateHeure())), DateHelper.getHours(DateHelper.parseWSFormat(currentUser.getFidCardV2().getDateHeure()))));
			} else {
				((TypefaceTextView) root.findViewById(R.id.fid_details_date)).setText("");
			}

			((TypefaceTextView) root.findViewById(R.id.fid_details_code_bar_number)).setText(StringUtils.formatBarCode(numFid));
			((TypefaceTextView) root.findViewById(R.id.fid_details_overlay_bar_code)).setText(StringUtils.formatBarCode(numFid));
			((TypefaceTextView) root.findViewById(R.id.fid_details_overlay_name)).setText(currentUser.getLastName() + " " + currentUser.getFirstName());

			// The store comes from the user's getPdvFid; when no store is found, both store lines
			// are hidden rather than left blank.
			Store fidStore = DataManager.getInstance().getStore(DataManager.getInstance().getCurrentUser().getPdvFid());

			if (fidStore != null) {
				((TypefaceTextView) root.findViewById(R.id.fid_details_pdv_number)).setText(getString(R.string.fid_details_pdv, fidStore.getId(), fidStore.getCity()));
				((TypefaceTextView) root.findViewById(R.id.fid_details_overlay_pdv_number)).setText(getString(R.string.fid_details_pdv, fidStore.getId(), fidStore.getCity()));
				((TypefaceTextView) root.findViewById(R.id.fid_details_pdv_number)).setVisibility(View.VISIBLE);
				((TypefaceTextView) root.findViewById(R.id.fid_details_overlay_pdv_number)).setVisibility(View.VISIBLE);
			} else {
				((TypefaceTextView) root.findViewById(R.id.fid_details_pdv_number)).setVisibility(View.GONE);
				((TypefaceTextView) root.findViewById(R.id.fid_details_overlay_pdv_number)).setVisibility(View.GONE);

			}

			// The two magnifier buttons share the overlay field: this one shows it, the one inside
			// the overlay hides it.
			root.findViewById(R.id.fid_details_magnifier).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					overlay.setVisibility(View.VISIBLE);
				}
			});

			root.findViewById(R.id.fid_details_overlay_magnifier).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					overlay.setVisibility(View.GONE);
				}
			});

			// With FidDetailsActivity the cross finishes when the host reports
			// isFromShoppingScreen and opens home otherwise; with FidDetailsActivityV2 it calls
			// launchFidDetails; other hosts do nothing.
			root.findViewById(R.id.fid_details_cross).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (getActivity() instanceof FidDetailsActivity) {
						if (!((FidDetailsActivity) getActivity()).isFromShoppingScreen()) {
							((FidDetailsActivity) getActivity()).launchHomeActivity();
						} else {
							getActivity().finish();
						}
					} else if (getActivity() instanceof FidDetailsActivityV2) {
						((FidDetailsActivityV2) getActivity()).launchFidDetails();
					}
				}
			});

			// A FidDetailsActivity opened from the shopping screen hides the trash button; every
			// other host gets a click handler that opens the delete dialog.
			if (getActivity() instanceof FidDetailsActivity) {
				if (((FidDetailsActivity) getActivity()).isFromShoppingScreen()) {
					root.findViewById(R.id.fid_details_trash).setVisibility(View.GONE);
				} else {
					root.findViewById(R.id.fid_details_trash).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (getActivity() instanceof FidDetailsActivityV2) {
								((FidDetailsActivityV2) getActivity()).displayFidDeleteDialog();
							} else {
								((FidDetailsActivity) getActivity()).displayFidDeleteDialog();
							}
						}
					});
				}
			} else {
				root.findViewById(R.id.fid_details_trash).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (getActivity() instanceof FidDetailsActivityV2) {
							((FidDetailsActivityV2) getActivity()).displayFidDeleteDialog();
						}
					}
				});
			}

		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Returns true only when it hid a shown overlay. isShown also needs the view attached with all
	 * its ancestors visible, otherwise nothing changes and the result is false.
	 */
	public boolean hideOveray() {
		if (overlay.isShown()) {
			overlay.setVisibility(View.GONE);
			return true;
		}

		return false;
	}

	/**
	 * Encodes the contents with ZXing at the requested size, then copies each row into a pixel
	 * array without its side margins and crops the bitmap to that width.
	 */
	protected Bitmap encodeAsBitmap(String contents, BarcodeFormat format, int img_width, int img_height) throws WriterException {
		String contentsToEncode = contents;
		if (contentsToEncode == null) {
			return null;
		}
		Map<EncodeHintType, Object> hints = null;
		// A character set hint is passed only when a character is outside Latin-1; otherwise the
		// writer's default is used.
		String encoding = guessAppropriateEncoding(contentsToEncode);
		if (encoding != null) {
			hints = new EnumMap<>(EncodeHintType.class);
			hints.put(EncodeHintType.CHARACTER_SET, encoding);
		}
		MultiFormatWriter writer = new MultiFormatWriter();
		BitMatrix result;
		try {
			// IllegalArgumentException turns into a null result, while a WriterException goes up
			// to the caller.
			result = writer.encode(contentsToEncode, format, img_width, img_height, hints);
		} catch (IllegalArgumentException iae) {
			// Format or contents cannot be encoded
			return null;
		}
		int width      = result.getWidth();
		int height     = result.getHeight();
		int board_left = 0;
		int board_with = 0;
		int[] pixels = new int[width * height];
		// Shift each row left past its leading quiet zone and keep the width without both margins
		for (int y = 0; y < height; y++) {
			// board_left is the first dark column of the current row and is set again for each
			// row, so board_with comes from the last row holding a dark module.
			int offset = y * width;
			int start = 0;
			boolean tomake = false;
			for (int x = 0; x < width; x++) {
				if (result.get(x, y) && !tomake) {
					tomake = true;
					board_left = x;
					board_with = width - (board_left * 2);
				}
				// Columns from board_left up to width-board_left-1 are copied to the row start.
				// For width 810 and board_left 40, columns 40..769 give 730 pixels, matching
				// board_with = 810 - 80.
				if (tomake && x < (width - board_left)) {
					// Light modules become 0, which is transparent rather than white in ARGB_8888.
					pixels[offset + start] = result.get(x, y) ? 0xFF000000 : 0;
					start++;
				}
			}
		}
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
		// Cropping to board_with drops the right-hand columns that the left shift left unused.
		bitmap = Bitmap.createBitmap(bitmap, 0, 0, board_with, height);
		return bitmap;
	}

	private static String guessAppropriateEncoding(CharSequence contents) {
		for (int i = 0; i < contents.length(); i++) {
			// Code points above 0xFF cannot be written in ISO-8859-1, so UTF-8 is requested for
			// them.
			if (contents.charAt(i) > 0xFF) {
				return "UTF-8";
			}
		}
		return null;
	}
}
