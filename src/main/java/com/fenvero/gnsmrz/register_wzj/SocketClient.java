/*
 * Sends one request string to ApiUrls.serverIp on port 8060 and returns the server's reply as
 * text, using a new socket on every call. After writing, the output side is shut down so the
 * server sees end of input. A single read then collects at most 1024 bytes. Any exception is
 * caught and its toString() is returned in place of a reply, and the caller's handler checks for
 * "Exception".
 */
package com.fenvero.gnsmrz.register_wzj;

import com.fenvero.gnsmrz.api.ApiUrls;
import com.fenvero.gnsmrz.util.MiscUtils;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.Socket;

/**
 * 与服务端通信
 */
public final class SocketClient {

    /**
     * 向服务端发起请求
     */
    public static String sendRequest(String param) {
        MiscUtils.logLong("Socket参数",param);
        OutputStream out = null;
        PrintWriter writer = null;
        Socket socket = null;
        InputStream input = null;
        String response = null;
        try {
            socket = new Socket(ApiUrls.serverIp, 8060);
            // A read that waits more than 60 seconds throws SocketTimeoutException. The catch
            // turns it into the returned string.
            socket.setSoTimeout(60*1000); // 毫秒为单位，
            MiscUtils.logLong("Socket", socket.isConnected()?"isConnected":"isConnected-false");
            //向服务器发送信息
            MiscUtils.logLong("Socket：", "------------开始写信息------------------");
            out = socket.getOutputStream();
            writer = new PrintWriter(new OutputStreamWriter(out, "UTF-8"), true);
            writer.write(param);
            writer.flush();
            // Shutting down output marks the end of the request while leaving the input side open
            // for the reply.
            socket.shutdownOutput();
            MiscUtils.logLong("Socket：", "------------写信息完毕------------------");
            
            //读取服务器端响应的信息
            byte[] buffer = new byte[1024];
            input = socket.getInputStream();
            // One read is made, so the reply is whatever the first read delivers, up to 1024
            // bytes. A count of -1 or 0 leaves response null.
            int count = input.read(buffer);
            if (count > 0) {
                byte[] received = new byte[count];
                for (int i = 0; i < count; i++) {
                    received[i] = buffer[i];
                }
                // Decoded with the platform default charset, while the request was written as
                // UTF-8.
                response = new String(received);
                MiscUtils.logLong("Socket我是客户端，服务器说：", response);
            }
            
            input.close();
            writer.close();
            out.close();
            socket.close();
        } catch (Exception e) {
            e.printStackTrace();
            // The caller receives error text such as "java.net.ConnectException: ...". This also
            // runs if closing fails after a reply was read, and then replaces that reply.
            response = e.toString();
            MiscUtils.logLong("Socket异常：", e.toString());
        }

        return response;
    }
}
