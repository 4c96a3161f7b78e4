/*
 * Renders a QR code with a caption for a value passed in the intent, and lets the user save the
 * image through a long-press context menu. onCreate binds the views, wires the back button, then
 * fillContent reads QR_TITLE and QR_VALUE and generates the bitmap synchronously. Showing the
 * image and registering the save menu are queued on the Handler only when generation returned a
 * bitmap. The permission callback for request code SAVE_IMG_TO_ALBUM repeats the save when the
 * first result is granted.
 */
package com.unicom.zing.qrgo.activities.common;

import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.unicom.zing.qrgo.R;
import com.unicom.zing.qrgo.activities.BaseActivity;
import com.unicom.zing.qrgo.common.ConstantParam;
import com.unicom.zing.qrgo.util.Code2DUtil;
import com.unicom.zing.qrgo.util.ImageUtil;
import com.unicom.zing.qrgo.util.Util;

public class QrPopularizeActivity extends BaseActivity {

    /**
     * Side length in pixels, converted once from 250 dp when the class loads; the code is drawn
     * square.
     */
    private static final int QR_CODE_IMG_SIZE = Util.dp2px(250);
    private View mBtnBack;
    private TextView mTitle;
    private TextView mQrTitleTextView;
    private ImageView mQrImageView;
    private String mQrTitle;
    private String mQrValue;
    /**
     * The image view and every save request use this same bitmap; it stays null if generation
     * failed.
     */
    private Bitmap mQrBitmap;
    /**
     * Created while the activity is constructed on the main thread, so the runnables it posts run
     * on the UI thread.
     */
    private Handler mHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aty_qr_popularize);
        initViews();
        initFunctions();
        fillContent();
    }

    private void fillContent() {
        mQrTitle = getIntent().getStringExtra("QR_TITLE");
        mQrValue = getIntent().getStringExtra("QR_VALUE");
        updateDisplay();
    }

    private void updateDisplay() {
        mQrTitleTextView.setText(mQrTitle);
        getQrImageByValue();
    }

    private void initViews() {
        mBtnBack = this.findViewById(R.id.btn_back);
        mTitle = (TextView) this.findViewById(R.id.txt_title);
        mQrTitleTextView = (TextView)this.findViewById(R.id.qr_title);
        mQrImageView = (ImageView)this.findViewById(R.id.img_qr);

        mTitle.setText("二维码生成");
    }

    private void initFunctions() {
        mBtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Generation runs on the calling thread, which here is the main thread inside onCreate.
     */
    private void getQrImageByValue() {
        mQrBitmap = Code2DUtil.create2DCode(mQrValue, QR_CODE_IMG_SIZE, QR_CODE_IMG_SIZE);
        initAfterQrImageLoadFinish();
    }

    private void initAfterQrImageLoadFinish() {
        // A null bitmap leaves the image empty and registers no context menu, so saving cannot be
        // chosen.
        if (mQrBitmap != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    drawOriginQrBitmap();
                    setQrImageSaveAble();
                }
            });
        }
    }

    private void drawOriginQrBitmap() {
        mQrImageView.setImageBitmap(mQrBitmap);
    }

    private void setQrImageSaveAble() {
        mQrImageView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
            @Override
            public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                // Item id 0 is the id that onContextItemSelected matches to trigger the save.
                menu.add(0, 0, 0, "保存");
            }
        });
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case 0: {//保存到图库
                ImageUtil.saveToAlbum(this, mQrBitmap);
            }
            break;
        }
        return super.onContextItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == ConstantParam.SAVE_IMG_TO_ALBUM && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            ImageUtil.saveToAlbum(this, mQrBitmap);
        }
    }
}
