/*
 * Runs an introductory pager with one indicator dot per page. The Next button, D-pad centre/right
 * and select keys move forward, and the back key moves back. Moving forward from the last page, or
 * pressing Skip, opens Authen_Select and finishes this screen. onCreate sizes fDots from the
 * adapter's page count, and both forward navigation and onPageSelected treat fDots.length as the
 * number of pages. Under the leanback UI the buttons are hidden, so only keys drive the pager.
 */
package com.lorririo.retro;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.lorririo.common.LifecycleLoggingActivity;

public class Activity_WalkThrough
	extends LifecycleLoggingActivity
		implements ViewPager.OnPageChangeListener, View.OnClickListener
{
	static final private String TAG = "Activity_WalkThrough";

	private TextView fTextView_Next;
	private TextView fTextView_Skip;
	private ViewPager fViewPager;
	private ImageView[] fDots;

	/**
	 * Computes the next index and compares it with the page count. With 3 pages on index 2, lItem
	 * becomes 3, which equals fDots.length, so the walkthrough ends instead of asking the pager
	 * for a page that does not exist.
	 */
	private void pOnForwardPressed()
	{
		final int lItem = fViewPager.getCurrentItem() + 1;
		if (lItem == fDots.length)
		{
			pWalkThroughDone(false);
		}
		else
		{
			fViewPager.setCurrentItem(lItem, true);
		}
	}

	private void pWalkThroughDone(final boolean isSkipping)
	{

		// Finishing right after starting the next screen keeps back from returning to the
		// walkthrough.
		startActivity(new Intent(this, Authen_Select.class));
		finish();

	}

	@Override
	public void onBackPressed()
	{
		final int lItem = fViewPager.getCurrentItem();
		if (lItem > 0)
		{
			fViewPager.setCurrentItem(lItem - 1);
		}
		else
		{
			// On the first page, finishAffinity closes this activity and the ones below it in the
			// same task.
			finishAffinity();
		}

	}

	@Override
	public void onClick(final View v)
	{
		switch (v.getId())
		{
		case R.id.btn_skip :
			pWalkThroughDone(true);
			break;
		case R.id.btn_next :
			pOnForwardPressed();
			break;
		}
	}

	@Override
	protected void onCreate(@Nullable final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_walkthrough);

		PagerAdapter_Indicator pagerAdapter = new PagerAdapter_Indicator(this);
		fViewPager = findViewById(R.id.pager_introduction);
		fViewPager.setAdapter(pagerAdapter);
		fViewPager.addOnPageChangeListener(this);
		fViewPager.setCurrentItem(0);

		fTextView_Next = findViewById(R.id.btn_next);
		fTextView_Skip = findViewById(R.id.btn_skip);

		// onPageSelected still sets text on these buttons when they are hidden; only the click
		// listeners are skipped.
		if (Utils.sUseLeanbackUI())
		{
			fTextView_Next.setVisibility(View.GONE);
			fTextView_Skip.setVisibility(View.GONE);
		}
		else
		{
			fTextView_Next.setOnClickListener(this);
			fTextView_Skip.setOnClickListener(this);
		}

		LinearLayout dotsLayout = findViewById(R.id.viewPagerCountDots);
		final int numPages = pagerAdapter.getCount();
		// One dot per adapter page, so dot indexes match page positions.
		fDots = new ImageView[numPages];
		for (int i = 0; i < numPages; i++)
		{
			fDots[i] = new ImageView(this);
			fDots[i].setImageDrawable(
				ContextCompat.getDrawable(this, R.drawable.indicator_non_selected_item));

			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
			params.setMargins(4, 0, 4, 0);

			dotsLayout.addView(fDots[i], params);

		}

		// Marks the first page's dot at start, which assumes the adapter reports at least one
		// page.
		fDots[0].setImageDrawable(ContextCompat.getDrawable(this, R.drawable.indicator_selected_item));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Returning true consumes the key; every other key goes to the superclass, which keeps its
		// default handling.
		boolean retval = true;
		switch (keyCode)
		{
		case KeyEvent.KEYCODE_DPAD_CENTER:
		case KeyEvent.KEYCODE_DPAD_RIGHT:
		case KeyEvent.KEYCODE_BUTTON_SELECT:
			pOnForwardPressed();
			break;
		default :
			retval = super.onKeyDown(keyCode, event);
			break;
		}
		return retval;
	}

	@Override
	public void onPageScrollStateChanged(int state)
	{

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
	{

	}

	@Override
	public void onPageSelected(int position)
	{
		// Clears every dot before highlighting the selected one, so exactly one dot is highlighted
		// whichever direction the page moved.
		for (int i = 0; i < fDots.length; i++)
		{
			fDots[i].setImageDrawable(ContextCompat.getDrawable(this, R.drawable.indicator_non_selected_item));
		}

		fDots[position].setImageDrawable(ContextCompat.getDrawable(this, R.drawable.indicator_selected_item));

		// On the last page Skip loses its text and Next shows the finished label; any other page
		// restores both labels.
		if (position + 1 == fDots.length)
		{
			fTextView_Skip.setText("");
			fTextView_Next.setText(getString(R.string.walkthrough_finished));
		}
		else
		{
			fTextView_Skip.setText(getString(R.string.walkthrough_skip));
			fTextView_Next.setText(getString(R.string.walkthrough_next));
		}
	}
}
