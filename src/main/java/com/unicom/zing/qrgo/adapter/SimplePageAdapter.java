/*
 * Supplies pages to a ViewPager, either from a fixed list of views or, in decorate mode, as new
 * ImageViews that load an image URL. In decorate mode a list with more than one entry is reported
 * as Integer.MAX_VALUE pages and each position is folded back onto the list with a modulo, so
 * paging never reaches an end.
 */
package com.unicom.zing.qrgo.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.unicom.zing.qrgo.QRGApplication;

import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class SimplePageAdapter extends PagerAdapter {
	private Context mContext;
	private List<? extends View> viewList;
	/**
	 * Chooses between looping image pages (true) and showing the listed views directly (false).
	 */
	private Boolean mIsDecorate;
	private FinalBitmap mFinalBitmap = FinalBitmap.create(QRGApplication
			.getContext());

	public SimplePageAdapter(Context context, List<? extends View> viewList,
			boolean isDecorate) {
		this.viewList = viewList;
		mContext = context;
		mIsDecorate = isDecorate;
	}

	public void setViewList(List<View> viewList) {
		this.viewList = viewList;
	}

	@Override
	public int getCount() {
		// decorated pagers with more than one page loop endlessly
		return mIsDecorate ? (viewList.size() > 1 ? Integer.MAX_VALUE
				: viewList.size()) : viewList.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return object.equals(view);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View ret = null;
		if (mIsDecorate) {
			// Maps a looping position onto the list: with 3 views, position 7 gives 7 % 3 = 1, the
			// second view.
			position = viewList.size() > 1 ? position % viewList.size()
					: position;
			View view = viewList.get(position);
			// In decorate mode each listed view must be an ImageView whose tag is the URL string;
			// a fresh ImageView is built for each page, so one source view can back several pages
			// at once.
			String url = (String) ((ImageView) view).getTag();
			ImageView image = new ImageView(mContext);
			image.setLayoutParams(view.getLayoutParams());
			ret = image;
			mFinalBitmap.display(image, url);
			container.addView(image);
		} else {
			ret = viewList.get(position);
			container.addView(ret);
		}

		return ret;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		if (mIsDecorate) {
			Log.i("simplePageAdapter", "destroyItem--Position" + position);
			try {
				container.removeView((ImageView) object);
			} catch (Exception e) {
				Log.e("SimplePageAdapter", "destroyItem" + object.toString(), e);
			}
		} else {
			// Non-decorate pages are the listed views themselves, so the view at the same position
			// is looked up and removed.
			if (viewList != null && viewList.size() != 0) {
				View view = viewList.get(position);
				container.removeView(view);
			}
		}
	}
}
