/*
 * Holds one catalog article mapped from JSON-style keys through google-api-client @Key
 * annotations, and lets it pass between Android components as a Parcelable. Nested types carry
 * pictures, stickers, info-sheet blocks and up to three promotion display zones. Each nested type
 * has its own field-by-field parcel format, and its read order must match its write order. Zones
 * can also be flattened into one text by getMecaZonesForDb and rebuilt by setMecaZonesFromString,
 * which uses '#' between zones and '|' after each of the eight fields of a zone. MecaZone turns
 * its "rgb(r,g,b)" color texts into Android color ints, and buildArticleFromZoom makes an article
 * from a CatalogDetails.Zoom entry.
 */
package com.zalrofen.moninter.model;

import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.api.client.util.Key;
import com.zalrofen.moninter.utils.DoubleUtils;
import com.zalrofen.moninter.utils.StringUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.StringTokenizer;

/**
 * Representation of an article from the catalog.
 */
public class CatalogArticle extends GenericArticle implements Parcelable {

	/**
	 * Zero stands apart from the numbered entries, and 1 to 12 are numbered to line up with the
	 * meca1 to meca12 texts declared below.
	 */
	public static final int		MECA_NO_INDEX				= 0;
	public static final int		MECA_1_INDEX				= 1;
	public static final int		MECA_2_INDEX				= 2;
	public static final int		MECA_3_INDEX				= 3;
	public static final int		MECA_4_INDEX				= 4;
	public static final int		MECA_5_INDEX				= 5;
	public static final int		MECA_6_INDEX				= 6;
	public static final int		MECA_7_INDEX				= 7;
	public static final int		MECA_8_INDEX				= 8;
	public static final int		MECA_9_INDEX				= 9;
	public static final int		MECA_10_INDEX				= 10;
	public static final int		MECA_11_INDEX				= 11;
	public static final int		MECA_12_INDEX				= 12;

	/**
	 * Positions of the eight fields inside one zone string. getMecaZoneFromString reads them in
	 * this order and getZoneDbString writes them in the same order, so moving a field in one
	 * method means moving it in the other as well.
	 */
	public static final int		MECA_ZONE_WORDING_TOP_INDEX			= 0;
	public static final int		MECA_ZONE_VALUE_INDEX				= 1;
	public static final int		MECA_ZONE_WORDING_BOTTOM_INDEX		= 2;
	public static final int		MECA_ZONE_COLOR_TOP_INDEX			= 3;
	public static final int		MECA_ZONE_COLOR_MIDDLE_INDEX		= 4;
	public static final int		MECA_ZONE_COLOR_BOTTOM_INDEX		= 5;
	public static final int		MECA_ZONE_BACKGROUND_COLOR_INDEX	= 6;
	public static final int		MECA_ZONE_IS_CROSSED_INDEX			= 7;

	/**
	 * Texts numbered to match the MECA_n_INDEX values above, so meca5 pairs with index 5.
	 */
	public static final String	MECA_1						= "meca1";
	public static final String	MECA_2						= "meca2";
	public static final String	MECA_3						= "meca3";
	public static final String	MECA_4						= "meca4";
	public static final String	MECA_5						= "meca5";
	public static final String	MECA_6						= "meca6";
	public static final String	MECA_7						= "meca7";
	public static final String	MECA_8						= "meca8";
	public static final String	MECA_9						= "meca9";
	public static final String	MECA_10						= "meca10";
	public static final String	MECA_11						= "meca11";
	public static final String	MECA_12						= "meca12";

	/**
	 * Separates the three zones in a stored meca text. getMecaZonesForDb writes it exactly twice
	 * whenever any zone is set, which gives three segments, some possibly empty.
	 */
	private static final String	MECA_ZONE_SEPARATOR			= "#";
	/**
	 * Closes every field inside one zone, including the last one. A field value that itself
	 * contains '|' would be split into extra fields when read back, so values are expected to be
	 * free of it.
	 */
	private static final String	MECA_ZONE_CONTENT_SEPARATOR	= "|";
	
	public static final int		DB_IMAGE_SRC_ZOOM_INDEX				= 0;
	public static final int		DB_IMAGE_SRC_PICTO_INDEX			= 1;
	public static final int		DB_IMAGE_IS_MAIN_INDEX				= 2;
	public static final int		DB_IMAGE_PARENT_ID_INDEX			= 3;

	/**
	 * One article picture with a zoom source, a picto source and a flag for the main picture;
	 * getPictureUrl scans a list of these for the first one flagged main.
	 */
	public static class CatalogArticleImage implements Parcelable {

		@Key("src_zoom")
		private String	srcZoom;
		@Key("src_picto")
		private String	srcPicto;
		@Key("is_main")
		private boolean	isMain;

		public CatalogArticleImage() {

		}

		/**
		 * Reads in the order writeToParcel writes: zoom, picto, then the flag. The flag comes back
		 * true only when the stored text is exactly "true", so any other text reads as false.
		 */
		public CatalogArticleImage(Parcel in) {
			srcZoom = in.readString();
			srcPicto = in.readString();
			isMain = in.readString().equals("true");
		}

		/**
		 * @return the srcZoom
		 */
		public String getSrcZoom() {
			return srcZoom;
		}

		/**
		 * @param srcZoom
		 *            the srcZoom to set
		 */
		public void setSrcZoom(String srcZoom) {
			this.srcZoom = srcZoom;
		}

		/**
		 * @return the srcPicto
		 */
		public String getSrcPicto() {
			return srcPicto;
		}

		/**
		 * @param srcPicto
		 *            the srcPicto to set
		 */
		public void setSrcPicto(String srcPicto) {
			this.srcPicto = srcPicto;
		}

		/**
		 * @return the isMain
		 */
		public boolean isMain() {
			return isMain;
		}

		/**
		 * @param isMain
		 *            the isMain to set
		 */
		public void setMain(boolean isMain) {
			this.isMain = isMain;
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel out, int flags) {
			out.writeString(srcZoom);
			out.writeString(srcPicto);
			// The flag travels as the text "true" or "false" rather than as a boolean, and the
			// Parcel constructor compares against "true", so both sides must keep using that text.
			out.writeString(isMain ? "true" : "false");
		}

