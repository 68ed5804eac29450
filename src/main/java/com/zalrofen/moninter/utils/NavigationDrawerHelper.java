/*
 * Builds the adapter for a navigation drawer with four fixed rows, each promoting another app by
 * package name. getView fills each row's title, message and logo from lookups by position and tags
 * the row's button with that position. The shared click handler reads the tag back, records the
 * visited app through BatchHelper, then opens the app if it is installed or its store page if not.
 * It also sends an analytics event whose value is 1 when the package is installed and 0 otherwise.
 * The adapter is created once in the constructor and exposed through getAdapter.
 */
package com.zalrofen.moninter.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.zalrofen.moninter.R;
import com.zalrofen.moninter.model.ShoppingList;
import com.zalrofen.moninter.ui.components.TypefaceTextView;
import com.zalrofen.moninter.utils.analytics.AnalyticsHelper;

public class NavigationDrawerHelper
{
	private Context context;
	
	private DrawerAdapter adapter;
	
	/**
	 * Row positions used by every lookup switch and by onClick; ITEM_COUNT fixes the number of
	 * rows at four, whatever the adapter's backing array holds.
	 */
	private static final int ITEM_POSITION_50_ANS	 = 0;
	private static final int ITEM_POSITION_DRIVE	 = 1;
	private static final int ITEM_POSITION_GAS	 	 = 2;	
	private static final int ITEM_POSITION_LOCVEH	 = 3;
	private static final int ITEM_COUNT				 = 4;
	
	private static final String PACKAGE_50_ANS	  = "com.intermarche50ans";
	private static final String PACKAGE_DRIVE	  = "fr.stime.mcommerce";
	/**
	 * Used instead of PACKAGE_DRIVE on extra-large screens.
	 */
	private static final String PACKAGE_DRIVE_TABLET	= "fr.stime.mcommerce.tablet";
	private static final String PACKAGE_GAS 	  = "fr.stime.inc.carburant";
	private static final String PACKAGE_LOCVEH 	  = "fr.stime.locationvehicule";
	
	public NavigationDrawerHelper(Context context)
	{
		this.context = context;
		
		init();
	}
	
	private void init()
	{
		adapter = new DrawerAdapter(context, R.layout.drawer_item_row);
	}
		
	/**
	 * Positions outside the four constants match no case and return the initial value; getMessage
	 * behaves the same way.
	 */
	private String getTitle(int position)
	{
		String title = "";
		switch(position)
        {
	        case ITEM_POSITION_50_ANS:
	        	title = context.getString(R.string.drawer_50ans_title);
	            break;        
	        case ITEM_POSITION_DRIVE:
	        	title = context.getString(R.string.drawer_drive_title);
	            break;
	        case ITEM_POSITION_GAS:
	        	title = context.getString(R.string.drawer_gas_title);
	            break;
	        case ITEM_POSITION_LOCVEH:
	        	title = context.getString(R.string.drawer_loc_title);
	            break;
        }
		
		return title;
	}
	
	private String getMessage(int position)
	{
		String message = "";
		switch(position)
        {
	        case ITEM_POSITION_50_ANS:
	        	message = context.getString(R.string.drawer_50ans_message);
	            break;        
	        case ITEM_POSITION_DRIVE:
	        	message = context.getString(R.string.drawer_drive_message);
	            break;
	        case ITEM_POSITION_GAS:
	        	message = context.getString(R.string.drawer_gas_message);
	            break;
	        case ITEM_POSITION_LOCVEH:
	        	message = context.getString(R.string.drawer_loc_message);
	            break;
        }
		
		return message;
	}
	
	private int getLogo(int position)
	{
		// The drive logo is the fallback for any position that matches no case.
		int logo = R.drawable.ic_logo_drive;
		switch(position)
        {
	        case ITEM_POSITION_50_ANS:
	        	logo = R.drawable.ic_50_ans;
	            break;        
	        case ITEM_POSITION_DRIVE:
	        	logo = R.drawable.ic_logo_drive;
	            break;
	        case ITEM_POSITION_GAS:
	        	logo = R.drawable.ic_logo_gas;
	            break;
	        case ITEM_POSITION_LOCVEH:
	        	logo = R.drawable.icone_location;
	            break;
        }
		
		return logo;
	}
	
	/**
	 * Extends ArrayAdapter<ShoppingList> but never adds items, because rows are produced from
	 * their positions alone; the adapter is also the click listener for every row's button.
	 */
	public class DrawerAdapter extends ArrayAdapter<ShoppingList> implements View.OnClickListener
	{
		private LayoutInflater inflater;
		/**
		 * Overwritten on each getView call; the holder for a row is always the one stored in that
		 * row's tag.
		 */
		private DrawerHolder drawerListHolder;

		public DrawerAdapter(Context context, int resource)
		{
			super(context, resource);
			
			this.inflater = LayoutInflater.from(context);
		}
		
