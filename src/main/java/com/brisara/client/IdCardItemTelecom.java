/*
 * Decodes an encrypted ID card frame and re-encrypts part of it for upload. The constructor takes
 * a 16-byte key from the frame and decrypts the 256-byte text record that follows it. It then
 * slices the same fixed-width UTF-16 fields as IdCardItem, builds an XML fragment from eight of
 * them, pads it and encrypts it with the same key into the hex string baseInfo. Last, the
 * 1024-byte photo after the record is unpacked into a bitmap. is_valid becomes true only when
 * every step succeeds, and result_code is 1 after any failure.
 */
package com.brisara.client;

import android.graphics.Bitmap;

import com.brisara.tools.Tool;
import com.lzw.qlhs.Wlt2bmp;

import java.io.IOException;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Text;

public class IdCardItemTelecom{
	public int result_code;

	private final int recordLength = 256;
	private final int photoLength = 256 * 4;
	private final int keyLength = 16;
	private final int headerLength = 6;
	/**
	 * Frame layout: a 6-byte header, the 16-byte key at bytes 6-21, the encrypted record at 22-277
	 * and the photo at 278-1301.
	 */
	private final int dataOffset = 22;

	private String name = null;
	private String sexCode = null;
	private String nationCode = null;
	private String birthYear = null;
	private String birthMonth = null;
	private String birthDay = null;
	private String address = null;
	private String idNum = null;
	public String sign_office = null;
	public String useful_s_date_year = null;
	public String useful_s_date_month = null;
	public String useful_s_date_day = null;
	public String useful_e_date_year = null;
	public String useful_e_date_month = null;
	public String useful_e_date_day = null;
	
	public String baseInfo = null;
	public Bitmap picBitmap;
	public boolean is_valid;
	
	private byte[] desKey;
	
	public IdCardItemTelecom(byte[] msg)
	{
		byte[] cipherData = null;
		byte[] plainData = null; 
		
		// Clearing first matters, because formatAppData signals failure only by leaving baseInfo
		// null.
		clearFields();
		
		result_code = 0;
		// The 24-byte key is the 16 key bytes followed again by their first 8, so bytes 16-23
		// equal bytes 0-7.
		desKey = new byte[16+8];
		System.arraycopy(msg, headerLength, desKey, 0, 16);
		System.arraycopy(msg, headerLength, desKey, 16, 8);
		cipherData = extractEncryptedBlock(msg);
		// A null result from decryption is treated as failure.
		plainData = DesEncrypted.decryptMode(desKey, cipherData);
		if(plainData == null){
			is_valid = false;
			result_code = 1;
			System.out.println("decryptMode err!");
			return;
		}
		
		boolean succ = decodeBaseIndo(plainData);
		if(succ == false){
			is_valid = false;
			result_code = 1;
			System.out.println("decodeBaseIndo err!");
			return;
		}
		
		formatAppData();
		// On this path result_code becomes 1, is_valid keeps its default false, and no photo is
		// loaded.
		if(baseInfo == null){
			result_code = 1;
			System.out.println("formatAppData err!");
			return;
		}
		
		picBitmap = loadPhoto(msg);
		is_valid = true;
	}
	
	public IdCardItemTelecom(int errCode)
	{
		result_code = errCode;
		is_valid = false;
		clearFields();
		picBitmap = null;
	}
	
	private void clearFields(){
		name = null;
		sexCode = null;
		nationCode = null;
		birthYear = null;
		birthMonth = null;
		birthDay = null;
		address = null;
		idNum = null;
		sign_office = null;

		useful_s_date_year = null;
		useful_s_date_month = null;
		useful_s_date_day = null;

		useful_e_date_year = null;
		useful_e_date_month = null;
		useful_e_date_day = null;
		
		baseInfo = null;
	}
	
