/*
 * Decodes one ID card record from a reader frame. Its 256 bytes of UTF-16 little-endian text are
 * cut into fixed-width fields, and the 1024 bytes after them are unpacked by Wlt2bmp into a 102 x
 * 126 RGB bitmap. The int constructor instead builds an empty result that carries only an error
 * code. getNationStr and getSexStr turn the stored codes into display names.
 */
package com.brisara.client;

import android.graphics.Bitmap;

import com.brisara.tools.Tool;
import com.lzw.qlhs.Wlt2bmp;

import java.io.UnsupportedEncodingException;

public class IdCardItem
{
	public String name = null;
	public String sex_code = null;
	private static final String SEX_NAMES[] = {
	"未知", "女", "男", "未说明"
	};
	public String nation_code = null;
	private static final String NATION_NAMES[] = 
	{
	"汉", "蒙古", "回", "藏", "维吾尔", "苗", "彝", "壮", "布依", "朝鲜",
	"满", "侗", "瑶", "白", "土家", "哈尼", "哈萨克", "傣", "黎", "傈僳",
	"佤", "畲", "高山", "拉祜", "水", "东乡", "纳西", "景颇", "柯尔克孜", "土",
	"达斡尔", "仫佬", "羌", "布朗", "撒拉", "毛南", "仡佬", "锡伯", "阿昌", "普米",
	"塔吉克", "怒", "乌兹别克", "俄罗斯", "鄂温克", "德昂", "保安", "裕固", "京", "塔塔尔",
	"独龙", "鄂伦春", "赫哲", "门巴", "珞巴", "基诺"
	};
	public String birth_year = null;
	public String birth_month = null;
	public String birth_day = null;
	public String address = null;
	public String id_num = null;
	public String sign_office = null;
	public String useful_s_date;
	public String useful_s_date_year = null;
	public String useful_s_date_month = null;
	public String useful_s_date_day = null;
	public String useful_e_date;
	public String useful_e_date_year = null;
	public String useful_e_date_month = null;
	public String useful_e_date_day = null;
	public Bitmap picBitmap;
	public int result_code;
	boolean is_valid;
	private final int dataLength = 256;
	private final int photoLength = 256 * 4;
	/**
	 * Marks the start of the text block in msg. The photo starts dataLength bytes later, so msg
	 * must hold at least dataOffset + 1280 bytes.
	 */
	private int dataOffset = 29;
	
	public IdCardItem(byte[] msg)
	{
		this(msg, 29);
	}
	
	/** The card's text (256 bytes) at dataOffset in msg, its photo (1024 bytes) right after it. */
	public IdCardItem(byte[] msg, int dataOffset)
	{
		this.dataOffset = dataOffset;
		char[] utf_16;
		utf_16 = new char[512];
		
		// If the text cannot be decoded, result_code stays 1, is_valid stays false and every field
		// is left null.
		result_code = 1;
		
		try {
			decodeUtf16Into(msg, utf_16);
		} catch (Exception e){
			e.printStackTrace();
			
			return;
		}
		
		result_code = 0;
		is_valid = true;
		// The photo is decoded before the fields are sliced. A photo that fails to unpack only
		// leaves picBitmap null and does not change result_code.
		picBitmap = loadPhoto(msg);
		
		// Field widths are counted in chars. For example, name takes chars 0-14, id_num takes
		// 61-78, and each date takes 8 chars as year, month and day.
		name = String.copyValueOf(utf_16, 0, 15);
		sex_code = String.copyValueOf(utf_16, 15, 1);
		nation_code = String.copyValueOf(utf_16, 16, 2);
		birth_year = String.copyValueOf(utf_16, 18, 4);
		birth_month = String.copyValueOf(utf_16, 22, 2);
		birth_day = String.copyValueOf(utf_16, 24, 2);
		address = String.copyValueOf(utf_16, 26, 35);
		id_num = String.copyValueOf(utf_16, 61, 18);
		sign_office = String.copyValueOf(utf_16, 79, 15);
		useful_s_date_year = String.copyValueOf(utf_16, 94, 4);
		useful_s_date_month = String.copyValueOf(utf_16, 98, 2);
		useful_s_date_day = String.copyValueOf(utf_16, 100, 2);

		useful_s_date = String.copyValueOf(utf_16, 94, 8);

		useful_e_date_year = String.copyValueOf(utf_16, 102, 4);
		useful_e_date_month = String.copyValueOf(utf_16, 106, 2);
		useful_e_date_day = String.copyValueOf(utf_16, 108, 2);

		useful_e_date = String.copyValueOf(utf_16, 102, 8);
	}
	
