/*
 * Carries a reader result to the caller's Handler. One constructor stores a code, a message and
 * SIM card fields. The other decodes an ID card: its first 256 text bytes become a string, and the
 * field methods cut fixed character ranges out of it. The photo bytes are decoded into a Bitmap
 * through IDCReaderSDK, using key files copied from assets into the external cache directory.
 * isMessageUseful records whether decoding finished without an exception.
 */
package com.rennevik.message;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.ivsign.android.IDCReader.IDCReaderSDK;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

public class CardMessage {
	
	private static final String TAG = "IDCardMessage";
	
	private String textInfo;
	public byte[] mPhotoByte;
	public Bitmap mPhoto;
	public String mName;//姓名
	public String mCode;//证件号码
	public String mMale;//性别
	public String mNative;//民族
	public String mBirthday;//日期
	public String mAddr;//住址
	public String mDepartment;//签发机关
	public String mValidDate;//有效期限
	public int code;
	public String msg;
	public int cardType;
	public String cardICCID;
	public boolean isMessageUseful = false;
	
	public CardMessage(
			int _code, 
			String _msg,
			int _cardType,
			String _cardICCID){
		code = _code;
		msg = _msg;
		cardType = _cardType;
		cardICCID = _cardICCID;
	}

	public CardMessage(
			int _code, 
			byte[] binData, 
			byte[] picData, 
			Context _c){
		// binData must hold at least 256 bytes; this copy runs outside the try, so a shorter array
		// throws from the constructor.
		byte[] tmpData = new byte[256];
		for(int i = 0; i < 256; ++i) 
			tmpData[i] = binData[i];
		
		this.code = _code;
		try {
			// UTF-16LE turns the 256 bytes into 128 characters, and the field methods index this
			// string by character, not by byte.
			textInfo = new String(new String(tmpData, "UTF-16LE").getBytes());
			mName = name();
			mCode = no();
			mMale = sex();
			mNative = nation();
			mBirthday = birth();
			mAddr = address();
			mDepartment = police();
			// Validity is the start and end dates joined by '--'.
			mValidDate = from() + "--" + to();
			mPhoto = decodePhoto(picData,_c);
			isMessageUseful = true;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			isMessageUseful = false;
		}catch(Exception e){
			e.printStackTrace();
			isMessageUseful = false;
		}
		
	}
	
