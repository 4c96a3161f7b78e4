// Stand-in for com.ivsign.android.IDCReader.IDCReaderSDK, the ID-card photo decoder of a vendor
// (not served). The vendor's secret photo format is not decoded: wltGetBMP writes a placeholder
// picture. Its licence files stay required: wltInit fails unless base.dat and license.lic are in
// the folder it is given.
package com.ivsign.android.IDCReader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class IDCReaderSDK {
    private static String folder;

    /** 0 = ready (folder ends with "/" and holds base.dat and license.lic), otherwise an error. */
    public static int wltInit(String path) {
        if (path == null || !new File(path, "base.dat").isFile() || !new File(path, "license.lic").isFile()) {
            return -1;
        }
        folder = path;
        return 0;
    }

    /** Writes zp.bmp (102 x 126, 24 bits, one grey) into the folder of wltInit; 1 = ok. */
    public static int wltGetBMP(byte[] wlt, byte[] lic) {
        if (folder == null || wlt == null || wlt.length != 1024 || lic == null) {
            return -1;
        }
        int w = 102, h = 126, row = (w * 3 + 3) & ~3, size = 54 + row * h;
        byte[] bmp = new byte[size];
        int[][] fields = {{0, 0x4D42, 2}, {2, size, 4}, {10, 54, 4}, {14, 40, 4}, {18, w, 4}, {22, h, 4},
                {26, 1, 2}, {28, 24, 2}, {34, row * h, 4}};
        for (int[] f : fields) {
            for (int i = 0; i < f[2]; i++) bmp[f[0] + i] = (byte) (f[1] >> (8 * i));
        }
        for (int y = 0; y < h; y++) {
            java.util.Arrays.fill(bmp, 54 + y * row, 54 + y * row + w * 3, (byte) 0xB0);
        }
        try (FileOutputStream out = new FileOutputStream(new File(folder, "zp.bmp"))) {
            out.write(bmp);
        } catch (IOException e) {
            return -2;
        }
        return 1;
    }
}