	public IdCardItem(int errCode)
	{
		result_code = errCode;
		is_valid = false;
		
		name = null;
		sex_code = null;
		nation_code = null;
		birth_year = null;
		birth_month = null;
		birth_day = null;
		address = null;
		id_num = null;
		sign_office = null;

		useful_s_date_year = null;
		useful_s_date_month = null;
		useful_s_date_day = null;

		useful_e_date_year = null;
		useful_e_date_month = null;
		useful_e_date_day = null;

		picBitmap = null;
		useful_s_date = null;
		useful_e_date = null;
	}
	
	private void decodeUtf16Into(byte[] data, char[] chars)
			throws UnsupportedEncodingException
	{
		// prepend a UTF-16 little-endian byte order mark (FF FE)
		byte[] buffer = new byte[dataLength + 2];
		buffer[0] = -1;
		buffer[1] = -2;
		for (int i = 0; i < dataLength; i++)
			{
				buffer[(i + 2)] = data[(i + dataOffset)];
			}
		
		// With the leading mark, the "UTF-16" charset reads the bytes as little-endian. The 256
		// bytes give 128 chars, well inside the 512-char target, and the rest of chars stays zero.
		String str = new String(buffer, "UTF-16");
		for (int j = 0;; j++)
		{
			if (j >= str.toCharArray().length)
				return;
			chars[j] = str.toCharArray()[j];
		}
	}
	
	private byte[] extractPhotoBytes(byte[] data)
	{
		byte[] photo = new byte[photoLength];
		System.arraycopy(data, dataLength + dataOffset, photo, 0, photoLength);
		return photo;
	}
	
	private Bitmap decodePhoto(byte[] photo)
	{
		byte[] pixelbuf = new byte[1024*40];
		
        // picUnpack must return 1 for success; any other result yields no bitmap.
        if (Wlt2bmp.picUnpack(photo, pixelbuf) != 1)
            return null;
        
        // 102 x 126 pixels, 3 bytes per pixel
        byte[] rgbbuf = new byte[102 * 126 * 3];
		// Only the first 38556 bytes of the 40960-byte unpack buffer are used as pixels.
		System.arraycopy(pixelbuf, 0, rgbbuf, 0, rgbbuf.length);
		return Tool.createRgbBitmap(rgbbuf, 102, 126);
	}
	
	private Bitmap loadPhoto(byte[] data)
	{
		return decodePhoto(extractPhotoBytes(data));
	}
	
	public String getNationStr(String nationStr)
	{
		int idx;
		// The code is 1-based, so "01" gives the first table entry. An out-of-range code comes
		// back unchanged, and a non-numeric string makes Integer.valueOf throw
		// NumberFormatException.
		idx = Integer.valueOf(nationStr).intValue() - 1;
		if (idx < 0 || idx >= NATION_NAMES.length)
			return nationStr;
		return NATION_NAMES[idx];
		
	}
	
	public String getSexStr(String sexStr)
	{
		int idx;
		idx = 0;
		// Maps "1" to index 2, "2" to 1, "0" to 0 and "9" to 3; any other string falls back to
		// index 0.
		if(sexStr.equals("1")){
			idx = 2;
		}else{
			if(sexStr.equals("2")){
				idx = 1;
			}else if(sexStr.equals("0")){
				idx = 0;
			}else if(sexStr.equals("9")){
				idx = 3;
			}
		}
		return SEX_NAMES[idx];
	}
    
}
