/*
 * Shows the goods already chosen for a decoration floor, one row per FloorGoods with image, name,
 * prices, present and discount tags and a delete button, and supports drag reordering. A drag
 * works on a snapshot: copyList copies the shown list, exchangeCopy moves one entry inside the
 * snapshot, and pastList writes the snapshot back into the shown list. While dragging, getView
 * hides the row at the invisible position and slides neighbouring rows by the drop height in the
 * direction given by the last flag. Deleting a row removes it from the shared list, refreshes, and
 * calls initTag on the DragSortListView.
 */
package com.unicom.zing.qrgo.adapter.decorate;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.unicom.zing.qrgo.QRGApplication;
import com.unicom.zing.qrgo.R;
import com.unicom.zing.qrgo.entities.decorate.FloorGoods;
import com.unicom.zing.qrgo.util.ImageUtil;
import com.unicom.zing.qrgo.widget.DragSortListView;
import com.unicom.zing.qrgo.widget.IOSStyleDialog;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * @ClassName: ShowFloorGoodsAdapter
 * @Description: 装修管理已选商品列表适配器
 */
public class ShowFloorGoodsAdapter extends BaseAdapter {

    /**
     * Held by reference, so removals and pastList change the caller's list object as well.
     */
    private List<FloorGoods> goodsList;
    private Activity activity;
    /**
     * While false, the row at mInvisilePosition is drawn with its content hidden.
     */
    private boolean mShowItem = false;
    /**
     * -1 matches no row, because positions start at 0.
     */
    private int mInvisilePosition = -1;
    /**
     * Snapshot that a drag reorders before pastList copies it back.
     */
    private ArrayList<FloorGoods> mCopyList = new ArrayList<FloorGoods>();
    /**
     * Starts true and is only ever set to true, so the drag-drawing block in getView runs on every
     * bind.
     */
    private boolean isChanged = true;
    private DisplayImageOptions options;
    private ImageLoaderConfiguration config;
    private boolean isSameDragDirection = true;
    /**
     * 1 slides rows below the hidden position up, 0 slides rows above it down, and -1 turns off
     * these animations.
     */
    private int mLastFlag = -1;
    /**
     * Pixel distance each shifted row moves, normally the height of the dropped view.
     */
    private int mHeight;
    private DragSortListView slideDeleteListView;

    public ShowFloorGoodsAdapter(Activity activity, List<FloorGoods> goodsList, DragSortListView slideDeleteListView) {
        this.activity = activity;
        this.goodsList = goodsList;
        this.slideDeleteListView = slideDeleteListView;
        // Runs on every construction, so each new adapter re-initialises the shared ImageLoader
        // singleton.
        initConfig();
    }

    private void initConfig() {
        config = ImageUtil.getDefaultImageLoaderConfigBuilder().build();
        ImageLoader.getInstance().init(config);
        // Images are cached in memory and on disk and drawn with corners rounded by 5.
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .displayer(new RoundedBitmapDisplayer(5))
                .build();
    }

