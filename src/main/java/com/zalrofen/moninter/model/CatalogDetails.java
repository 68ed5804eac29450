/*
 * Holds one catalog as read from JSON and builds, from its pages, a flat ordered list of double
 * pages ready for display. Pages arrive through setPages, addPages or setPagesInfos, and each of
 * these runs init. init walks every Page and its DoublePage entries and copies the catalog's
 * validity dates into each Zoom. It then turns each zoom into a Rect and records the largest right
 * and bottom edges on its DoublePage. The nested Section, Page, DoublePage and Zoom classes mirror
 * the JSON nesting, and fields without a @Key are filled in code rather than parsed. Validity
 * dates must be set before pages are loaded for the zooms to receive them.
 */
package com.zalrofen.moninter.model;

import android.graphics.Rect;
import android.text.TextUtils;

import com.google.api.client.util.Key;
import com.zalrofen.moninter.utils.DateHelper;
import com.zalrofen.moninter.utils.StringUtils;

import java.util.ArrayList;
import java.util.Date;

public class CatalogDetails {
    @Key("catalogid")
	private int catalogId;

	@Key("name")
	private String name;

	@Key("start_date")
	private String startDate;

	@Key("end_date")
	private String endDate;

	@Key("validity_start_date")
	private String validityStartDate;

	@Key("validity_end_date")
	private String validityEndDate;

	@Key("last_modified")
	private String lastModified;

	@Key("first_page")
	private String firstPage;

	@Key("total_pages")
	private int totalPages;

	@Key("zero_couv")
	private String zeroCouv;

	@Key("cataloglink")
	private String cataloglink;

	@Key("typeid")
	private int typeId;

	@Key("shops")
	private ArrayList<String> shops;

	@Key("sections")
	private ArrayList<Section> sections;

	@Key("pages")
	private ArrayList<Page> pages;