	private void decodeUtf16Into(byte[] data, char[] chars)
			throws UnsupportedEncodingException
	{
		// prepend a UTF-16 little-endian byte order mark (FF FE)
		byte[] buffer = new byte[recordLength + 2];
		buffer[0] = -1;
		buffer[1] = -2;
		for (int i = 0; i < recordLength; i++)
			{
				// Unlike IdCardItem, the record starts at index 0 of data, because the caller
				// passes the decrypted block itself.
				buffer[(i + 2)] = data[i];
			}
		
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
		System.arraycopy(data, recordLength + dataOffset, photo, 0, photoLength);
		return photo;
	}
	
	private byte[] extractEncryptedBlock(byte[] data)
	{
		byte[] encryptBlock = new byte[recordLength];
		System.arraycopy(data, dataOffset, encryptBlock, 0, recordLength);
		return encryptBlock;
	}
	
	private Bitmap decodePhoto(byte[] photo)
	{
		byte[] pixelbuf = new byte[1024*40];
		
        if (Wlt2bmp.picUnpack(photo, pixelbuf) != 1)
            return null;
        
        // 102 x 126 pixels, 3 bytes per pixel
        byte[] rgbbuf = new byte[102 * 126 * 3];
		System.arraycopy(pixelbuf, 0, rgbbuf, 0, rgbbuf.length);
		return Tool.createRgbBitmap(rgbbuf, 102, 126);
	}
	
	private Bitmap loadPhoto(byte[] data)
	{
		return decodePhoto(extractPhotoBytes(data));
	}
	
	/**
	 * Returns false only when the text cannot be decoded. In that case the fields stay null from
	 * clearFields, and the constructor reports failure.
	 */
	public boolean decodeBaseIndo(byte[] data)
	{
		char[] utf_16;
		utf_16 = new char[512];
		
		try {
			decodeUtf16Into(data, utf_16);
		} catch (Exception e){
			e.printStackTrace();
			
			return false;
		}
		
		// Uses the same char offsets as IdCardItem, so the decrypted record has the same layout as
		// the plain one.
		name = String.copyValueOf(utf_16, 0, 15);
		sexCode = String.copyValueOf(utf_16, 15, 1);
		nationCode = String.copyValueOf(utf_16, 16, 2);
		birthYear = String.copyValueOf(utf_16, 18, 4);
		birthMonth = String.copyValueOf(utf_16, 22, 2);
		birthDay = String.copyValueOf(utf_16, 24, 2);
		address = String.copyValueOf(utf_16, 26, 35);
		idNum = String.copyValueOf(utf_16, 61, 18);
		sign_office = String.copyValueOf(utf_16, 79, 15);
		useful_s_date_year = String.copyValueOf(utf_16, 94, 4);
		useful_s_date_month = String.copyValueOf(utf_16, 98, 2);
		useful_s_date_day = String.copyValueOf(utf_16, 100, 2);
		useful_e_date_year = String.copyValueOf(utf_16, 102, 4);
		useful_e_date_month = String.copyValueOf(utf_16, 106, 2);
		useful_e_date_day = String.copyValueOf(utf_16, 108, 2);
		
		System.out.println("decodeBaseIndo name=" + name + "  id=" + idNum);
		
		return true;
		
	}
	
	private void formatAppData()
	{
		// A null from buildXml leaves baseInfo null, which the constructor reads as failure.
		String xmlCode = buildXml();
		if(xmlCode == null){
			System.out.println("formatXmlCode  err!");
			return;
		}
		
		// keep only the content between the root tags, skipping the line break and 4-space indent after "<root>" and the line break before "</root>"
		String endCode = "</root>";
		String card_xml = xmlCode.substring(xmlCode.indexOf("<root>") + 11, xmlCode.indexOf(endCode) - 1);
		System.out.println("formatXmlCode  card_xml="+card_xml);
		
		//补齐8字节
		byte[] pData = null;
		int newLength;
		
		// getBytes uses the platform default charset, so the padding depends on the encoded byte
		// count, not the char count.
		pData = card_xml.getBytes();
		newLength = pData.length;
		// Pads with zero bytes up to a multiple of 8, the DES block size; for example, 21 bytes
		// become 24, while 16 bytes stay 16.
		if (newLength % 8 != 0)
			newLength = newLength + (8 - pData.length % 8);
		byte[] data = new byte[newLength];
		System.arraycopy(pData, 0, data, 0, (int) pData.length);
		for (int j = pData.length; j < newLength; j++)
		{
			data[j] = 0;
		}
		
		byte[] baseInfoData = DesEncrypted.encryptMode(desKey, data);
		baseInfo = BtReaderProto.bytesToHexString(baseInfoData);
	}
	