    /**
     * 刷新视图
     *
     * @param goodsList 要刷新的数据集
     */
    public void notifyDataSetChanged(List<FloorGoods> goodsList) {
        // Swaps in the new list reference before the plain refresh, so getCount and getItem read
        // the new data.
        this.goodsList = goodsList;
        this.notifyDataSetChanged();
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call instead of reusing convertView, so no INVISIBLE
        // state or animation from an earlier bind stays on the row.
        convertView = activity.getLayoutInflater().inflate(R.layout.item_floor_goods, null);
        final ViewHolder holder = new ViewHolder();
        holder.goodsImage = (ImageView) convertView.findViewById(R.id.img_goods);
        holder.goodsName = (TextView) convertView.findViewById(R.id.txt_goods_name);
        holder.goodsDiscPrice = (TextView) convertView.findViewById(R.id.txt_discount_price);
        holder.goodsFavorPrice = (TextView) convertView.findViewById(R.id.text_favorable_price);
        holder.presentTag = (ImageView) convertView.findViewById(R.id.img_goods_present);
        holder.discountTag = (ImageView) convertView.findViewById(R.id.img_goods_discount);
        holder.button = (Button) convertView.findViewById(R.id.delete_button);
        final FloorGoods goods = (FloorGoods) getItem(position);
        holder.goodsName.setText(goods.getGoodsName());
        final String goodsType = goods.getGoodsType();
        // Type "1" uses goodsImg and goodsPrice and hides both tags and the second price. For
        // example, a price of 30 shows as ￥30.00, because ".00" is always appended.
        if ("1".equals(goodsType)) {
            ImageLoader.getInstance().displayImage(buildImgUrl(goods.getGoodsImg()), holder.goodsImage, options);
            holder.goodsDiscPrice.setText("￥" + goods.getGoodsPrice() + ".00");
            holder.goodsFavorPrice.setVisibility(View.GONE);
            holder.presentTag.setVisibility(View.GONE);
            holder.discountTag.setVisibility(View.GONE);
        } else {
            // Other types load photoLinks160, and the present tag shows only when presentDesc is
            // not blank.
            ImageLoader.getInstance().displayImage(buildImgUrl(goods.getPhotoLinks160()), holder.goodsImage, options);
            if(StringUtils.isNotBlank(goods.getPresentDesc())){
                holder.presentTag.setVisibility(View.VISIBLE);
            }else{
                holder.presentTag.setVisibility(View.GONE);
            }
            //商品折扣价
            String favorablePrice = goods.getFavorablePrice();
            //商品售价
            String discountedPrice = goods.getDiscountedPrice();
            //如果优惠价与售价相同，只显示商品售价
            if (Integer.parseInt(favorablePrice) == Integer.parseInt(discountedPrice)) {
                holder.goodsDiscPrice.setText("￥" + discountedPrice + ".00");
                holder.goodsFavorPrice.setVisibility(View.GONE);
                holder.discountTag.setVisibility(View.GONE);
            } else {
                holder.goodsDiscPrice.setText("￥" + discountedPrice + ".00");
                holder.goodsFavorPrice.setText("￥" + favorablePrice + ".00");
                //中划线
                holder.goodsFavorPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                holder.goodsFavorPrice.setVisibility(View.VISIBLE);
                holder.discountTag.setVisibility(View.VISIBLE);
            }
        }
        // position is captured when the row is bound, so the removal index is the one this row had
        // at bind time.
        holder.button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 类型为 "1" 的商品删除前需确认
                if ("1".equals(goodsType)) {
                    IOSStyleDialog.Builder builder = new IOSStyleDialog.Builder(activity);
                    builder.setMessage(R.string.sure_to_delete);
                    builder.setCancelable(true);
                    // On confirm, the item is removed and the list refreshed. initTag is called on
                    // every path out of the click (confirm, cancel and direct removal).
                    builder.setLeftButton("确认", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            goodsList.remove(position);
                            ShowFloorGoodsAdapter.this.notifyDataSetChanged();
                            slideDeleteListView.initTag();
                        }
                    });
                    builder.setRightButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            slideDeleteListView.initTag();
                        }
                    });
                    builder.create().show();
                } else {
                    // Items of other types are removed at once, with no dialog.
                    goodsList.remove(position);
                    notifyDataSetChanged();
                    slideDeleteListView.initTag();
                }
            }
        });

        if (isChanged) {
            // Clears the background and hides the content of the dragged item's slot, leaving an
            // empty gap.
            if (position == mInvisilePosition && !mShowItem) {
                convertView.findViewById(R.id.drag_item_lay).setBackgroundColor(Color.TRANSPARENT);
                View itemView = convertView.findViewById(R.id.lay);
                itemView.setVisibility(View.INVISIBLE);
            }
            if (this.mLastFlag != -1) {
                if (mLastFlag == 1) {
                    // For example, with hidden position 2, flag 1 and mHeight 120, rows 3 and
                    // beyond slide up 120 px in 100 ms and stay there.
                    if (position > mInvisilePosition) {
                        Animation animation = getFromSelfAnimation(0, -mHeight);
                        convertView.startAnimation(animation);
                    }
                } else if (mLastFlag == 0) {
                    if (position < mInvisilePosition) {
                        Animation animation = getFromSelfAnimation(0, mHeight);
                        convertView.startAnimation(animation);
                    }
                }
            }
        }
        return convertView;
    }

    /**
     * Logs the raw path and prefixes it with the application's image URL prefix.
     */
    private String buildImgUrl(String goodsImg) {
        Log.i("TAG", goodsImg);
        return QRGApplication.IMG_URL_PREFIX + goodsImg;
    }

    /**
     * A new holder is built on each bind and never stored as the view's tag.
     */
    private class ViewHolder {
        public ImageView goodsImage;
        public TextView goodsName;
        public TextView goodsFavorPrice;
        public TextView goodsDiscPrice;
        public ImageView presentTag;
        public ImageView discountTag;
        public Button button;
    }

    public void showDropItem(boolean showItem) {
        this.mShowItem = showItem;
    }

    public void setInvisiblePosition(int position) {
        mInvisilePosition = position;
    }

    /**
     * 拷贝一份数据
     */
    public void copyList() {
        // Shallow copy: both lists share the same FloorGoods objects.
        mCopyList.clear();
        for (FloorGoods goods : goodsList) {
            mCopyList.add(goods);
        }
    }

    public Object getCopyItem(int position) {
        return mCopyList.get(position);
    }

    /**
     * Inserts before removing, so indices are adjusted by one. For example, [A,B,C,D] with start 1
     * and end 2 becomes [A,B,C,B,D], then [A,C,B,D]. With start 2 and end 0 it becomes
     * [C,A,B,C,D], then [C,A,B,D].
     */
    public void exchangeCopy(int startPosition, int endPosition) {
        Object startObject = getCopyItem(startPosition);
        if (startPosition < endPosition) {
            mCopyList.add(endPosition + 1, (FloorGoods) startObject);
            mCopyList.remove(startPosition);
        } else {
            mCopyList.add(endPosition, (FloorGoods) startObject);
            mCopyList.remove(startPosition + 1);
        }
        isChanged = true;
    }

    public void setHeight(int dropViewHeight) {
        mHeight = dropViewHeight;
    }

    public void setIsSameDragDirection(boolean isSameDirection) {
        isSameDragDirection = isSameDirection;
    }

    public void setLastFlag(int flag) {
        mLastFlag = flag;
    }

    /**
     * 将拷贝的数据复制到当前的列表中
     */
    public void pastList() {
        // Does not call notifyDataSetChanged, so the rows redraw only on the next refresh.
        goodsList.clear();
        for (FloorGoods goods : mCopyList) {
            goodsList.add(goods);
        }
    }


    /**
     * x and y are absolute pixel end offsets. The second setInterpolator replaces the first,
     * fillAfter keeps the row at its moved place, and the slide lasts 100 ms.
     */
    private Animation getFromSelfAnimation(int x, int y) {
        TranslateAnimation go = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.ABSOLUTE, x, Animation.RELATIVE_TO_SELF, 0.0f, Animation.ABSOLUTE, y);
        go.setInterpolator(new AccelerateDecelerateInterpolator());
        go.setFillAfter(true);
        go.setDuration(100);
        go.setInterpolator(new AccelerateInterpolator());
        return go;
    }
}
