/*
 * Lists floor goods with an image, name, prices and tag icons, and lets the user toggle each
 * item's selection. getView reuses rows through a private holder and rebinds every field on each
 * call. Each click listener flips the item's flag, updates the button image and adjusts
 * selectedCount. That count decides whether the activity's confirm button gets the active or
 * inactive background. Images load through the global ImageLoader, which initConfig sets up when
 * the adapter is built.
 */
package com.unicom.zing.qrgo.adapter.decorate;

import android.app.Activity;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.unicom.zing.qrgo.QRGApplication;
import com.unicom.zing.qrgo.R;
import com.unicom.zing.qrgo.entities.decorate.FloorGoods;
import com.unicom.zing.qrgo.util.ImageUtil;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class AddFloorGoodsAdapter extends BaseAdapter {

	private List<FloorGoods> goodsList;

	private Activity activity;

	private ImageLoaderConfiguration config;

	private DisplayImageOptions options;

	public  AddFloorGoodsAdapter(Activity activity,
			List<FloorGoods> goodsList) {

		this.activity = activity;
		this.goodsList = goodsList;
		
		initConfig();
	}
	
	/**
	 * This re-initialises the process-wide ImageLoader singleton each time an adapter is created,
	 * then builds display options for this adapter: memory and disc caching, corners rounded by 5.
	 */
	private void initConfig(){
		config = ImageUtil.getDefaultImageLoaderConfigBuilder().build();
		ImageLoader.getInstance().init(config);

		options = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisc(true).displayer(new RoundedBitmapDisplayer(5))
				.build();
	}

	@Override
	public int getCount() {
		return goodsList.size();
	}

	@Override
	public Object getItem(int position) {
		return goodsList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, final View convertView, ViewGroup parent) {
		View view = convertView;
		ViewHolder viewHoder;

		// Only a freshly inflated row gets its child views looked up; a recycled row brings its
		// holder back through the tag.
		if (convertView == null) {
			view = activity.getLayoutInflater().inflate(
					R.layout.item_add_floor_goods, null, false);
			viewHoder = new ViewHolder();
			viewHoder.goodsImage = (ImageView) view
					.findViewById(R.id.img_goods);
			viewHoder.goodsName = (TextView) view
					.findViewById(R.id.txt_goods_name);
			viewHoder.goodsDiscPrice = (TextView) view
					.findViewById(R.id.txt_discount_price);
			viewHoder.goodsFavorPrice = (TextView) view
					.findViewById(R.id.text_favorable_price);
			viewHoder.presentTag = (ImageView) view
					.findViewById(R.id.img_goods_present);
			viewHoder.discountTag = (ImageView) view
					.findViewById(R.id.img_goods_discount);
			viewHoder.selectBtnArea = (RelativeLayout) view.findViewById(R.id.select_btn_area);
			viewHoder.selectBtnimg = (ImageView) view.findViewById(R.id.select_btn_img);
			
			view.setTag(viewHoder);
		}else{
			viewHoder = (ViewHolder) view.getTag();
		}
		
		final FloorGoods goods = (FloorGoods) getItem(position);
		
		// The stored photo path is relative; buildImgUrl puts the application's image prefix in
		// front of it.
		ImageLoader.getInstance().displayImage(buildImgUrl(goods.getPhotoLinks160()),
				viewHoder.goodsImage, options);

		viewHoder.goodsName.setText(goods.getGoodsName());
		
		if (StringUtils.isNotBlank(goods.getPresentDesc())) {
			viewHoder.presentTag.setVisibility(View.VISIBLE);
		}else{
			viewHoder.presentTag.setVisibility(View.GONE);
		}
		String favorablePrice = goods.getFavorablePrice();
		String discountedPrice = goods.getDiscountedPrice();
		
		// Both prices must be whole-number strings, because parseInt throws on input such as
		// "99.5" or an empty string. Equal values show one price only, e.g. "120" becomes
		// "￥120.00", and the tag and struck-through second price are hidden.
		if (Integer.parseInt(favorablePrice) == Integer.parseInt(discountedPrice)) {
			viewHoder.goodsDiscPrice.setText("￥" + discountedPrice + ".00");
			viewHoder.goodsFavorPrice.setVisibility(View.GONE);
			viewHoder.discountTag.setVisibility(View.GONE);
		}else{
			viewHoder.goodsDiscPrice.setText("￥" + discountedPrice + ".00");
			viewHoder.goodsFavorPrice.setText("￥" + favorablePrice + ".00");
			// setFlags replaces the paint's whole flag set with strike-through alone, rather than
			// adding it.
			viewHoder.goodsFavorPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
			viewHoder.goodsFavorPrice.setVisibility(View.VISIBLE);
			viewHoder.discountTag.setVisibility(View.VISIBLE);
		}
		
		if(goods.getIsSelected()){
			viewHoder.selectBtnimg.setImageResource(R.drawable.btn_floor_goods_selected);
		}else{
			viewHoder.selectBtnimg.setImageResource(R.drawable.btn_floor_goods_unselected);
		}
		
		// The listener is set again on every bind, so a recycled row always acts on the goods it
		// currently shows; the final copy lets the anonymous class reach the holder.
		final ViewHolder clickHolder = viewHoder;
		viewHoder.selectBtnArea.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(goods.getIsSelected()){
					clickHolder.selectBtnimg.setImageResource(R.drawable.btn_floor_goods_unselected);
					goods.setIsSelected(false);
					// selectedCount starts at zero and only changes through these clicks. It
					// counts net toggles made here, not items that were already flagged as
					// selected when the list was supplied.
					selectedCount--;
				}else{
					clickHolder.selectBtnimg.setImageResource(R.drawable.btn_floor_goods_selected);
					goods.setIsSelected(true);
					selectedCount++;
				}
				// The confirm button lives in the hosting activity's layout, so it is looked up
				// there on every click.
				if (selectedCount > 0) {
					activity.findViewById(R.id.confirm_button).setBackgroundResource(R.drawable.bg_btn_active_ff9133);
				}else{
					activity.findViewById(R.id.confirm_button).setBackgroundResource(R.drawable.bg_btn_inactive_b0b0b0);
				}
			}
		});
		
		return view;
	}

	private class ViewHolder {
		public ImageView goodsImage;

		public TextView goodsName;
		
		public TextView goodsDiscPrice;
		
		public TextView goodsFavorPrice;

		public ImageView presentTag;

		public ImageView discountTag;
		
		public RelativeLayout selectBtnArea;
		
		private ImageView selectBtnimg;
	}
	
	/**
	 * The new list replaces the old one by reference, and the refresh rebinds all rows;
	 * selectedCount is left as it was.
	 */
	public void notifyDataSetChanged(List<FloorGoods> goodsList) {
		this.goodsList = goodsList;
		this.notifyDataSetChanged();
	}
	
	private String buildImgUrl(String goodsImg) {
		return QRGApplication.IMG_URL_PREFIX + goodsImg;
	}
	
	/**
	 * Net selections made through the select buttons; read after each click to style the confirm
	 * button.
	 */
	private int selectedCount = 0;
}
