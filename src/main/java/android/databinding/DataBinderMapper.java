package android.databinding;

import android.view.View;

import com.unicom.zing.qrgo.R;
import com.unicom.zing.qrgo.databinding.ActivityOrderDetailBinding;

/**
 * Maps the app's binding layouts to their binding classes, as the data-binding processor would
 * generate it for com.unicom.zing.qrgo. DataBindingUtil and ViewDataBinding call it.
 */
class DataBinderMapper {

    /** The app's minSdkVersion; ViewDataBinding picks its tag and frame-callback strategy from it. */
    final static int TARGET_MIN_SDK = 16;

    /** Variable names by BR id (com.unicom.zing.qrgo.BR). */
    private static final String[] BR_NAMES = {"_all", "buttonTag", "data", "partUiController", "showBackReasonForm"};

    /**
     * Returns null for any layout id other than activity_order_detail, which callers take as a
     * plain layout with no binding.
     */
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        if (layoutId == R.layout.activity_order_detail) {
            return ActivityOrderDetailBinding.bind(view, bindingComponent);
        }
        return null;
    }

    /** No binding layout of the app is a merge layout, so none binds several root views. */
    ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
        return null;
    }

    /**
     * The tag is the one the binding layout's root view carries; 0 means the tag names no binding
     * layout of the app.
     */
    int getLayoutId(String tag) {
        if ("layout/activity_order_detail_0".equals(tag)) {
            return R.layout.activity_order_detail;
        }
        return 0;
    }

    String convertBrIdToString(int id) {
        // Index 0 is "_all"; an id outside the table gives null instead of an exception.
        return id >= 0 && id < BR_NAMES.length ? BR_NAMES[id] : null;
    }
}
