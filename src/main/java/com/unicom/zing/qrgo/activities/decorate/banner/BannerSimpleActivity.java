/*
 * Banner editor variant that pairs the simple banner layout with a BannerSimpleAdapter over the
 * shared list; that layout also selects the simple guide.
 */
package com.unicom.zing.qrgo.activities.decorate.banner;

import com.unicom.zing.qrgo.R;
import com.unicom.zing.qrgo.adapter.decorate.BannerAdapter;
import com.unicom.zing.qrgo.adapter.decorate.BannerSimpleAdapter;

public class BannerSimpleActivity extends BannerActivity {


    @Override
    public BannerAdapter getBannerAdapter() {
        return new BannerSimpleAdapter(mBanners);
    }

    @Override
    public int getContentViewId() {
        return R.layout.aty_decorate_banner_simple;
    }

}