	@Override
	public String toString() {
		// Fields never set print as null, for example the ID fields of a SIM result.
		String retInfo = 
				"retCode:"+code+","+
				"Msg:"+msg+","+
				"cardType:"+cardType+","+
				"cardICCID:"+cardICCID+","+
				"Name:"+mName+","+
				"Code:"+mCode;
		return retInfo;
	}

	
	/**
	 * Returns null unless the photo data is exactly 1024 bytes and decoding succeeds; the decoded
	 * BMP bytes are also kept in mPhotoByte.
	 */
	private Bitmap decodePhoto(byte[] inData, Context _c) {
		Bitmap photo = null;
		if(inData.length != 1024)
			return photo;
		String dstPath = null;
		dstPath = _c.getExternalCacheDir().getAbsolutePath();
		Log.e(TAG,dstPath);
		
		// Each asset is copied once into the cache directory (1920 bytes here, 32 for
		// license.lic); an IOException gives a null photo.
		String dstKeyFile = dstPath + "/" + "base.dat";
		if(!(new File(dstKeyFile)).exists()) {
			try{
				byte buffer[] = new byte[1920];
				InputStream keyInputStream = _c.getAssets().open("base.dat");
				keyInputStream.read(buffer,0,1920);
				keyInputStream.close();
				FileOutputStream out=new FileOutputStream(dstKeyFile);
				out.write(buffer);  
				out.flush();  
				out.close();
			}catch(IOException e){
				return photo;
			}
		}
		
		dstKeyFile = dstPath+"/"+"license.lic";
		if(!(new File(dstKeyFile)).exists()) {
			try{
				byte buffer[] = new byte[32];
				InputStream keyInputStream = _c.getAssets().open("license.lic");
				keyInputStream.read(buffer,0,32);
				keyInputStream.close();
				FileOutputStream out=new FileOutputStream(dstKeyFile);  
				out.write(buffer);  
				out.flush();  
				out.close();
			}catch(IOException e){
				return photo;
			}
		}
		
		
		// Deletes any old zp.bmp so a stale image is not read when this decode does not produce a
		// new one.
		String dstFileName = dstPath+"/"+"zp.bmp";
		if(new File(dstFileName).exists())
			new File(dstFileName).delete();
		int uncodeOK = 0;
		try {
			// The path passed ends in a slash. A result of 0 lets decoding proceed, and if
			// wltGetBMP returns 1, zp.bmp is read from the same directory.
			int k = IDCReaderSDK.wltInit(dstPath+"/");
			if(k == 0){
				byte bpicPath[] = new byte[12];  
				bpicPath[0] = 5;  
				bpicPath[2] = 1;  
				
				bpicPath[4] = 91;  
				bpicPath[5] = 3;
				bpicPath[6] = 51;  
				bpicPath[7] = 1;
				bpicPath[8] = 90;  
				bpicPath[9] = -77;
				bpicPath[10] = 30;  
				
				uncodeOK = IDCReaderSDK.wltGetBMP(inData, bpicPath);
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		if(uncodeOK==1){
			dstFileName = dstPath+"/"+"zp.bmp";
			if(new File(dstFileName).exists()){
				// Reads up to 40960 bytes. The Bitmap is decoded from the whole buffer, while
				// mPhotoByte keeps only the fLen bytes read, and the file is deleted afterwards.
				byte bmpBuff[] = new byte[40960];
				int fLen = 0;
				try {
					FileInputStream inputFileStream = new FileInputStream(dstFileName);
					fLen = inputFileStream.read(bmpBuff);
					inputFileStream.close();
					new File(dstFileName).delete();
					photo = Bytes2Bimap(bmpBuff);
					mPhotoByte = new byte[fLen];
					System.arraycopy(bmpBuff, 0, mPhotoByte, 0, fLen);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return photo;
	}
	
    /**
	 * byte数组到bitmap
	 */
    public Bitmap Bytes2Bimap(byte[] b) {
		// An empty array yields null; otherwise BitmapFactory returns null for bytes it cannot
		// decode.
		Bitmap bitmap = null;
        if (b.length != 0) {
            bitmap = BitmapFactory.decodeByteArray(b, 0, b.length);    
		}else{
	        bitmap = null;
	    }
		return bitmap;
	}
	
	//姓名
	public final String name() {
		// Fields sit at fixed character ranges of textInfo: name 0–14, sex 15, nation 16–17, birth
		// 18–25, address 26–60, number 61–78, issuer 79–93, validity start 94–101 and end 102–109.
		int start = 0;
		int end = start + 0x0f;
		return textInfo.substring(start, end);
	}

	//性别
	public final String sex() {
		int start = 0x0f;
		int end = start + 0x01;
		String sex = textInfo.substring(start, end);
		// Only '1' and '2' map to a sex; any other character gives unknown.
		if (sex.equals("0")) {
			return "未知";
		} else if (sex.equals("1")) {
			return "男";
		} else if (sex.equals("2")) {
			return "女";
		} else {
			return "未知";
		}
	}

	//民族
	public final String nation() {
		int start = 0x10;
		int end = start + 0x02;
		String nationId = textInfo.substring(start, end);
		// The two characters are parsed as decimal while the cases are written in hex, so '10'
		// gives 10, which matches case 0x0a; non-digits throw NumberFormatException.
		int id = Integer.parseInt(nationId.toString());
		switch (id) {
		case 0x01:
			return "汉";
		case 0x02:
			return "蒙古";
		case 0x03:
			return "回";
		case 0x04:
			return "藏";
		case 0x05:
			return "维吾尔";
		case 0x06:
			return "苗";
		case 0x07:
			return "彝";
		case 0x08:
			return "壮";
		case 0x09:
			return "布依";
		case 0x0a:
			return "朝鲜";
		case 0x0b:
			return "满";
		case 0x0c:
			return "侗";
		case 0x0d:
			return "瑶";
		case 0x0e:
			return "白";
		case 0x0f:
			return "土家";
		case 0x10:
			return "哈尼";
		case 0x11:
			return "哈萨克";
		case 0x12:
			return "傣";
		case 0x13:
			return "黎";
		case 0x14:
			return "傈僳";
		case 0x15:
			return "佤";
		case 0x16:
			return "畲";
		case 0x17:
			return "高山";
		case 0x18:
			return "拉祜";
		case 0x19:
			return "水";
		case 0x1A:
			return "东乡";
		case 0x1b:
			return "纳西";
		case 0x1c:
			return "景颇";
		case 0x1d:
			return "柯尔克孜";
		case 0x1e:
			return "土";
		case 0x1f:
			return "达斡尔";
		case 0x20:
			return "仫佬";
		case 0x21:
			return "羌";
		case 0x22:
			return "布朗";
		case 0x23:
			return "撒拉";
		case 0x24:
			return "毛南";
		case 0x25:
			return "仡佬";
		case 0x26:
			return "锡伯";
		case 0x27:
			return "阿昌";
		case 0x28:
			return "普米";
		case 0x29:
			return "塔吉克";
		case 0x2A:
			return "怒";
		case 0x2B:
			return "乌孜别克";
		case 0x2C:
			return "俄罗斯";
		case 0x2D:
			return "鄂温克";
		case 0x2E:
			return "德昂";
		case 0x2F:
			return "保安";
		case 0x30:
			return "裕固";
		case 0x31:
			return "京";
		case 0x32:
			return "塔塔尔";
		case 0x33:
			return "独龙";
		case 0x34:
			return "鄂伦春";
		case 0x35:
			return "赫哲";
		case 0x36:
			return "门巴";
		case 0x37:
			return "珞巴";
		case 0x38:
			return "基诺";
		case 0x61:
			return "其他";
		case 0x62:
			return "外国血统中国籍人士";
		}
		// Codes without a case give an empty string.
		return "";

	}

	//出生日期
	public final String birth() {
		int start = 0x12;
		int end = start + 0x08;
		String birthday = textInfo.substring(start, end);
		return birthday;
	}

	//住址
	public final String address() {
		int start = 0x1a;
		int end = start + 0x23;
		String address = textInfo.substring(start, end);
		return address;
	}

	//证件号码
	public final String no() {
		int start = 0x3d;
		int end = start + 0x12;
		String noString = textInfo.substring(start, end);
		return noString;
	}

	//签发机关
	public final String police() {
		int start = 0x4f;
		int end = start + 0x0f;
		String policeString = textInfo.substring(start, end);
		return policeString;
	}

	//起始时间
	public final String from() {
		int start = 0x5e;
		int end = start + 0x08;
		String fromString = textInfo.substring(start, end);
		return fromString;
	}


	//终止时间
	public final String to() {
		int start = 0x66;
		int end = start + 0x08;
		String toString = textInfo.substring(start, end);
		return toString;
	}
}
