// Stand-in for the SMS gateway that SMSUtil.getURL names, which can't be had here. Run it with
// `java stubs/SmsGateway.java PORT` and point the code at it with
// -Dhttp.proxyHost=localhost -Dhttp.proxyPort=PORT: it takes the sns.php requests as a proxy
// does, prints each SMS's recipient and text, and answers 200.
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public class SmsGateway {

	public static void main(String[] args) throws Exception {
		HttpServer server=HttpServer.create(new InetSocketAddress(Integer.parseInt(args[0])), 0);
		server.createContext("/ppp/sns.php", ex -> {
			Map<String,String> q=new HashMap<String,String>();
			for(String kv:ex.getRequestURI().getRawQuery().split("&")){
				String[] p=kv.split("=", 2);
				q.put(p[0], p.length>1?URLDecoder.decode(p[1], "UTF-8"):"");
			}
			System.out.println("SMS to "+q.get("dest")+": "+q.get("mess"));
			ex.sendResponseHeaders(200, -1);
			ex.close();
		});
		server.start();
		System.out.println("SMS gateway stand-in listening on port "+args[0]);
	}
}