	/**
	 * Built by init, not parsed. It holds the same DoublePage objects found inside pages, so
	 * changes made through either list show in both. Null until init first runs.
	 */
	private ArrayList<DoublePage> doublePages;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
		formatName();
	}

	/**
	 * Public so a name stored without going through setName can be capitalized afterwards; null or
	 * empty names are left untouched.
	 */
	public void formatName() {
		if (!TextUtils.isEmpty(name)) {
			name = StringUtils.formatFirstCharHigherCase(name);
		}
	}

	public int getCatalogId() {
		return catalogId;
	}

	public void setCatalogId(int catalogId) {
		this.catalogId = catalogId;
	}

	public String getStartDate() {
		return startDate;
	}

	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}

	public String getEndDate() {
		return endDate;
	}

	/**
	 * Parsed from the raw string on every call and never cached, so later changes to endDate are
	 * seen at once; the two validity getters work the same way.
	 */
	public Date getEndDateParsed() {
		return DateHelper.parseCatalogFormat(endDate);
	}

	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}

	public String getValidityStartDate() {
		return validityStartDate;
	}

	public void setValidityStartDate(String validityStartDate) {
		this.validityStartDate = validityStartDate;
	}

	public Date getValidityStartDateParsed() {
		return DateHelper.parseCatalogFormat(validityStartDate);
	}

	public String getValidityEndDate() {
		return validityEndDate;
	}

	public Date getValidityEndDateParsed() {
		return DateHelper.parseCatalogFormat(validityEndDate);
	}

	public void setValidityEndDate(String validityEndDate) {
		this.validityEndDate = validityEndDate;
	}

	public String getLastModified() {
		return lastModified;
	}

	public void setLastModified(String lastModified) {
		this.lastModified = lastModified;
	}

	public String getZeroCouv() {
		return zeroCouv;
	}

	public void setZeroCouv(String zeroCouv) {
		this.zeroCouv = zeroCouv;
	}

	public String getCataloglink() {
		return cataloglink;
	}

	public void setCataloglink(String cataloglink) {
		this.cataloglink = cataloglink;
	}

	public int getTypeId() {
		return typeId;
	}

	public void setTypeId(int typeId) {
		this.typeId = typeId;
	}

	public String getFirstPage() {
		return firstPage;
	}

	public void setFirstPage(String firstPage) {
		this.firstPage = firstPage;
	}

	/**
	 * Page count as given by the JSON, independent of what init has built.
	 */
	public int getTotalPages() {
		return totalPages;
	}

	/**
	 * Counts the double pages init kept rather than the JSON total, so it is 0 until pages are
	 * loaded. For example, pages holding 2 and 1 double pages give 2, since the very first double
	 * page is skipped.
	 */
	public int getCurrentTotalPages() {
		return (getDoublePages() == null || getDoublePages().isEmpty() ? 0 : getDoublePages().size());
	}

	public void setTotalPages(int totalPages) {
		this.totalPages = totalPages;
	}

	public ArrayList<String> getShops() {
		return shops;
	}

	public void setShops(ArrayList<String> shops) {
		this.shops = shops;
	}

	public ArrayList<Section> getSections() {
		return sections;
	}

	public void setSections(ArrayList<Section> sections) {
		this.sections = sections;
	}

	public ArrayList<Page> getPages() {
		return pages;
	}

	/**
	 * Null or empty input stores the list but leaves doublePages as it was, because init runs only
	 * when there is something to walk.
	 */
	public void setPages(ArrayList<Page> pages) {
		this.pages = pages;
		if (pages != null && !pages.isEmpty()) {
			init();
		}
	}

	public ArrayList<DoublePage> getDoublePages() {
		return doublePages;
	}

	public void setDoublePages(ArrayList<DoublePage> doublePages) {
		this.doublePages = doublePages;
	}

	/**
	 * Appends to the existing list, or adopts the given list itself when none is held yet, so
	 * later additions also land in the caller's list. init then rebuilds doublePages over all
	 * pages, not just the new ones.
	 */
	public void addPages(ArrayList<Page> pages) {
		if (this.pages == null) {
			this.pages = pages;
		} else {
			this.pages.addAll(pages);
		}
		init();
	}

	/**
	 * Rebuilds doublePages from scratch in page order, so repeated calls never duplicate entries;
	 * pages must be non-null before it runs. pageIndex counts every page, so if the first page has
	 * no double pages, nothing at all is skipped.
	 */
	public void init() {
		doublePages = new ArrayList<>();
		int pageIndex = 0;
		int doublePageIndex;

		for (Page page : pages) {
			if (page.getDoublePages() != null && !page.getDoublePages().isEmpty()) {
				doublePageIndex = 0;
				for (DoublePage zooms : page.getDoublePages()) {
					// Skips only the first double page of the first page. For example, page A with
					// two double pages and page B with one yield A's second and B's only, two
					// entries in all.
					if (doublePageIndex != 0 || pageIndex != 0) {

						ArrayList<Rect> rects = new ArrayList<Rect>();
						int maxWidth = 0;
						int maxHeight = 0;

						// Trouve les rectangles et les valeurs maximales
						if (zooms.getZooms() != null && !zooms.getZooms().isEmpty()) {

							for (Zoom zoom : zooms.getZooms()) {
								// Each zoom gets the catalog's validity strings as they stand now;
								// changing the catalog dates later does not reach the zooms until
								// init runs again.
								zoom.setValidityStartDate(validityStartDate);
								zoom.setValidityEndDate(validityEndDate);
								// Rect takes left, top, right and bottom, so width and height
								// become far-edge coordinates: x 10, y 20, width 30, height 40
								// gives right 40 and bottom 60.
								Rect rect = new Rect(zoom.x, zoom.y, zoom.x + zoom.width, zoom.y + zoom.height);
								rects.add(rect);
							}
						}

						// Max extents start at 0, so a double page with no zooms gets 0 by 0 and
						// an empty rects list. For example, rects with right/bottom of 40/60 and
						// 60/15 give maxWidth 60 and maxHeight 60.
						for (Rect rect : rects) {
							if (rect.right > maxWidth) {
								maxWidth = rect.right;
							}
							if (rect.bottom > maxHeight) {
								maxHeight = rect.bottom;
							}
						}

						zooms.setMaxHeight(maxHeight);
						zooms.setMaxWidth(maxWidth);
						zooms.setRects(rects);

						// The object itself is added, so its computed extents and rects are also
						// visible through the owning Page.
						doublePages.add(zooms);
					}
					doublePageIndex++;
				}
			}
			pageIndex++;
		}
	}

	/**
	 * Takes sections and pages from another catalog by reference. init then re-stamps every zoom
	 * with this catalog's validity dates, overwriting any set by the other instance.
	 */
	public void setPagesInfos(CatalogDetails catalog) {
		setSections(catalog.getSections());
		setPages(catalog.getPages());
	}

	/*
	 * Classe interne permettant de stocker les informations des sections du
	 * catalogue (récupérées du JSON)
	 */
	public static class Section {
		@Key("name")
		private String name;

		@Key("first_page")
		private int firstPage;

		@Key("last_page")
		private int lastPage;

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public int getFirstPage() {
			return firstPage;
		}

		public void setFirstPage(int firstPage) {
			this.firstPage = firstPage;
		}

		public int getLastPage() {
			return lastPage;
		}

		public void setLastPage(int lastPage) {
			this.lastPage = lastPage;
		}

	}

	/*
	 * Classe interne permettant de stocker les informations des pages du
	 * catalogue (récupérées du JSON)
	 */
	public static class Page {
		@Key("page")
		private int pageNumber;

		/**
		 * A null or empty list makes init skip this page, though the page still counts toward the
		 * first-page check.
		 */
		@Key("doublepage")
		private ArrayList<DoublePage> doublePages;

		public int getPageNumber() {
			return pageNumber;
		}

		public void setPageNumber(int pageNumber) {
			this.pageNumber = pageNumber;
		}

		public ArrayList<DoublePage> getDoublePages() {
			return doublePages;
		}

		public void setDoublePages(ArrayList<DoublePage> doublePages) {
			this.doublePages = doublePages;
		}

	}

	/*
	 * Classe interne permettant de stocker les informations des pages
	 * "DoublePages" (récupérées du JSON)
	 */
	public static class DoublePage {
		@Key("side")
		private String side;

		@Key("background")
		private String background;

		@Key("zooms")
		private ArrayList<Zoom> zooms;

		private int maxWidth;

		private int maxHeight;

		private ArrayList<Rect> rects;

		public String getSide() {
			return side;
		}

		public void setSide(String side) {
			this.side = side;
		}

		public String getBackground() {
			return background;
		}

		public void setBackground(String background) {
			this.background = background;
		}

		public ArrayList<Zoom> getZooms() {
			return zooms;
		}

		public void setZooms(ArrayList<Zoom> zooms) {
			this.zooms = zooms;
		}

		public int getMaxWidth() {
			return maxWidth;
		}

		public void setMaxWidth(int maxWidth) {
			this.maxWidth = maxWidth;
		}

		public int getMaxHeight() {
			return maxHeight;
		}

		public void setMaxHeight(int maxHeight) {
			this.maxHeight = maxHeight;
		}

		public ArrayList<Rect> getRects() {
			return rects;
		}

		public void setRects(ArrayList<Rect> rects) {
			this.rects = rects;
		}
	}

	/*
	 * Classe interne permettant de stocker les informations des zooms (chaque
	 * produit) (récupérées du JSON)
	 */
	public static class Zoom {
		public static final double NO_PRICE = -1;

		@Key("meca")
		private String meca;

		@Key("x")
		private int x;

		@Key("y")
		private int y;

		@Key("meca_x")
		private int mecaX;

		@Key("meca_y")
		private int mecaY;

		@Key("height")
		private int height;

		@Key("width")
		private int width;

		@Key("order")
		private int order;

		@Key("id")
		private int id;

		@Key("info")
		private String info;

		@Key("meca_text_unit")
		private String mecaTextUnit;

		@Key("meca_text_promo")
		private String mecaTextPromo;

		@Key("price")
		private double price;

		@Key("price_crossed")
		private double priceCrossed;

		@Key("meca_cash")
		private int mecaCash;

		@Key("meca_percent")
		private int mecaPercent;

		@Key("meca_result")
		private String mecaResult;

		@Key("main_image")
		private String mainImage;

		@Key("src_middle")
		private String middleImage;

		/**
		 * Not parsed from JSON; init copies the catalog's validity strings here, so a zoom carries
		 * them without a reference back to its catalog.
		 */
		private String validityStartDate;

		private String validityEndDate;

		public int getX() {
			return x;
		}

		public void setX(int x) {
			this.x = x;
		}

		public int getY() {
			return y;
		}

		public void setY(int y) {
			this.y = y;
		}

		public int getHeight() {
			return height;
		}

		public void setHeight(int height) {
			this.height = height;
		}

		public int getWidth() {
			return width;
		}

		public void setWidth(int width) {
			this.width = width;
		}

		public int getOrder() {
			return order;
		}

		public void setOrder(int order) {
			this.order = order;
		}

		public int getId() {
			return id;
		}

		public void setId(int id) {
			this.id = id;
		}

		/**
		 * Capitalizes on each read and leaves the stored value as received.
		 */
		public String getInfo() {
			return StringUtils.formatFirstCharHigherCase(info);
		}

		public void setInfo(String info) {
			this.info = info;
		}

		public String getMecaTextUnit() {
			return mecaTextUnit;
		}

		public void setMecaTextUnit(String mecaTextUnit) {
			this.mecaTextUnit = mecaTextUnit;
		}

		public String getMecaTextPromo() {
			return mecaTextPromo;
		}

		public void setMecaTextPromo(String mecaTextPromo) {
			this.mecaTextPromo = mecaTextPromo;
		}

		public double getPrice() {
			return price;
		}

		public void setPrice(double price) {
			this.price = price;
		}

		public double getPriceCrossed() {
			return priceCrossed;
		}

		public void setPriceCrossed(double priceCrossed) {
			this.priceCrossed = priceCrossed;
		}

		public String getMeca() {
			return meca;
		}

		public void setMeca(String meca) {
			this.meca = meca;
		}

		public int getMecaX() {
			return mecaX;
		}

		public void setMecaX(int mecaX) {
			this.mecaX = mecaX;
		}

		public int getMecaY() {
			return mecaY;
		}

		public void setMecaY(int mecaY) {
			this.mecaY = mecaY;
		}

		public int getMecaCash() {
			return mecaCash;
		}

		public void setMecaCash(int mecaCash) {
			this.mecaCash = mecaCash;
		}

		public int getMecaPercent() {
			return mecaPercent;
		}

		public void setMecaPercent(int mecaPercent) {
			this.mecaPercent = mecaPercent;
		}

		public String getMecaResult() {
			return mecaResult;
		}

		public void setMecaResult(String mecaResult) {
			this.mecaResult = mecaResult;
		}

		public String getMainImage() {
			return mainImage;
		}

		public void setMainImage(String mainImage) {
			this.mainImage = mainImage;
		}

		public String getMiddleImage() {
			return middleImage;
		}

		public void setMiddleImage(String middleImage) {
			this.middleImage = middleImage;
		}

		public String getValidityStartDate() {
			return validityStartDate;
		}

		public void setValidityStartDate(String validityStartDate) {
			this.validityStartDate = validityStartDate;
		}

		public Date getValidityStartDateParsed() {
			return DateHelper.parseCatalogFormat(validityStartDate);
		}

		public String getValidityEndDate() {
			return validityEndDate;
		}

		public Date getValidityEndDateParsed() {
			return DateHelper.parseCatalogFormat(validityEndDate);
		}

		public void setValidityEndDate(String validityEndDate) {
			this.validityEndDate = validityEndDate;
		}
	}

}
