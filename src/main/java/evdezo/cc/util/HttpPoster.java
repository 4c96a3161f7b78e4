/*
 * Sends a map of fields as a URL-encoded form POST with Apache Commons HttpClient. Returns the
 * response body as a string, or an empty string when the request throws an IOException.
 */
package evdezo.cc.util;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.Set;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.methods.PostMethod;

public class HttpPoster {

    public static String postForm(String url, Map<String, Object> params){

        HttpClient client = new HttpClient();
        String response = "";
        PostMethod post = new PostMethod(url);
        // The array is sized to the map and filled in the key set's iteration order. A null value
        // throws on toString, and that exception is not caught below.
        NameValuePair[] data = new NameValuePair[params.size()];
        try {
            Set<String> keySet = params.keySet();
            int i = 0;
            for(String key:keySet) {
                Object value = params.get(key);
                // Each value is URL-encoded as UTF-8 before it is placed in its pair.
                data[i] = new NameValuePair(key, URLEncoder.encode(value.toString(), "UTF-8"));
                i++;
            }
            post.setRequestBody(data);
            post.setRequestHeader("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
            post.setRequestHeader("Accept", "text/plain;charset=utf-8");
            System.out.println("---------------------------------------");

            client.executeMethod(post);
            //读取内容
            byte[] responseBody = post.getResponseBody();
            // The body is decoded with the platform default charset, not the UTF-8 named in the
            // Accept header.
            response = new String(responseBody);
        } catch (HttpException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
            response = "";
        } finally {
            // 释放连接
            post.releaseConnection();
        }

        return response;
    }
}
