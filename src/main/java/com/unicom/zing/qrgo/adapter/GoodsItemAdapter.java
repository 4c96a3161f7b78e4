/*
 * Shows two goods lists in one ListView: promotion goods first, then one separator row, then
 * common goods. promotionSize and commonSize are cached copies of the list sizes. They drive
 * getCount, getItemViewType, getItem and the tag drawable chosen in getView, so they must stay in
 * step with the lists. Images load through the supplied ImageLoader and options, and a shared
 * listener fades each image in the first time its URI finishes loading.
 */
package com.unicom.zing.qrgo.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.unicom.zing.qrgo.R;
import com.unicom.zing.qrgo.entities.goods.Goods;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class GoodsItemAdapter extends BaseAdapter {

    private static final int TYPE_ITEM = 0;
    private static final int TYPE_SEPARATOR = 1;
    /**
     * There are two view types, so the ListView keeps item rows and separator rows in separate
     * recycling pools.
     */
    private static final int TYPE_MAX_COUNT = TYPE_SEPARATOR + 1;

    private Activity activity;

    private List<Goods> promotionGoodsList;
    private List<Goods> commonGoodsList;

    private int promotionSize;
    private int commonSize;

    ImageLoader imageLoader;
    DisplayImageOptions options;
    private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

    private LayoutInflater mInflater;

    /**
     * Both lists must be non-null, because their sizes are read here.
     */
    public GoodsItemAdapter(Activity activity, List<Goods> promotionGoodsList,
                            List<Goods> commonGoodsList, ImageLoader imageLoader, DisplayImageOptions options) {
        this.activity = activity;
        this.promotionGoodsList = promotionGoodsList;
        this.commonGoodsList = commonGoodsList;
        this.imageLoader = imageLoader;
        this.options = options;
        mInflater = activity.getLayoutInflater();
        promotionSize = promotionGoodsList.size();
        commonSize = commonGoodsList.size();
    }

    /**
     * Use this instead of the plain notifyDataSetChanged when the lists change. Otherwise the
     * cached sizes would leave the row count and position mapping stale.
     */
    public void notifyDataSetChanged(List<Goods> promotionGoodsList, List<Goods> commonGoodsList) {
        this.promotionGoodsList = promotionGoodsList;
        this.commonGoodsList = commonGoodsList;
        promotionSize = promotionGoodsList.size();
        commonSize = commonGoodsList.size();
        this.notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // The separator sits at index promotionSize, and only when promotion goods exist; with 3
        // promotion goods it is position 3.
        return (promotionSize != 0 && position == promotionSize) ? TYPE_SEPARATOR : TYPE_ITEM;
    }

    @Override
    public int getViewTypeCount() {
        return TYPE_MAX_COUNT;
    }

    @Override
    public int getCount() {
        // The separator adds one row only when both lists are non-empty. For example, 3 promotion
        // and 2 common goods give 6 rows, while 3 and 0 give 3 rows with no separator.
        return (promotionSize != 0 && commonSize != 0) ? (promotionSize + commonSize + 1) : (promotionSize + commonSize);
    }

    @Override
    public Object getItem(int position) {
        // Positions below promotionSize map to the promotion list. Positions above it map to
        // common index position - promotionSize - 1, so with 3 promotion goods, position 4 is
        // common index 0. With no promotion goods, positions map straight to the common list. The
        // separator position returns null.
        if (promotionSize != 0) {
            if (position < promotionSize) {
                return promotionGoodsList.get(position);
            } else if (position > promotionSize && commonSize != 0) {
                return commonGoodsList.get(position - promotionSize - 1);
            }
        } else if (commonSize != 0) {
            return commonGoodsList.get(position);
        }

        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        switch (type) {
            case TYPE_ITEM:
                ItemHolder itemHolder;
                if (convertView != mInflater.inflate(R.layout.item_list_goods, null, false)) {
                    convertView = mInflater.inflate(R.layout.item_list_goods, null, false);
                    itemHolder = new ItemHolder();
                    itemHolder.goodsImage = (ImageView) convertView.findViewById(R.id.img_goods);
                    itemHolder.goodsTag = (ImageView) convertView.findViewById(R.id.img_goods_tag);
                    itemHolder.goodsName = (TextView) convertView.findViewById(R.id.txt_goods_name);
                    itemHolder.goodsPrice = (TextView) convertView.findViewById(R.id.txt_goods_price);
                    itemHolder.goodsTimestamp = (TextView) convertView.findViewById(R.id.txt_goods_timestamp);
                    convertView.setTag(itemHolder);
                } else {
                    itemHolder = (ItemHolder) convertView.getTag();
                }

                // Binding only runs when getItem finds a goods entry for this position.
                if (getItem(position) != null) {
                    Goods goods = (Goods) getItem(position);
                    itemHolder.goodsName.setText(goods.getName());
                    itemHolder.goodsPrice.setText(goods.getPrice());
                    itemHolder.goodsTimestamp.setText(goods.getTime());
                    imageLoader.displayImage(goods.getPhoto(), itemHolder.goodsImage, options, animateFirstListener);

                    // The tag drawable repeats getItem's position test: promotion rows get
                    // bg_promotion and common rows get bg_nopromotion.
                    if (promotionSize != 0) {
                        if (position < promotionSize) {
                            itemHolder.goodsTag.setBackgroundResource(R.drawable.bg_promotion);
                        } else if (position > promotionSize && commonSize != 0) {
                            itemHolder.goodsTag.setBackgroundResource(R.drawable.bg_nopromotion);
                        }
                    } else if (commonSize != 0) {
                        itemHolder.goodsTag.setBackgroundResource(R.drawable.bg_nopromotion);
                    }
                }
                break;
            case TYPE_SEPARATOR:
                SeparatorHolder separatorHolder;
                if (convertView != mInflater.inflate(R.layout.item_goods_separator, null, false)) {
                    convertView = mInflater.inflate(R.layout.item_goods_separator, null, false);
                    separatorHolder = new SeparatorHolder();
                    separatorHolder.separator = (ImageView) convertView.findViewById(R.id.separator);
                    convertView.setTag(separatorHolder);
                } else {
                    separatorHolder = (SeparatorHolder) convertView.getTag();
                }
                break;
        }

        return convertView;
    }

    /**
     * Holds the five views of a goods row and is stored as that row's tag.
     */
    private class ItemHolder {
        public TextView goodsName;
        public ImageView goodsImage;
        public ImageView goodsTag;
        public TextView goodsPrice;
        public TextView goodsTimestamp;
    }

    private class SeparatorHolder {
        public ImageView separator;
    }

    private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

        /**
         * The list is static and synchronized, so every adapter instance and the loader's
         * callbacks share one record of URIs already shown. Nothing here removes entries from it.
         */
        static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            super.onLoadingComplete(imageUri, view, loadedImage);
            // A failed load gives no bitmap, so there is nothing to animate and the URI is not
            // recorded. A later successful load can therefore still fade in, over 500 ms.
            if (loadedImage != null) {
                ImageView imageView = (ImageView) view;
                boolean firstDisplay = !displayedImages.contains(imageUri);
                if (firstDisplay) {
                    FadeInBitmapDisplayer.animate(imageView, 500);
                    displayedImages.add(imageUri);
                }
            }
        }
    }

}
