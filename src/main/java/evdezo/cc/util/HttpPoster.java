package evdezo.cc.util;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.Set;

import org.apache.commons.a.ag;
import org.apache.commons.a.c.e;
import org.apache.commons.a.p;
import org.apache.commons.a.t;

public class HttpPoster {

    public static String postForm(String url, Map<String, Object> params){

        p client = new p();
        String response = "";
        e post = new e(url);
        ag[] data = new ag[params.size()];
        try {
            Set<String> keySet = params.keySet();
            int i = 0;
            for(String key:keySet) {
                Object value = params.get(key);
                data[i] = new ag(key, URLEncoder.encode(value.toString(), "UTF-8"));
                i++;
            }
            post.a(data);
            post.a("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
            post.a("Accept", "text/plain;charset=utf-8");
            System.out.println("---------------------------------------");

            client.a(post);
            //读取内容
            byte[] responseBody = post.s();
            response = new String(responseBody);
        } catch (t e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
            response = "";
        } finally {
            // 释放连接
            post.u();
        }

        return response;
    }
}