		/**
		 * Lets Android rebuild pictures from a parcel, for example when a typed list of them is
		 * read back.
		 */
		public static final Parcelable.Creator<CatalogArticleImage>	CREATOR	= new Parcelable.Creator<CatalogArticleImage>() {
																				public CatalogArticleImage createFromParcel(Parcel in) {
																					return new CatalogArticleImage(in);
																				}

																				public CatalogArticleImage[] newArray(int size) {
																					return new CatalogArticleImage[size];
																				}
																			};
	}

	/**
	 * Sticker picture with the same two source fields as CatalogArticleImage but no main flag; its
	 * parcel holds just the two texts.
	 */
	public static class CatalogArticleStickers implements Parcelable {

		@Key("src_zoom")
		private String	srcZoom;
		@Key("src_picto")
		private String	srcPicto;

		public CatalogArticleStickers() {

		}

		/**
		 * The order zoom then picto must stay the same as in writeToParcel, or the two sources
		 * come back swapped.
		 */
		public CatalogArticleStickers(Parcel in) {
			srcZoom = in.readString();
			srcPicto = in.readString();
		}

		/**
		 * @return the srcZoom
		 */
		public String getSrcZoom() {
			return srcZoom;
		}

		/**
		 * @param srcZoom
		 *            the srcZoom to set
		 */
		public void setSrcZoom(String srcZoom) {
			this.srcZoom = srcZoom;
		}

		/**
		 * @return the srcPicto
		 */
		public String getSrcPicto() {
			return srcPicto;
		}

		/**
		 * @param srcPicto
		 *            the srcPicto to set
		 */
		public void setSrcPicto(String srcPicto) {
			this.srcPicto = srcPicto;
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel out, int flags) {
			out.writeString(srcZoom);
			out.writeString(srcPicto);
		}

		public static final Parcelable.Creator<CatalogArticleStickers>	CREATOR	= new Parcelable.Creator<CatalogArticleStickers>() {
																							public CatalogArticleStickers createFromParcel(Parcel in) {
																								return new CatalogArticleStickers(in);
																							}

																							public
																									CatalogArticleStickers[] newArray(int size) {
																								return new CatalogArticleStickers[size];
																							}
																						};
	}

	@Key("page_id")
	private int						pageId;
	@Key("catalog_id")
	private int						catalogId;
	@Key("public_id")
	private int						publicId;
	@Key("mark")
	private String					mark;
	@Key("slug")
	private String					slug;
	private double					price;
	@Key("price_crossed")
	private double					priceCrossed;
	@Key("final_price")
	private double					finalPrice;
	/**
	 * The meca fields hold the promotion data as delivered; getPromoPercent combines mecaPercent
	 * with price, and buildArticleFromZoom copies the whole group from a zoom.
	 */
	@Key("meca_result")
	private String					mecaResult;
	@Key("meca")
	private String					meca;
	@Key("meca_x")
	private int						mecaX;
	@Key("meca_y")
	private int						mecaY;
	@Key("meca_cash")
	private double					mecaCash;
	@Key("meca_percent")
	private int						mecaPercent;
	@Key("meca_text_unit")
	private String					mecaTextUnit;
	@Key("meca_text_promo")
	private String					mecaTextPromo;
	@Key("description")
	private String					description;
	@Key("description2")
	private String					description2;
	@Key("description3")
	private String					description3;
	@Key("mentions")
	private String					mentions;
	@Key("age")
	private int						age;
	@Key("sex")
	private int						sex;
	@Key("type")
	private int						type;
	@Key("country")
	private String					country;
	@Key("licence")
	private String					licence;
	@Key("green_tax")
	private double					greenTax;
	@Key("media")
	private int						media;
	@Key("link_info_online")
	private String					linkInfoOnline;
	@Key("link_video_youtube")
	private String					linkVideoYoutube;
	@Key("ean_classic")
	private String					eanClassic;
	@Key("ean_promo")
	private String					eanPromo;
	@Key("code_mrm")
	private String					codeMrm;
	@Key("cug")
	private String					cug;
	@Key("article_star")
	private boolean					articleStar;
	@Key("article_delete")
	private boolean					articleDelete;
	/**
	 * Can be null when the key is absent. getPictureUrl checks for null and for an empty list
	 * before scanning.
	 */
	@Key("article_images")
	private ArrayList<CatalogArticleImage>		articleImages;
	@Key("article_stickers")
	private ArrayList<CatalogArticleStickers>	articleStickers;
	/**
	 * The three display zones are filled either from JSON or by setMecaZonesFromString. Any of
	 * them can be null, and getMecaZonesForDb writes a null zone as an empty segment.
	 */
	@Key("zone_1")
	private MecaZone				zone1;
	@Key("zone_2")
	private MecaZone				zone2;
	@Key("zone_3")
	private MecaZone				zone3;
	@Key("info_sheet")
	private InfoSheets				infoSheets;

	public CatalogArticle() {
		super();
	}

	@Override
	public void setName(String name) {
		// Runs the incoming name through StringUtils.formatFirstCharHigherCase before storing it
		// in the inherited field. The Parcel constructor assigns name directly and so skips this
		// step.
		this.name = StringUtils.formatFirstCharHigherCase(name);
	}

	public InfoSheets getInfoSheets() {
		return infoSheets;
	}

	public void setInfoSheets(InfoSheets infoSheets) {
		this.infoSheets = infoSheets;
	}

	/**
	 * Groups the info-sheet blocks of an article: six single blocks and a list of price blocks,
	 * each one an InfoSheetsContent.
	 */
	public static class InfoSheets implements Parcelable {

		@Key("command")
		private InfoSheetsContent				command;
		@Key("selection")
		private InfoSheetsContent				selection;
		@Key("packaging")
		private InfoSheetsContent				packaging;
		@Key("mention")
		private InfoSheetsContent				mention;
		@Key("description")
		private InfoSheetsContent				description;
		@Key("designation")
		private InfoSheetsContent				designation;
		@Key("price")
		private ArrayList<InfoSheetsContent>	price;

		public InfoSheets() {
			super();
		}

