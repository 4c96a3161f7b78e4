/*
 * Opens the personal QR card with an explicit intent, waits for the downloaded code image, checks
 * that a head that is neither black nor white is drawn at its centre and that ZXing still decodes
 * the image to the user's address, then saves it from the context menu. Native graphics mode gives
 * real pixels, which the centre check and the decoding both rely on.
 */
package com.unicom.zing.qrgo.activities.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.unicom.zing.qrgo.Backend;
import com.unicom.zing.qrgo.R;
import com.unicom.zing.qrgo.Session;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MyQrCodeActivityTest {
    @Rule
    public final Session session = new Session();

    /** Opened as its workbench menu opens it: the user's QR image (downloaded, cached) with the head drawn over it still scans to the user's microhall address; saved from its menu. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the head is drawn on the code
    public void showsQrCardAndSavesIt() throws Exception {
        MyQrCodeActivity card = Robolectric.buildActivity(MyQrCodeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MyQrCodeActivity.class)).setup().get();
        assertEquals("王小明", ((TextView) card.findViewById(R.id.txt_qr_username)).getText().toString());
        // The save writes into this folder; the file count below is taken there.
        File qrGo = new File(Environment.getExternalStorageDirectory(), "QRCodeGo2");
        ImageView qr = card.findViewById(R.id.img_qr_pic);
        // The image is set only after its download, so the test waits for a drawable.
        Backend.until(() -> qr.getDrawable() != null);
        Bitmap shown = ((BitmapDrawable) qr.getDrawable()).getBitmap();
        int w = shown.getWidth(), h = shown.getHeight();
        int middle = shown.getPixel(w / 2, h / 2); // the head, where the code has black or white
        assertTrue(middle != Color.BLACK && middle != Color.WHITE);
        // The pixels are copied as ARGB ints row by row with stride w, the layout
        // RGBLuminanceSource expects; HybridBinarizer turns them to black and white for
        // QRCodeReader.
        int[] pixels = new int[w * h];
        shown.getPixels(pixels, 0, w, 0, 0, w, h);
        assertEquals("http://127.0.0.1:18080/mashgo-portal/o2m/unifiedEnter?uid=10001",
                new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels)))).getText());

        // Writing to external storage needs this permission, granted before the menu is opened.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        card.openContextMenu(qr);
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        // Item 0 of the menu saves; afterwards exactly one file starting with QrImage_ exists, and
        // a toast confirms it.
        shadowOf(menu).clickOnItem(0);
        assertEquals(1, qrGo.list((dir, name) -> name.startsWith("QrImage_")).length);
        assertEquals("成功保存至相册", ShadowToast.getTextOfLatestToast());
    }
}