	/**
	 * Returns the indented XML of name, idNum, sexCode, address, nationCode and the three birth
	 * fields, in that order; sign_office and the validity dates are left out. Any exception is
	 * printed and gives null.
	 */
	private String buildXml()
	{
		Document doc = null;
		
		DocumentBuilderFactory docBuilderFactory;
		
		try {
			docBuilderFactory = DocumentBuilderFactory.newInstance();
			DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
			doc = docBuilder.newDocument();
			
			Element root = doc.createElement("root");
			doc.appendChild(root);
			
			Element ele = doc.createElement("name");
			Text tx = doc.createTextNode(name);
			ele.appendChild(tx);
			root.appendChild(ele);
			
			ele = doc.createElement("idNum");
			tx = doc.createTextNode(idNum);
			ele.appendChild(tx);
			root.appendChild(ele);
			
			ele = doc.createElement("sexCode");
			tx = doc.createTextNode(sexCode);
			ele.appendChild(tx);
			root.appendChild(ele);
			
			ele = doc.createElement("address");
			tx = doc.createTextNode(address);
			ele.appendChild(tx);
			root.appendChild(ele);	
			
			ele = doc.createElement("nationCode");
			tx = doc.createTextNode(nationCode);
			ele.appendChild(tx);
			root.appendChild(ele);
			
			ele = doc.createElement("birthYear");
			tx = doc.createTextNode(birthYear);
			ele.appendChild(tx);
			root.appendChild(ele);
			
			ele = doc.createElement("birthMonth");
			tx = doc.createTextNode(birthMonth);
			ele.appendChild(tx);
			root.appendChild(ele);
			
			ele = doc.createElement("birthDay");
			tx = doc.createTextNode(birthDay);
			ele.appendChild(tx);
			root.appendChild(ele);
			
			return toXmlString(doc);
			
		} catch (DOMException e) {
			e.printStackTrace();
		} catch (ParserConfigurationException e1) {
			e1.printStackTrace();
		}catch (TransformerFactoryConfigurationError e2) {
			e2.printStackTrace();
		}catch (Exception e4) {
			e4.printStackTrace();
		}
		return null;
	}
	
	private String toXmlString(Document doc) {
        Writer strWtr = null;
        StreamResult strResult = null;

        // Serializes only the root element with 4-space indentation, which is the layout that
        // formatAppData's substring offsets depend on.
        if (doc != null) {
            strWtr = new StringWriter();
            strResult = new StreamResult(strWtr);
            TransformerFactory tfac = TransformerFactory.newInstance();
            try {
                Transformer t = tfac.newTransformer();
                t.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
                t.setOutputProperty(OutputKeys.INDENT, "yes");
                t.setOutputProperty(OutputKeys.METHOD, "xml"); // xml, html,
                // text
                t.setOutputProperty(
                        "{http://xml.apache.org/xslt}indent-amount", "4");
                t.transform(new DOMSource(doc.getDocumentElement()), strResult);
            } catch (Exception e) {
                // A transform error is printed, not thrown, and the writer is still returned with
                // whatever was written to it.
                System.err.println("XML.toString(Document): " + e);
            }
            strWtr = strResult.getWriter();
            try {
                strWtr.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return (strWtr == null ? null : strWtr.toString());
    }
}