		/**
		 * Reads the six blocks one by one and then the price list, mirroring writeToParcel. The
		 * class loader of InfoSheetsContent is passed so readParcelable can find that class. A
		 * fresh list is created first because readTypedList fills a list it is given instead of
		 * returning a new one.
		 */
		public InfoSheets(Parcel in) {
			command = in.readParcelable(InfoSheetsContent.class.getClassLoader());
			selection = in.readParcelable(InfoSheetsContent.class.getClassLoader());
			packaging = in.readParcelable(InfoSheetsContent.class.getClassLoader());
			mention = in.readParcelable(InfoSheetsContent.class.getClassLoader());
			description = in.readParcelable(InfoSheetsContent.class.getClassLoader());
			designation = in.readParcelable(InfoSheetsContent.class.getClassLoader());
			price = new ArrayList<InfoSheetsContent>();
			in.readTypedList(price, InfoSheetsContent.CREATOR);
		}

		public InfoSheetsContent getCommand() {
			return command;
		}

		public void setCommand(InfoSheetsContent command) {
			this.command = command;
		}

		public InfoSheetsContent getSelection() {
			return selection;
		}

		public void setSelection(InfoSheetsContent selection) {
			this.selection = selection;
		}

		public InfoSheetsContent getPackaging() {
			return packaging;
		}

		public void setPackaging(InfoSheetsContent packaging) {
			this.packaging = packaging;
		}

		public InfoSheetsContent getMention() {
			return mention;
		}

		public void setMention(InfoSheetsContent mention) {
			this.mention = mention;
		}

		public InfoSheetsContent getDescription() {
			return description;
		}

		public void setDescription(InfoSheetsContent description) {
			this.description = description;
		}

		public InfoSheetsContent getDesignation() {
			return designation;
		}

		public void setDesignation(InfoSheetsContent designation) {
			this.designation = designation;
		}

		public ArrayList<InfoSheetsContent> getPrice() {
			return price;
		}

		public void setPrice(ArrayList<InfoSheetsContent> price) {
			this.price = price;
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel out, int flags) {
			// writeParcelable stores each block together with its class name, and a null block is
			// written as null and comes back null from readParcelable.
			out.writeParcelable(command, flags);
			out.writeParcelable(selection, flags);
			out.writeParcelable(packaging, flags);
			out.writeParcelable(mention, flags);
			out.writeParcelable(description, flags);
			out.writeParcelable(designation, flags);
			// Written last because the Parcel constructor reads the list last, after the six
			// single blocks.
			out.writeTypedList(price);
		}

		public static final Parcelable.Creator<InfoSheets>	CREATOR	= new Parcelable.Creator<InfoSheets>() {
																			public InfoSheets createFromParcel(Parcel in) {
																				return new InfoSheets(in);
																			}

																			public InfoSheets[] newArray(int size) {
																				return new InfoSheets[size];
																			}
																		};

	}

	/**
	 * One display block of an info sheet. Position, size and scale are kept as texts rather than
	 * numbers, and only param1 is numeric.
	 */
	public static class InfoSheetsContent implements Parcelable {

		@Key("src")
		private String	src;
		@Key("style")
		private String	style;
		@Key("x")
		private String	x;
		@Key("y")
		private String	y;
		@Key("width")
		private String	width;
		@Key("height")
		private String	height;
		@Key("zoomable")
		private boolean	zoomable;
		@Key("ontop")
		private boolean	onTop;
		@Key("scale")
		private String	scale;
		@Key("value")
		private String	value;
		@Key("param1")
		private double	param1;

		public InfoSheetsContent() {
			super();
		}

		/**
		 * Read order mirrors writeToParcel: six texts, then the two flags as "true"/"false" texts,
		 * then scale and value, then param1 as a double. The flags are true only when the text is
		 * exactly "true".
		 */
		public InfoSheetsContent(Parcel in) {
			src = in.readString();
			style = in.readString();
			x = in.readString();
			y = in.readString();
			width = in.readString();
			height = in.readString();
			zoomable = in.readString().equals("true");
			onTop = in.readString().equals("true");
			scale = in.readString();
			value = in.readString();
			param1 = in.readDouble();
		}

		public String getSrc() {
			return src;
		}

		public void setSrc(String src) {
			this.src = src;
		}

		public String getStyle() {
			return style;
		}

		public void setStyle(String style) {
			this.style = style;
		}

		public String getX() {
			return x;
		}

		public void setX(String x) {
			this.x = x;
		}

		public String getY() {
			return y;
		}

		public void setY(String y) {
			this.y = y;
		}

		public String getWidth() {
			return width;
		}

		public void setWidth(String width) {
			this.width = width;
		}

		public String getHeight() {
			return height;
		}

		public void setHeight(String height) {
			this.height = height;
		}

		public boolean isZoomable() {
			return zoomable;
		}

		public void setZoomable(boolean zoomable) {
			this.zoomable = zoomable;
		}

		public boolean isOnTop() {
			return onTop;
		}

		public void setOnTop(boolean onTop) {
			this.onTop = onTop;
		}

		public String getScale() {
			return scale;
		}

		public void setScale(String scale) {
			this.scale = scale;
		}

		public String getValue() {
			return value;
		}

		public void setValue(String value) {
			this.value = value;
		}

		public double getParam1() {
			return param1;
		}

		public void setParam1(double param1) {
			this.param1 = param1;
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel out, int flags) {
			out.writeString(src);
			out.writeString(style);
			out.writeString(x);
			out.writeString(y);
			out.writeString(width);
			out.writeString(height);
			// Flags go out as texts so the constructor can compare them against "true"; param1 is
			// written last as a raw double.
			out.writeString(zoomable ? "true" : "false");
			out.writeString(onTop ? "true" : "false");
			out.writeString(scale);
			out.writeString(value);
			out.writeDouble(param1);

		}

		public static final Parcelable.Creator<InfoSheetsContent>	CREATOR	= new Parcelable.Creator<InfoSheetsContent>() {
																				public InfoSheetsContent createFromParcel(Parcel in) {
																					return new InfoSheetsContent(in);
																				}

																				public InfoSheetsContent[] newArray(int size) {
																					return new InfoSheetsContent[size];
																				}
																			};
	}

	/**
	 * One promotion display zone with a top wording, a value, a bottom wording, three text colors,
	 * a background color and a crossed flag. Colors are stored as texts and turned into color ints
	 * only when asked for, through getColor.
	 */
	public static class MecaZone implements Parcelable {

