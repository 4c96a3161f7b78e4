/*
 * A mutable holder for what is read from an identity card: raw byte buffers, text fields for the
 * person and the card, five further text fields grouped under their own heading, and a time tag.
 * Every field is public, so the getters and setters are only optional access paths.
 */
package device.ht30x;

public class IDCardInfo {
	/**
	 * Each instance allocates both buffers up front: 1024 + 50*1024 = 52,224 bytes, whether or not
	 * a read fills them.
	 */
	public byte[] arrdata = new byte[1024];
	public byte[] arrTwoIdPhotoJpeg= new byte[50*1024];//二代证照片Jpeg
	/**
	 * The photo array's length is fixed at 51,200, so it cannot show how many bytes were filled.
	 * This field starts at 0, and nothing in this class sets it.
	 */
	public int unTwoIdPhotoJpegLength = 0;

    // 读基本信息
    public String name;					// 姓名
    public String sex;					// 性别
    public String ethnicity;			// 民族
    public String birth;				// 出生
    public String cardNo;				// 证件号码
    public String authority;			// 签发机关
    public String address;				// 住址
    /**
     * period has a getter but no setter, unlike periodbegin and periodend, so it can only be
     * assigned through the public field.
     */
    public String period;                  // 有效期限
    public String periodbegin;			// 有效期限起始
    public String periodend;			// 有效期限结束
    public String reserved;				// 保留信息

    /**
     * These four values are held as strings, unlike the raw byte buffers above.
     */
    public String photoWLT;             // 照片信息
    public String dn;
    public String uuid;
    public String nfcsignature;

    // 港澳台字段
    public String enname;
    public String certtype;
    public String deptcode;
    public String location;
    public String certversion;

    /**
     * A plain String; nothing in this class parses or checks its format, and the same holds for
     * every other text field.
     */
    public String timeTag;		// 时间标签

    public String getName() { return name; }

    public String getSex() { return sex; }

    public String getEthnicity() { return ethnicity; }

    public String getBirth() { return birth; }

    public String getCardNo() { return cardNo; }

    public String getAuthority() { return authority; }

    public String getAddress() { return address; }

    public String getPeriodbegin() { return this.periodbegin; }

    public String getPeriodend() { return this.periodend; }

    public String getReserved() { return this.reserved; }

    public String getUuid() { return uuid; }

    public String getTimeTag() { return timeTag; }

    public String getNfcsignature() { return nfcsignature; }

    public String getPhotoWLT() { return photoWLT; }

    public String getDn() { return dn; }

    public void setName(String strName) { name = strName; }

    public void setSex(String strSex) { sex = strSex; }

    public void setEthnicity(String strEthnicity) { ethnicity = strEthnicity; }

    public void setBirth(String strBirth) { birth = strBirth; }

    public void setCardNo(String strCardNo) { cardNo = strCardNo; }

    public void setAuthority(String strAuthority) { authority = strAuthority; }

    public void setAddress(String strAddress) { address = strAddress; }

    public void setPeriodbegin(String strPeriodbegin) { periodbegin = strPeriodbegin; }

    public void setPeriodend(String strPeriodend) { periodend = strPeriodend; }

    public void setReserved(String strReserved) { reserved = strReserved; }

    public void setUuid(String strUuid) { uuid = strUuid; }

    public void setTimeTag(String strTimeTag) { timeTag = strTimeTag; }

    public void setNfcsignature(String strNfcsignature) { nfcsignature = strNfcsignature; }

    public void setPhotoWLT(String strPhotoWLT) { photoWLT = strPhotoWLT; }

    public void setDn(String strDn) { dn = strDn; }

    public String getPeriod() { return period; }

    public String getEnname() { return enname; }

    public String getCerttype() {
        return certtype;
    }

    public String getDeptcode() {
        return deptcode;
    }

    public String getLocation() {
        return location;
    }

    public String getCertversion() {
        return certversion;
    }

    public void setEnname(String enname) {
        this.enname = enname;
    }

    public void setCerttype(String certtype) {
        this.certtype = certtype;
    }

    public void setDeptcode(String deptcode) {
        this.deptcode = deptcode;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setCertversion(String certversion) {
        this.certversion = certversion;
    }
}
