/*
 * Shows the batch entry layout and offers a helper that turns a typed list of phone numbers into a
 * list of strings.
 */
package com.unicom.zing.qrgo.activities.share.smsShare;

import android.os.Bundle;
import android.widget.Toast;

import com.unicom.zing.qrgo.R;
import com.unicom.zing.qrgo.activities.BaseActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class BatchEntryActivity extends BaseActivity{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_batch_entry);
    }

    /**
     * Full-width commas and spaces both become ',' before splitting; the first token that fails
     * the pattern, including an empty one from two separators in a row, shows a toast and makes
     * the result null, never a partial list.
     */
    private List<String> getPhoneFromStr(String phoneStr){
        ArrayList<String> phones = new ArrayList<String>();
        //先把全角的逗号转成半角  然后再把空格转换为半角的
        String s = phoneStr.replace('，', ',').replace(' ', ',');
        Pattern pattern = Pattern.compile("^[13|15|18]{1}\\d{9}");
        String[] phoneList = s.split(",");
        for(String phone : phoneList){
            if (pattern.matcher(phone).find()){
                phones.add(phone);
            } else {
                Toast.makeText(this, "存在非法手机号码",Toast.LENGTH_SHORT).show();
                phones = null;
                break;
            }
        }
        return phones;
    }
}