		@Override
		public int getCount()
		{
			// Overrides the backing array's size, so the list view asks for four rows even though
			// no items were added.
			return ITEM_COUNT;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			// Inflates the row and registers the click listener only for new rows; recycled rows
			// already have both, and their holder comes back from the view tag.
			if (convertView == null)
			{
				convertView = inflater.inflate(R.layout.drawer_item_row, null);

				drawerListHolder = new DrawerHolder();
				drawerListHolder.title = (TypefaceTextView) convertView.findViewById(R.id.drawer_title);
				drawerListHolder.message = (TypefaceTextView) convertView.findViewById(R.id.drawer_message);
				drawerListHolder.logo = (ImageView) convertView.findViewById(R.id.drawer_logo);
				drawerListHolder.button = (TypefaceTextView) convertView.findViewById(R.id.drawer_button);
				drawerListHolder.button.setOnClickListener(this);
				
				convertView.setTag(drawerListHolder);

			}
			else
			{
				drawerListHolder = (DrawerHolder)convertView.getTag();
			}
			
			drawerListHolder.title.setText(getTitle(position));
			drawerListHolder.message.setText(getMessage(position));
			drawerListHolder.logo.setImageResource(getLogo(position));
			// Re-tagged on every bind, so a recycled button reports the row it now shows, not the
			// row it was created for.
			drawerListHolder.button.setTag(position);
			return convertView;
		}

		@Override
		public void onClick(View v)
		{
			// Reads the position that getView stored; the Integer is unboxed to give the switch
			// key.
			int position = (Integer)v.getTag();
			Long value = 0L;
			String packageName = null;
			String action = null;
			
			switch(position)
	        {
		        case ITEM_POSITION_50_ANS:
		        	BatchHelper.setVisitedApps("50ans");
					action = "passerelle - Choisir 50ans";
					packageName = PACKAGE_50_ANS;
		            break;        
		        case ITEM_POSITION_DRIVE:
		        	action = "passerelle - Drive";
		        	BatchHelper.setVisitedApps("drive");
		        	// Extra-large screens get the tablet package, all others the phone package.
		        	if(UIUtils.isXLargeScreen(getContext()))
		        	{
		        		packageName = PACKAGE_DRIVE_TABLET;
		        	}
		        	else
		        	{
		        		packageName = PACKAGE_DRIVE;
		        	}
		        	break;
		        case ITEM_POSITION_GAS:
		        	BatchHelper.setVisitedApps("carburant");
		        	action = "passerelle - Carburant";
					packageName = PACKAGE_GAS;
		        	break;
		        case ITEM_POSITION_LOCVEH:
		        	BatchHelper.setVisitedApps("location");
		        	action = "passerelle - Location vehicule";
					packageName = PACKAGE_LOCVEH;
		        	break;
	        }
			
			// Value 1 records that the package was found, even if launchApp then falls back to the
			// store.
			if(appInstalledOrNot(packageName))
			{
				value = 1L;
				launchApp(packageName);
			}
			else
			{
				// Send to market
				value = 0L;
				launchPlayStore(packageName);
			}
			
			// The cast requires the adapter to have been built with an Activity context; any other
			// Context throws ClassCastException here.
			AnalyticsHelper.sendEvent((Activity) getContext(),
			        "Passerelle", 
			        action, 
			        null, 
			        value);
		}
		
		private boolean appInstalledOrNot(String uri)
		{
			PackageManager packageManager = getContext().getPackageManager();
			boolean app_installed = false;
			try
			{
				// getPackageInfo throws NameNotFoundException when the package is absent, and the
				// catch turns that into false.
				packageManager.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
				app_installed = true;
			}
			catch (PackageManager.NameNotFoundException e)
			{
				app_installed = false;
			}
			
			return app_installed;
		}
		
		private void launchPlayStore(String packageName)
		{
			try
			{
			    // Tries the store app's market URI first and falls back to the web URL when no
			    // activity handles it.
			    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
			}
			catch (ActivityNotFoundException anfe)
			{
			    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + packageName)));
			}
		}
		
		private void launchApp(String pacckageName)
		{		
			Intent LaunchIntent = getContext().getPackageManager().getLaunchIntentForPackage( pacckageName );
			// An installed package with no launcher activity gives null here, so the user is sent
			// to its store page instead.
			if (LaunchIntent == null)
			{
				launchPlayStore(pacckageName);
				return;
			}
			getContext().startActivity(LaunchIntent);
		}
	}
	
	/**
	 * Caches a row's child views so that recycled rows skip the findViewById lookups.
	 */
	static class DrawerHolder
	{
		TypefaceTextView title;
		TypefaceTextView message;
		ImageView logo;
		TypefaceTextView button;
	}

	public DrawerAdapter getAdapter()
	{
		return adapter;
	}

	/**
	 * Replaces the adapter built by the constructor; getAdapter returns the replacement from then
	 * on.
	 */
	public void setAdapter(DrawerAdapter adapter)
	{
		this.adapter = adapter;
	}
}
