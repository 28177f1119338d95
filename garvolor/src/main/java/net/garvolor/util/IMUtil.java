/*
 * Posts a chat message to an IM endpoint whose URL is read from the y9.common.IMURL property once,
 * when the class loads. sendMassageToIM builds a small JSON object, sends it as the "payload" form
 * field with commons-httpclient, and returns 1 or 0 for success or failure. main sends one sample
 * reminder.
 */
package net.garvolor.util;

import com.fasterxml.jackson.databind.node.JsonNodeFactory;

import net.garvolor.y9.Y9Context;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.params.HttpMethodParams;

/**
 * @ClassName IMUtil
 * @Description 发送IM消息
 */
public class IMUtil {
    // IM消息发送URL
    public static String IMUrl = "";
    static {
        // Runs once per class load, so a later change to the property has no effect unless IMUrl
        // is reassigned.
        IMUrl = Y9Context.getProperty("y9.common.IMURL");
    }

    /**
     * 发送即时通讯消息
     */
    @SuppressWarnings("deprecation")
    public static int sendMassageToIM(String username, String channel, String text) {
        HttpClient client = new HttpClient();
        client.getParams().setParameter(HttpMethodParams.HTTP_CONTENT_CHARSET, "UTF-8");// 设置请求内容编码
        PostMethod method = new PostMethod();
        try {
            String url = IMUrl;
            method.setPath(url);

            // The channel gets an "@" prefix, e.g. "demouser" becomes "@demouser"; username and
            // text are passed unchanged.
            String value = JsonNodeFactory.instance.objectNode().put("username", username).put("channel", "@" + channel)
                .put("text", text).toString();
            System.out.println("request url : " + url);
            System.out.println("request params : " + value);
            // payload为参数名，value为POST数据的值
            NameValuePair pair1 = new NameValuePair("payload", value);
            method.setRequestBody(new NameValuePair[] {pair1});
            // 设置连接超时和读取超时
            client.getHttpConnectionManager().getParams().setConnectionTimeout(10000);
            // Both the connect timeout and the read timeout are 10000 ms, so one call can block
            // for about 10 seconds per phase.
            client.getHttpConnectionManager().getParams().setSoTimeout(10000);

            // 使用POST方法
            int httpCode = client.executeMethod(method);
            if (httpCode != HttpStatus.SC_OK) {
                return 0;
            }
            String response = method.getResponseBodyAsString();
            // Success needs HTTP 200 and a body exactly equal to "ok"; any other body, including
            // "OK", returns 0.
            if (!"ok".equals(response)) {
                return 0;
            }
            return 1;
        } catch (Exception ex) {
            // Exceptions fall through to the final return 0, and the finally block releases the
            // connection on every path, the early returns included.
            ex.printStackTrace();
        } finally {
            method.releaseConnection();
        }
        return 0;
    }

    public static void main(String[] args) {
        sendMassageToIM("待办提醒", "demouser",
            "您有一个新的待办提醒：即时通讯消息通知\n详情查看：https://todo.example/flowableUI/todoIndex?taskId=413a48e7-53c6-11ea-a1f4-fa163ea11d78&itemId=1a578d2da8ad434794e40c88141ec182&processInstanceId=&type=fromTodo");
    }
}