		@Key("wording_top")
		private String	wordingTop;
		@Key("value")
		private String	value;
		@Key("wording_bottom")
		private String	wordingBottom;
		@Key("color_top")
		private String	colorTop;
		@Key("color_middle")
		private String	colorMiddle;
		@Key("color_bottom")
		private String	colorBottom;
		@Key("backgroundcolor")
		private String	backgroundColor;
		@Key("is_crossed")
		private boolean	isCrossed;

		public MecaZone() {
			super();
		}

		/**
		 * Reads the seven texts in the order writeToParcel writes them and then the crossed flag,
		 * which is true only when the stored text is exactly "true".
		 */
		public MecaZone(Parcel in) {
			wordingTop = in.readString();
			value = in.readString();
			wordingBottom = in.readString();
			colorTop = in.readString();
			colorMiddle = in.readString();
			colorBottom = in.readString();
			backgroundColor = in.readString();
			isCrossed = in.readString().equals("true");
		}

		/**
		 * @return the wordingTop
		 */
		public String getWordingTop() {
			return wordingTop;
		}

		/**
		 * @param wordingTop
		 *            the wordingTop to set
		 */
		public void setWordingTop(String wordingTop) {
			this.wordingTop = wordingTop;
		}

		/**
		 * @return the value
		 */
		public String getValue() {
			return value;
		}

		/**
		 * @param value
		 *            the value to set
		 */
		public void setValue(String value) {
			this.value = value;
		}

		/**
		 * @return the wordingBottom
		 */
		public String getWordingBottom() {
			return wordingBottom;
		}

		/**
		 * @param wordingBottom
		 *            the wordingBottom to set
		 */
		public void setWordingBottom(String wordingBottom) {
			this.wordingBottom = wordingBottom;
		}

		/**
		 * @return the colorTop
		 */
		public String getColorTop() {
			return colorTop;
		}

		/**
		 * Retrieves the color top value
		 */
		public int getColorTopValue() {
			// Passes true, so a null or empty top color falls back to black; the middle and bottom
			// colors behave the same way.
			return getColor(colorTop, true);
		}

		/**
		 * @param colorTop
		 *            the colorTop to set
		 */
		public void setColorTop(String colorTop) {
			this.colorTop = colorTop;
		}

		/**
		 * @return the colorMiddle
		 */
		public String getColorMiddle() {
			return colorMiddle;
		}

		/**
		 * Retrieves the color middle value
		 */
		public int getColorMiddleValue() {
			return getColor(colorMiddle, true);
		}

		/**
		 * @param colorMiddle
		 *            the colorMiddle to set
		 */
		public void setColorMiddle(String colorMiddle) {
			this.colorMiddle = colorMiddle;
		}

		/**
		 * @return the colorBottom
		 */
		public String getColorBottom() {
			return colorBottom;
		}

		/**
		 * Retrieves the color bottom value
		 */
		public int getColorBottomValue() {
			return getColor(colorBottom, true);
		}

		/**
		 * @param colorBottom
		 *            the colorBottom to set
		 */
		public void setColorBottom(String colorBottom) {
			this.colorBottom = colorBottom;
		}

		/**
		 * @return the backgroundColor
		 */
		public String getBackgroundColor() {
			return backgroundColor;
		}

		/**
		 * Retrieves the color background value
		 */
		public int getBackgroundColorValue() {
			// Passes false, so a null or empty background falls back to white rather than black.
			return getColor(backgroundColor, false);
		}

		/**
		 * @param backgroundColor
		 *            the backgroundColor to set
		 */
		public void setBackgroundColor(String backgroundColor) {
			this.backgroundColor = backgroundColor;
		}

		/**
		 * @return the isCrossed
		 */
		public boolean isCrossed() {
			return isCrossed;
		}

		/**
		 * @param isCrossed
		 *            the isCrossed to set
		 */
		public void setCrossed(boolean isCrossed) {
			this.isCrossed = isCrossed;
		}

		/**
		 * Turns a color text of the form "rgb(r,g,b)" into an Android color int. A null or empty
		 * text gives the default, which is black when textColor is true and white when it is
		 * false. Any other text must be at least five characters long, because the first four
		 * characters and the last one are cut off without checking what they are.
		 */
		public int getColor(String color, boolean textColor) {

			int colorValue = textColor ? Color.BLACK : Color.WHITE;

			if (!TextUtils.isEmpty(color)) {

				// Strips the leading "rgb(" and the trailing ")"
				String colorRgbs = color.substring(4, color.length() - 1);

				// Tokens must be bare digits. "rgb(10, 20, 30)" would give " 20", and
				// Integer.valueOf rejects that with a NumberFormatException.
				StringTokenizer tokenizer = new StringTokenizer(colorRgbs, ",");

				int index = 0;
				int color1 = 0;
				int color2 = 0;
				int color3 = 0;

				// Only the first three tokens are used. With fewer tokens the missing channels
				// stay 0, so "rgb(255)" gives (255,0,0).
				while (tokenizer.hasMoreElements()) {

					String colorSubString = (String) tokenizer.nextElement();

					switch (index) {
						case 0:
							color1 = Integer.valueOf(colorSubString);
							break;
						case 1:
							color2 = Integer.valueOf(colorSubString);
							break;
						case 2:
							color3 = Integer.valueOf(colorSubString);
							break;
						default:
							break;
					}

					index++;
				}

				// Example: "rgb(255,0,128)" is cut down to "255,0,128", which yields 255, 0 and
				// 128 and then Color.rgb(255,0,128), an opaque color.
				colorValue = Color.rgb(color1, color2, color3);

			}

			return colorValue;
		}

