// Stand-in for the registration socket server that register_wzj.SocketClient talks to (port 8060):
// reads one encrypted request up to "end&end" and answers Base64 of {"status","msg"}.
package stub.server;

import com.fenvero.gnsmrz.util.CryptoUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Base64;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class RegisterServer {
    private static final String END = "end&end";

    private final ServerSocket serverSocket;
    private final ExecutorService pool = Executors.newCachedThreadPool();

    private RegisterServer(int port) throws IOException {
        serverSocket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
    }

    public static RegisterServer start(int port) {
        try {
            final RegisterServer server = new RegisterServer(port);
            server.pool.execute(new Runnable() {
                @Override
                public void run() {
                    server.acceptLoop();
                }
            });
            return server;
        } catch (IOException e) {
            throw new IllegalStateException("注册服务替身启动失败：" + e, e);
        }
    }

    public void stop() {
        try {
            serverSocket.close();
        } catch (IOException ignored) {
        }
        pool.shutdownNow();
    }

    private void acceptLoop() {
        while (!serverSocket.isClosed()) {
            try {
                final Socket socket = serverSocket.accept();
                pool.execute(new Runnable() {
                    @Override
                    public void run() {
                        serve(socket);
                    }
                });
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket socket) {
        try {
            String request = readRequest(socket.getInputStream());
            String answer = answer(request);
            OutputStream out = socket.getOutputStream();
            out.write(Base64.getEncoder().encode(answer.getBytes("UTF-8")));
            out.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    /** Reads until "end&end" or until the client shuts its output, and drops the end mark. */
    private static String readRequest(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            bytes.write(buffer, 0, n);
            if (bytes.toString("UTF-8").endsWith(END)) {
                break;
            }
        }
        String text = bytes.toString("UTF-8").trim();
        int end = text.indexOf(END);
        return end < 0 ? text : text.substring(0, end);
    }

    private static String answer(String request) {
        String json;
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(CryptoUtil.KEY.getBytes("UTF-8"), "AES"));
            json = new String(cipher.doFinal(Base64.getDecoder().decode(request.trim())), "UTF-8");
        } catch (Exception e) {
            return refuse("请求无法解密");
        }
        if (!"sign".equals(stringValue(json, "commandtype"))) {
            return refuse("命令类型错误");
        }
        String idCode = stringValue(json, "IDCode");
        if (idCode == null || idCode.length() == 0) {
            return refuse("缺少身份证号");
        }
        String rzpass = stringValue(json, "Rzpass");
        if (rzpass == null || rzpass.length() != 8) {
            return refuse("认证码须为8位");
        }
        String mobile = stringValue(json, "Mobile");
        if (mobile == null || !mobile.matches("\\d{11}")) {
            return refuse("手机号须为11位数字");
        }
        return "{\"status\":\"0\",\"msg\":\"注册成功\"}";
    }

    private static String refuse(String msg) {
        return "{\"status\":\"1\",\"msg\":\"" + msg + "\"}";
    }

    /** The string value of "name" in a flat JSON object, or null when it is missing or not a string. */
    private static String stringValue(String json, String name) {
        int at = json.indexOf("\"" + name + "\"");
        if (at < 0) {
            return null;
        }
        int i = at + name.length() + 2;
        while (i < json.length() && (json.charAt(i) == ' ' || json.charAt(i) == ':')) {
            i++;
        }
        if (i >= json.length() || json.charAt(i) != '"') {
            return null;
        }
        StringBuilder value = new StringBuilder();
        for (i++; i < json.length(); i++) {
            char c = json.charAt(i);
            if (c == '"') {
                return value.toString();
            }
            if (c == '\\' && i + 1 < json.length()) {
                char e = json.charAt(++i);
                if (e == 'u' && i + 4 < json.length()) {
                    value.append((char) Integer.parseInt(json.substring(i + 1, i + 5), 16));
                    i += 4;
                } else {
                    value.append(e == 'n' ? '\n' : e == 't' ? '\t' : e == 'r' ? '\r' : e == 'b' ? '\b' : e == 'f' ? '\f' : e);
                }
            } else {
                value.append(c);
            }
        }
        return null;
    }
}
