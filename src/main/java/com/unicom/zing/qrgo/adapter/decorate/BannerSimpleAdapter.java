/*
 * Banner list adapter that uses the simple banner row layout; all binding and sorting come from
 * BannerAdapter.
 */
package com.unicom.zing.qrgo.adapter.decorate;

import com.unicom.zing.qrgo.R;
import com.unicom.zing.qrgo.entities.decorate.Banner;

import java.util.List;

public class BannerSimpleAdapter extends BannerAdapter {
    public BannerSimpleAdapter(List<Banner> banners) {
        super(banners);
        setViewId(R.layout.item_decorate_banner_simple);
    }

}