		/**
		 * Lets Android rebuild zones from a parcel through the MecaZone(Parcel) constructor.
		 */
		public static final Parcelable.Creator<MecaZone>	CREATOR	= new Parcelable.Creator<MecaZone>() {
																			public MecaZone createFromParcel(Parcel in) {
																				return new MecaZone(in);
																			}

																			public MecaZone[] newArray(int size) {
																				return new MecaZone[size];
																			}
																		};

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel out, int flags) {
			out.writeString(wordingTop);
			out.writeString(value);
			out.writeString(wordingBottom);
			out.writeString(colorTop);
			out.writeString(colorMiddle);
			out.writeString(colorBottom);
			out.writeString(backgroundColor);
			// The crossed flag goes last and as text, matching the last read in the Parcel
			// constructor.
			out.writeString(isCrossed ? "true" : "false");
		}
	}

	/**
	 * @return the catalogId
	 */
	public int getCatalogId() {
		return catalogId;
	}

	/**
	 * @param catalogId
	 *            the catalogId to set
	 */
	public void setCatalogId(int catalogId) {
		this.catalogId = catalogId;
	}

	/**
	 * @return the publicId
	 */
	public int getPublicId() {
		return publicId;
	}

	/**
	 * @param publicId
	 *            the publicId to set
	 */
	public void setPublicId(int publicId) {
		this.publicId = publicId;
	}

	/**
	 * @return the pageId
	 */
	public int getPageId() {
		return pageId;
	}

	/**
	 * @param pageId
	 *            the pageId to set
	 */
	public void setPageId(int pageId) {
		this.pageId = pageId;
	}

	/**
	 * @return the mark
	 */
	public String getMark() {
		return mark;
	}

	/**
	 * @param mark
	 *            the mark to set
	 */
	public void setMark(String mark) {
		this.mark = mark;
	}

	/**
	 * @return the slug
	 */
	public String getSlug() {
		return slug;
	}

	/**
	 * @param slug
	 *            the slug to set
	 */
	public void setSlug(String slug) {
		this.slug = slug;
	}

	/**
	 * @return the price
	 */
	public double getPrice() {
		return price;
	}

	/**
	 * @param price
	 *            the price to set
	 */
	public void setPrice(double price) {
		this.price = price;
	}

	/**
	 * @return the priceCrossed
	 */
	public double getPriceCrossed() {
		return priceCrossed;
	}

	/**
	 * @param priceCrossed
	 *            the priceCrossed to set
	 */
	public void setPriceCrossed(double priceCrossed) {
		this.priceCrossed = priceCrossed;
	}

	/**
	 * @return the finalPrice
	 */
	public double getFinalPrice() {
		return finalPrice;
	}

	/**
	 * @param finalPrice
	 *            the finalPrice to set
	 */
	public void setFinalPrice(double finalPrice) {
		this.finalPrice = finalPrice;
	}

	/**
	 * @return the mecaResult
	 */
	public String getMecaResult() {
		return mecaResult;
	}

	/**
	 * @param mecaResult
	 *            the mecaResult to set
	 */
	public void setMecaResult(String mecaResult) {
		this.mecaResult = mecaResult;
	}

	/**
	 * @return the meca
	 */
	public String getMeca() {
		return meca;
	}

	/**
	 * @param meca
	 *            the meca to set
	 */
	public void setMeca(String meca) {
		this.meca = meca;
	}

	/**
	 * @return the mecaX
	 */
	public int getMecaX() {
		return mecaX;
	}

	/**
	 * @param mecaX
	 *            the mecaX to set
	 */
	public void setMecaX(int mecaX) {
		this.mecaX = mecaX;
	}

	/**
	 * @return the mecaY
	 */
	public int getMecaY() {
		return mecaY;
	}

	/**
	 * @param mecaY
	 *            the mecaY to set
	 */
	public void setMecaY(int mecaY) {
		this.mecaY = mecaY;
	}

	/**
	 * @return the mecaCash
	 */
	public double getMecaCash() {
		return mecaCash;
	}

	/**
	 * @param mecaCash
	 *            the mecaCash to set
	 */
	public void setMecaCash(double mecaCash) {
		this.mecaCash = mecaCash;
	}

	/**
	 * @return the mecaPercent
	 */
	public int getMecaPercent() {
		return mecaPercent;
	}

	/**
	 * @param mecaPercent
	 *            the mecaPercent to set
	 */
	public void setMecaPercent(int mecaPercent) {
		this.mecaPercent = mecaPercent;
	}

	/**
	 * @return the mecaTextUnit
	 */
	public String getMecaTextUnit() {
		return mecaTextUnit;
	}

	/**
	 * @param mecaTextUnit
	 *            the mecaTextUnit to set
	 */
	public void setMecaTextUnit(String mecaTextUnit) {
		this.mecaTextUnit = mecaTextUnit;
	}

	/**
	 * @return the mecaTextPromo
	 */
	public String getMecaTextPromo() {
		return mecaTextPromo;
	}

	/**
	 * @param mecaTextPromo
	 *            the mecaTextPromo to set
	 */
	public void setMecaTextPromo(String mecaTextPromo) {
		this.mecaTextPromo = mecaTextPromo;
	}

	/**
	 * @return the description
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * @param description
	 *            the description to set
	 */
	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * @return the description2
	 */
	public String getDescription2() {
		return description2;
	}

	/**
	 * @param description2
	 *            the description2 to set
	 */
	public void setDescription2(String description2) {
		this.description2 = description2;
	}

	/**
	 * @return the description3
	 */
	public String getDescription3() {
		return description3;
	}

	/**
	 * @param description3
	 *            the description3 to set
	 */
	public void setDescription3(String description3) {
		this.description3 = description3;
	}

	/**
	 * @return the mentions
	 */
	public String getMentions() {
		return mentions;
	}

	/**
	 * @param mentions
	 *            the mentions to set
	 */
	public void setMentions(String mentions) {
		this.mentions = mentions;
	}

	/**
	 * @return the age
	 */
	public int getAge() {
		return age;
	}

	/**
	 * @param age
	 *            the age to set
	 */
	public void setAge(int age) {
		this.age = age;
	}

	/**
	 * @return the sex
	 */
	public int getSex() {
		return sex;
	}

	/**
	 * @param sex
	 *            the sex to set
	 */
	public void setSex(int sex) {
		this.sex = sex;
	}

	/**
	 * @return the type
	 */
	public int getType() {
		return type;
	}

	/**
	 * @param type
	 *            the type to set
	 */
	public void setType(int type) {
		this.type = type;
	}

	/**
	 * @return the country
	 */
	public String getCountry() {
		return country;
	}

	/**
	 * @param country
	 *            the country to set
	 */
	public void setCountry(String country) {
		this.country = country;
	}

	/**
	 * @return the licence
	 */
	public String getLicence() {
		return licence;
	}

	/**
	 * @param licence
	 *            the licence to set
	 */
	public void setLicence(String licence) {
		this.licence = licence;
	}

	/**
	 * @return the greenTax
	 */
	public double getGreenTax() {
		return greenTax;
	}

	/**
	 * @param greenTax
	 *            the greenTax to set
	 */
	public void setGreenTax(double greenTax) {
		this.greenTax = greenTax;
	}

	/**
	 * @return the media
	 */
	public int getMedia() {
		return media;
	}

	/**
	 * @param media
	 *            the media to set
	 */
	public void setMedia(int media) {
		this.media = media;
	}

	/**
	 * @return the linkInfoOnline
	 */
	public String getLinkInfoOnline() {
		return linkInfoOnline;
	}

	/**
	 * @param linkInfoOnline
	 *            the linkInfoOnline to set
	 */
	public void setLinkInfoOnline(String linkInfoOnline) {
		this.linkInfoOnline = linkInfoOnline;
	}

	/**
	 * @return the linkVideoYoutube
	 */
	public String getLinkVideoYoutube() {
		return linkVideoYoutube;
	}

	/**
	 * @param linkVideoYoutube
	 *            the linkVideoYoutube to set
	 */
	public void setLinkVideoYoutube(String linkVideoYoutube) {
		this.linkVideoYoutube = linkVideoYoutube;
	}

	/**
	 * @return the eanClassic
	 */
	public String getEanClassic() {
		return eanClassic;
	}

	/**
	 * @param eanClassic
	 *            the eanClassic to set
	 */
	public void setEanClassic(String eanClassic) {
		this.eanClassic = eanClassic;
	}

	/**
	 * @return the eanPromo
	 */
	public String getEanPromo() {
		return eanPromo;
	}

	/**
	 * @param eanPromo
	 *            the eanPromo to set
	 */
	public void setEanPromo(String eanPromo) {
		this.eanPromo = eanPromo;
	}

	/**
	 * @return the codeMrm
	 */
	public String getCodeMrm() {
		return codeMrm;
	}

	/**
	 * @param codeMrm
	 *            the codeMrm to set
	 */
	public void setCodeMrm(String codeMrm) {
		this.codeMrm = codeMrm;
	}

	/**
	 * @return the cug
	 */
	public String getCug() {
		return cug;
	}

	/**
	 * @param cug
	 *            the cug to set
	 */
	public void setCug(String cug) {
		this.cug = cug;
	}

	/**
	 * @return the articleStar
	 */
	public boolean isArticleStar() {
		return articleStar;
	}

	/**
	 * @param articleStar
	 *            the articleStar to set
	 */
	public void setArticleStar(boolean articleStar) {
		this.articleStar = articleStar;
	}

	/**
	 * @return the articleDelete
	 */
	public boolean isArticleDelete() {
		return articleDelete;
	}

	/**
	 * @param articleDelete
	 *            the articleDelete to set
	 */
	public void setArticleDelete(boolean articleDelete) {
		this.articleDelete = articleDelete;
	}

	/**
	 * @return the articleImages
	 */
	public ArrayList<CatalogArticleImage> getArticleImages() {
		return articleImages;
	}

	/**
	 * @param articleImages
	 *            the articleImages to set
	 */
	public void setArticleImages(ArrayList<CatalogArticleImage> articleImages) {
		this.articleImages = articleImages;
	}

	/**
	 * @return the articleStickers
	 */
	public ArrayList<CatalogArticleStickers> getArticleStickers() {
		return articleStickers;
	}

	/**
	 * @param articleStickers
	 *            the articleStickers to set
	 */
	public void setArticleStickers(ArrayList<CatalogArticleStickers> articleStickers) {
		this.articleStickers = articleStickers;
	}

	/**
	 * Returns the url of the main picture
	 * 
	 * @return the pictureUrl
	 */
	public String getPictureUrl() {
		// Returns the zoom source of the first picture flagged main, and stops at that first match
		// even when several are flagged. It returns null when the list is null or empty, when no
		// picture is flagged main, or when the main picture has no zoom source.
		String url = null;
		if (articleImages != null && !articleImages.isEmpty()) {
			Iterator<CatalogArticleImage> iterator = articleImages.iterator();
			while (iterator.hasNext()) {
				CatalogArticleImage image = iterator.next();
				if (image.isMain()) {
					url = image.getSrcZoom();
					break;
				}
			}
		}
		return url;
	}

	/**
	 * @return the zone1
	 */
	public MecaZone getZone1() {
		return zone1;
	}

	/**
	 * @param zone1
	 *            the zone1 to set
	 */
	public void setZone1(MecaZone zone1) {
		this.zone1 = zone1;
	}

	/**
	 * @return the zone2
	 */
	public MecaZone getZone2() {
		return zone2;
	}

	/**
	 * @param zone2
	 *            the zone2 to set
	 */
	public void setZone2(MecaZone zone2) {
		this.zone2 = zone2;
	}

	/**
	 * @return the zone3
	 */
	public MecaZone getZone3() {
		return zone3;
	}

	/**
	 * @param zone3
	 *            the zone3 to set
	 */
	public void setZone3(MecaZone zone3) {
		this.zone3 = zone3;
	}

	/**
	 * Sets the meca zones from a string
	 * @param mecaZoneContent
	 */
	public void setMecaZonesFromString(String mecaZoneContent) {

		// A null or empty input returns at once and leaves the current zones as they are. Any
		// other input first clears all three zones and then refills them.
		if (!TextUtils.isEmpty(mecaZoneContent)) {

			// A StringTokenizer that does not return delimiters never yields empty tokens. Zones
			// are therefore filled in the order their non-empty segments appear: "#Z#" yields one
			// token, and it goes to zone1.
			StringTokenizer tokenizer = new StringTokenizer(mecaZoneContent, MECA_ZONE_SEPARATOR);

			int index = 0;

			// Clearing first means a zone with no segment in the input ends up null instead of
			// keeping an earlier value.
			zone1 = zone2 = zone3 = null;

			while (tokenizer.hasMoreElements()) {

				String zoneContent = (String) tokenizer.nextElement();

				// A fourth segment and any after it are ignored.
				switch (index) {
					case 0:
						zone1 = getMecaZoneFromString(zoneContent);
						break;
					case 1:
						zone2 = getMecaZoneFromString(zoneContent);
						break;
					case 2:
						zone3 = getMecaZoneFromString(zoneContent);
						break;
					default:
						break;
				}
				index++;
			}
		}
	}

	/**
	 * Parses one zone text into a MecaZone by position, using the MECA_ZONE_* indices. Trace of
	 * "A||B|": the tokens are "A", "|", "|", "B", "|". "A" becomes wordingTop. The first "|" is
	 * skipped. The second "|" becomes an empty value. "B" becomes wordingBottom, and the final "|"
	 * is skipped. The colors stay null and crossed stays false.
	 */
	public MecaZone getMecaZoneFromString(String mecaZone) {

		MecaZone mecazone = null;

		if (!TextUtils.isEmpty(mecaZone)) {

			mecazone = new MecaZone();

			// Passing true returns each '|' as its own token, so two separators in a row can be
			// told apart from one.
			StringTokenizer tokenizer = new StringTokenizer(mecaZone, MECA_ZONE_CONTENT_SEPARATOR, true);

			int index = 0;
			// Starting as if a separator came just before makes a leading '|' count as an empty
			// first field: "|X|" gives wordingTop "" and value "X".
			String previousToken = MECA_ZONE_CONTENT_SEPARATOR;
			while (tokenizer.hasMoreElements()) {

				String token = (String) tokenizer.nextElement();

				// A separator following a value only closes that value: skip it
				if (token.equals(MECA_ZONE_CONTENT_SEPARATOR) && !previousToken.equals(MECA_ZONE_CONTENT_SEPARATOR)) {
					previousToken = token;
					continue;
				}
				// Two separators in a row mean an empty value
				else if (token.equals(MECA_ZONE_CONTENT_SEPARATOR) && previousToken.equals(MECA_ZONE_CONTENT_SEPARATOR)) {
					token = "";
				}

				switch (index) {
					case MECA_ZONE_WORDING_TOP_INDEX:
						mecazone.setWordingTop(token);
						break;
					case MECA_ZONE_VALUE_INDEX:
						mecazone.setValue(token);
						break;
					case MECA_ZONE_WORDING_BOTTOM_INDEX:
						mecazone.setWordingBottom(token);
						break;
					case MECA_ZONE_COLOR_TOP_INDEX:
						mecazone.setColorTop(token);
						break;
					case MECA_ZONE_COLOR_MIDDLE_INDEX:
						mecazone.setColorMiddle(token);
						break;
					case MECA_ZONE_COLOR_BOTTOM_INDEX:
						mecazone.setColorBottom(token);
						break;
					case MECA_ZONE_BACKGROUND_COLOR_INDEX:
						mecazone.setBackgroundColor(token);
						break;
					case MECA_ZONE_IS_CROSSED_INDEX:
						// Anything other than the exact text "true", including an empty field,
						// reads as not crossed.
						mecazone.setCrossed(token.equals("true"));
						break;
					default:
						break;
				}

				// An empty field is recorded as a separator, so each further '|' in a row yields
				// one more empty field instead of being skipped: "A|||" gives "A", "" and "".
				previousToken = token.length() == 0 ? MECA_ZONE_CONTENT_SEPARATOR : token;
				index++;
			}
		}

		// Returns null for a null or empty input. Otherwise it returns a zone in which fields with
		// no token stay null and the crossed flag stays false.
		return mecazone;
	}

	/**
	 * Returns "" when no zone is set. Otherwise both '#' are always written and a null zone
	 * becomes an empty segment, so a string with only zone1 set reads "<zone1>##" and one with
	 * only zone3 set reads "##<zone3>".
	 */
	public String getMecaZonesForDb() {

		String meca = "";

		if (zone1 == null && zone2 == null && zone3 == null) {
			return meca;
		}

		StringBuilder builder = new StringBuilder();

		if (zone1 != null) {
			builder.append(getZoneDbString(zone1));
		}

		builder.append(MECA_ZONE_SEPARATOR);

		if (zone2 != null) {
			builder.append(getZoneDbString(zone2));
		}

		builder.append(MECA_ZONE_SEPARATOR);

		if (zone3 != null) {
			builder.append(getZoneDbString(zone3));
		}

		return builder.toString();
	}

	/**
	 * Writes one zone as eight fields, each followed by '|', including the last one. The reader
	 * skips that trailing '|' because it follows a value. A null wording or value is written as
	 * the text "null", since "" + null concatenates to that, and a null color as an empty field.
	 * Example:
	 * "A|2|B|rgb(0,0,0)|rgb(0,0,0)|rgb(0,0,0)|rgb(255,255,255)|false|".
	 */
	private String getZoneDbString(MecaZone zone) {

		StringBuilder builder = new StringBuilder();

		builder.append("" + zone.getWordingTop());
		builder.append(MECA_ZONE_CONTENT_SEPARATOR);
		builder.append("" + zone.getValue());
		builder.append(MECA_ZONE_CONTENT_SEPARATOR);
		builder.append("" + zone.getWordingBottom());
		builder.append(MECA_ZONE_CONTENT_SEPARATOR);
		builder.append(zone.getColorTop() != null ? zone.getColorTop() : "");
		builder.append(MECA_ZONE_CONTENT_SEPARATOR);
		builder.append(zone.getColorMiddle() != null ? zone.getColorMiddle() : "");
		builder.append(MECA_ZONE_CONTENT_SEPARATOR);
		builder.append(zone.getColorBottom() != null ? zone.getColorBottom() : "");
		builder.append(MECA_ZONE_CONTENT_SEPARATOR);
		builder.append(zone.getBackgroundColor() != null ? zone.getBackgroundColor() : "");
		builder.append(MECA_ZONE_CONTENT_SEPARATOR);
		builder.append("" + (zone.isCrossed() ? "true" : "false"));
		builder.append(MECA_ZONE_CONTENT_SEPARATOR);

		return builder.toString();
	}

	/**
	 * Takes mecaPercent as a percentage of price and passes the result through the two DoubleUtils
	 * rounding helpers to get a text. Example: a price of 20.0 and a mecaPercent of 25 give 20.0 *
	 * 25 / 100.0 = 5.0 before rounding. A mecaPercent of 0 gives 0.0.
	 */
	public String getPromoPercent() {
		return DoubleUtils
				.getRoundedDoubleDecimalDouble(DoubleUtils.getRoundedSuperiorTwoDecimalsDouble((getPrice() * getMecaPercent()) / 100.0));
	}

	/**
	 * Same computation as getPromoPercent, but with the caller's percentage instead of
	 * mecaPercent. Example: a price of 12.0 and a percentage of 50 give 6.0 before the rounding
	 * helpers.
	 */
	public String getFinalPriceAfterPercentPromo(double percentage) {
		return DoubleUtils.getRoundedDoubleDecimalDouble(DoubleUtils.getRoundedSuperiorTwoDecimalsDouble((price * percentage) / 100.0));
	}

	/**
	 * Builds an article from zoom
	 * 
	 * @param zoom
	 */
	public static CatalogArticle buildArticleFromZoom(CatalogDetails.Zoom zoom) {

		// Copies the identity, the name, the prices, the meca data and the validity dates from the
		// zoom. The name goes through the overridden setName, so it gets the same StringUtils
		// formatting as any other name.
		CatalogArticle article = new CatalogArticle();

		article.setId(zoom.getId());
		article.setName(zoom.getInfo());
		article.setMecaTextUnit(zoom.getMecaTextUnit());
		article.setMecaTextPromo(zoom.getMecaTextPromo());
		article.setPrice(zoom.getPrice());
		article.setPriceCrossed(zoom.getPriceCrossed());
		article.setMeca(zoom.getMeca());
		article.setMecaX(zoom.getMecaX());
		article.setMecaY(zoom.getMecaY());
		article.setMecaCash(zoom.getMecaCash());
		article.setMecaPercent(zoom.getMecaPercent());
		article.setMecaResult(zoom.getMecaResult());
		article.setValidityStartDate(zoom.getValidityStartDate());
		article.setValidityEndDate(zoom.getValidityEndDate());

		// The middle image is stored only as srcPicto, and srcZoom stays null. getPictureUrl on
		// this article therefore returns null even though this picture is flagged main.
		CatalogArticleImage picture = new CatalogArticleImage();
		picture.setSrcPicto(zoom.getMiddleImage());
		picture.setMain(true);

		ArrayList<CatalogArticleImage> images = new ArrayList<CatalogArticleImage>();
		images.add(picture);

		article.setArticleImages(images);
		// Sets a fixed product type and puts the zoom's main image into img, kept apart from the
		// one-entry picture list built above.
		article.setProductType(3);
		article.setImg(zoom.getMainImage());

		return article;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Writes 25 values, numbered 0 to 24, and the Parcel constructor reads them back in the
		// same order and with the same types. Fields outside these 25 come back at their defaults
		// of zero, false or null: pageId, mark, greenTax, media, the links, EANs, codes, flags,
		// pictures, stickers, zones and info sheets, and inherited fields other than id and name.
		dest.writeLong(this.getId()); // 0
		dest.writeInt(this.catalogId); // 1
		dest.writeInt(this.publicId); // 2
		dest.writeString(this.getName()); // 3
		dest.writeString(this.slug); // 4
		dest.writeDouble(this.price); // 5
		dest.writeDouble(this.priceCrossed); // 6
		dest.writeDouble(this.finalPrice); // 7
		dest.writeString(this.meca); // 8
		dest.writeInt(this.mecaX); // 9
		dest.writeInt(this.mecaY); // 10
		dest.writeDouble(this.mecaCash); // 11
		dest.writeInt(this.mecaPercent); // 12
		dest.writeString(this.mecaTextUnit); // 13
		dest.writeString(this.mecaTextPromo); // 14
		dest.writeString(this.mecaResult); // 15
		dest.writeString(this.description); // 16
		dest.writeString(this.description2); // 17
		dest.writeString(this.description3); // 18
		dest.writeString(this.mentions); // 19
		dest.writeInt(this.age); // 20
		dest.writeInt(this.sex); // 21
		dest.writeInt(this.type); // 22
		dest.writeString(this.country); // 23
		dest.writeString(this.licence); // 24
	}

	/**
	 * Lets Android rebuild an article through the CatalogArticle(Parcel) constructor.
	 */
	public static final Parcelable.Creator<CatalogArticle>	CREATOR	= new Parcelable.Creator<CatalogArticle>() {
																			public CatalogArticle createFromParcel(Parcel in) {
																				return new CatalogArticle(in);
																			}

																			public CatalogArticle[] newArray(int size) {
																				return new CatalogArticle[size];
																			}
																		};

	public CatalogArticle(Parcel in) {
		// Reads the fields in the order writeToParcel writes them.
		this.setId(in.readLong()); // 0
		this.catalogId = in.readInt(); // 1
		this.publicId = in.readInt(); // 2
		// Assigned directly rather than through setName, so the name comes back exactly as it was
		// written, without being formatted again.
		this.name = in.readString(); // 3
		this.slug = in.readString(); // 4
		this.price = in.readDouble(); // 5
		this.priceCrossed = in.readDouble(); // 6
		this.finalPrice = in.readDouble(); // 7
		this.meca = in.readString(); // 8
		this.mecaX = in.readInt(); // 9
		this.mecaY = in.readInt(); // 10
		this.mecaCash = in.readDouble(); // 11
		this.mecaPercent = in.readInt(); // 12
		this.mecaTextUnit = in.readString(); // 13
		this.mecaTextPromo = in.readString(); // 14
		this.mecaResult = in.readString(); // 15
		this.description = in.readString(); // 16
		this.description2 = in.readString(); // 17
		this.description3 = in.readString(); // 18
		this.mentions = in.readString(); // 19
		this.age = in.readInt(); // 20
		this.sex = in.readInt(); // 21
		this.type = in.readInt(); // 22
		this.country = in.readString(); // 23
		this.licence = in.readString(); // 24
	}

	@Override
	public boolean equals(Object o) {
		// Two articles are equal when their ids match, whatever their other fields hold. The
		// instanceof test also lets a subclass instance match a plain CatalogArticle with the same
		// id.
		return o != null && o instanceof CatalogArticle && this.getId() == ((CatalogArticle) o).getId();
	}

	@Override
	public String toString() {
		// Mixes this class's meca with the inherited name, id, shelf id and order in shelf, for
		// logging and debugging output.
		return "CatalogArticle - " + getName() + "/" + getId() + " - (meca=" + meca + " - shelf id=" + getShelfId() + " - orderInShelf : "
				+ getOrderInShelf() + ")";
	}
}
