/*
 * Keeps the banner's dot indicator and show counting in step with the ViewPager by reaching into
 * the owning IListActivity. It uses that activity's mPointImg array and its ayalysisBannerShow
 * method directly. mPointImg must be set before the first page is selected.
 */
package com.dt.idobox.body;

import androidx.viewpager.widget.ViewPager;

import com.dt.idobox.R;

class BannerPageChangeListener implements ViewPager.OnPageChangeListener
{
	final IListActivity activity;
	
	BannerPageChangeListener(IListActivity iListActivity)
	{
	activity = iListActivity;
	}
	public void onPageScrollStateChanged(int state)
	{
		
	}
	/**
	 * Called on every scroll step. ayalysisBannerShow counts each position only once.
	 */
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
	{
		// ViewPager passes the leftmost visible page, so during a swipe from page 1 to page 2 this
		// stays 1 until the pager settles.
		activity.ayalysisBannerShow(position);

	}
	/**
	 * Only the dot at position ends up point_selected; all the others get point_normal.
	 */
	public void onPageSelected(int position)
	{
		// A position beyond mPointImg leaves every dot normal, for example when the pager has more
		// pages than dots.
		for (int i = 0; i < activity.mPointImg.length; i++)
		{
			activity.mPointImg[i].setBackgroundResource(R.drawable.point_selected);
		    if (position != i)
		    	activity.mPointImg[i].setBackgroundResource(R.drawable.point_normal);
		}
	}
}
