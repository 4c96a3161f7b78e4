// Stand-in for the reader SDK's cn.com.senter.model.IdentityCardZ: an ID card as read (fastjson fills it
// from the reader's JSON record; avatar is the photo).
package cn.com.senter.model;

public class IdentityCardZ {
    public String name;
    public String cardNo;
    public String period;
    public String address;
    public String ethnicity;
    public byte[] avatar;
}
