/*
 * Shows one screen listing a single YouTube feed, built on YouTubeActivityBase by overriding its
 * hooks. The feed URL and titles come from string resources, the adapter uses a 16:9 aspect, and
 * fixed numbers set the grid. onCreate finds an optional top and bottom swipe layout, wiring a top
 * pull to reloadFeed and a bottom pull to loadFeed(true, true). onRefreshStarted and
 * onRefreshFinished only switch those spinners, and the bottom one is cleared after a short delay.
 */
package com.ixlerel.dev6951.app1189645;

import android.os.Bundle;
import android.support.v4.widget.BottomSwipeRefreshLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuInflater;

public class Youtube_1613487097_0ec4144ab8 extends YouTubeActivityBase {

		@Override
	public String[] getParentClassNamesArray() {
		return getResources().getStringArray(com.ixlerel.dev6951.app1189645.R.array.activity_000_classes);
	}

	
			@Override
		protected String getActivityTitleForAnalytics() {
			
				return getString(com.ixlerel.dev6951.app1189645.R.string.Youtube_1613487097_0ec4144ab8_activity_title);
			
		}

				
	
	/**
	 * Static, so one instance is shared by every screen of this class; getItemBindingUtils creates
	 * it on the first call.
	 */
	private static ItemBindingUtils itemBindingUtils;
	
					@Override
					protected final String getFeedUrl() {
		return Youtube_1613487097_0ec4144ab8.this.getString(R.string.Youtube_1613487097_0ec4144ab8_youtube_feed_url);
	}
	
				@Override
				protected final void onRefreshFinished() {

					if (refreshLayout!= null) refreshLayout.setRefreshing(false);
					// The top spinner stops at once; the bottom one is handled only when
					// bottomRefreshLayout.b is set and the list exists.
					if (bottomRefreshLayout != null && bottomRefreshLayout.b && recyclerView != null) {

					// After 350 ms the bottom spinner stops and the list scrolls by 64 dp,
					// converted to pixels for this screen.
					recyclerView.postDelayed(new Runnable() {

						@Override
						public final void run() {
							bottomRefreshLayout.setRefreshing(false);
							recyclerView.smoothScrollBy(0, DensityUtils.dpToPx(Youtube_1613487097_0ec4144ab8.this, 64));
						}

					}, 350);

				}
					}
			
						@Override
						protected final void onRefreshStarted() {

					if (refreshLayout != null) refreshLayout.setRefreshing(true);
					
				}
					
	/**
	 * Both stay null when the layout lacks the view, so each listener and spinner call is guarded
	 * by a null check.
	 */
	private SwipeRefreshLayout 		refreshLayout;
	private BottomSwipeRefreshLayout bottomRefreshLayout;
	
	
					@Override
	public void onCreate(Bundle savedInstanceState) {
				
				super.onCreate(savedInstanceState);
				
				setToolbarTitle(R.string.Youtube_1613487097_0ec4144ab8_activity_title);
				refreshLayout 		= findViewById(R.id.swipe_container);
				if (refreshLayout != null) refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
					@Override
					public final void onRefresh() {	reloadFeed(); }
				});
				bottomRefreshLayout = findViewById(R.id.bottom_swipe_container);
				// Pulling up at the bottom calls loadFeed with both flags true; a top pull calls
				// reloadFeed instead.
				if (bottomRefreshLayout != null) bottomRefreshLayout.setOnBottomRefreshListener(new BottomSwipeRefreshLayout.a_2() {
					@Override
					public final void a() { loadFeed(true, true); }
				});
				
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
				// Inflate the menu items for use in the action bar
				MenuInflater inflater = getMenuInflater();
				inflater.inflate(R.menu.youtube_list_options_menu, menu);
				
				return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		
				// Always call the superclass so it can restore the view hierarchy
				super.onRestoreInstanceState(savedInstanceState);
		
	}
	
	@Override
    public void onResume() {
        super.onResume();
		
	}
		
		@Override
	protected boolean isToolbarEnabled() {
		return true;
	}

		@Override
	protected RecyclerView.Adapter createAdapter() {
		return new AspectRatioAdapter(Youtube_1613487097_0ec4144ab8.this, "16:9");
	}


		@Override
	protected int getDecorationType() {
		return 1;
	}


		@Override
	protected int getLayoutStyle() {
		return 0;
	}
			
		@Override
		protected String getActivityTypeForAnalytics() {
			return "YouTube";
		}

		/**
		 * Grid numbers handed to the base class: 4 columns, 4 minimum spans, at most 4 spans in
		 * portrait and 5 in landscape, with span size bounds of 180 and 0 below.
		 */
		@Override
		protected int getLayoutColumns() {
			return 4;
		}
		
		@Override
		protected int getLayoutMinSpans() {
			return 4;
		}
		
		@Override
		protected int getLayoutMaxSpansPortrait() {
			return 4;
		}
    
		@Override
		protected int getLayoutMaxSpansLandscape() {
			return 5;
		}
		
		@Override
		protected float getLayoutMinSpanSize() {
			return  180;
		}
		
		@Override
		protected float getLayoutMaxSpanSize() {
			return  0;
		}
		
		@Override
		protected boolean getLayoutMatchNaturalSpanSize() {
			return  true;
		}
		
		@Override
		protected boolean getHandleCustomWindowColor() {
			return  false;
		}
		
		@Override
		protected boolean isDetailActivity() {
			return false;
		}
		
		@Override
	public ItemBindingUtils getItemBindingUtils() {
		if(itemBindingUtils == null)
			itemBindingUtils = new DefaultItemBindingUtils();
		return itemBindingUtils;
	}
			
		
		@Override
		protected float getDecorationSize() {
			return 4;
		}
		
	
	/**
	 * Static and shared by every instance; isParentReachable asks it with this activity and the
	 * text "material".
	 */
	private static AndromoActivity.ParentChecker parentChecker = new AndromoActivity.ParentChecker();

	@Override
    protected boolean isParentReachable() {
		return parentChecker.isReachable(this, "material");
    }
	
}
