/*
 * Banner editor variant that pairs the standard banner layout with a BannerStandardAdapter over
 * the shared list; that layout also selects the standard guide.
 */
package com.unicom.zing.qrgo.activities.decorate.banner;

import com.unicom.zing.qrgo.R;
import com.unicom.zing.qrgo.adapter.decorate.BannerAdapter;
import com.unicom.zing.qrgo.adapter.decorate.BannerStandardAdapter;

public class BannerStandardActivity extends BannerActivity {

    @Override
    public BannerAdapter getBannerAdapter() {
        return new BannerStandardAdapter(mBanners);
    }

    @Override
    public int getContentViewId() {
        return R.layout.aty_decorate_banner_standard;
    }

}
