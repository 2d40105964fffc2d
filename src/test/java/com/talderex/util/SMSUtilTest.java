/*
 * Tests SMSUtil.sendSMS and HeartBeat's alerts with no real gateway: every HTTP request goes
 * through a local proxy listener that queues recipient and text, and the tests poll that queue
 * with timeouts. A temporary hosts file lets one test drop and restore the local host's name while
 * a heartbeat runs.
 */
package com.talderex.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.sun.net.httpserver.HttpServer;
import com.talderex.config.JedisClient;
import com.talderex.worker.HeartBeat;

import java.net.Inet4Address;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A listener set as the JVM's HTTP proxy takes the gateway's requests and queues "dest:mess".
 * Names resolve from a hosts file, so a test can make the local host's name fail and come back.
 */
public class SMSUtilTest {

	/**
	 * Shared by all tests; each poll takes the oldest message, so an extra message left by one
	 * test would be seen by the next.
	 */
	private static BlockingQueue<String> received=new LinkedBlockingQueue<String>();

	/**
	 * Port 1 on localhost, which the tests expect to fail the heartbeat's probe.
	 */
	private static JedisClient down;

	private static String hostName;

	private static Path hosts;

	@BeforeClass
	public static void listen() throws Exception {
		hostName=new String(Files.readAllBytes(Paths.get("/proc/sys/kernel/hostname"))).trim();
		hosts=Files.createTempFile("hosts", "");
		Files.write(hosts, ("127.0.0.1 localhost "+hostName+"\n").getBytes());
		System.setProperty("jdk.net.hosts.file", hosts.toString());
		down=new JedisClient("localhost", 1);
		// Port 0 lets the system pick a free port, which is read back below for the proxy setting.
		HttpServer server=HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		server.createContext("/ppp/sns.php", ex -> {
			String q=ex.getRequestURI().getRawQuery();
			// dest is taken from between &dest= and the next &, and mess as everything after
			// &mess=, decoded, so mess must be the last parameter and dest not the first.
			received.add(q.replaceAll(".*&dest=([^&]*)&.*", "$1")+":"+URLDecoder.decode(q.replaceAll(".*&mess=", ""), "UTF-8"));
			ex.sendResponseHeaders(200, -1);
			ex.close();
		});
		server.start();
		System.setProperty("http.proxyHost", "localhost");
		System.setProperty("http.proxyPort", ""+server.getAddress().getPort());
	}

	@Test
	public void sendsToEveryRecipient() throws Exception {
		// The text holds %, & and ?, which arrive intact only if they are encoded in the query and
		// decoded by the listener.
		SMSUtil.sendSMS("redis down: 50% & more?", Arrays.asList("111", "222"));
		assertEquals("111:redis down: 50% & more?", received.poll(5, TimeUnit.SECONDS));
		assertEquals("222:redis down: 50% & more?", received.poll(5, TimeUnit.SECONDS));
	}

	@Test
	public void heartBeatAlertsOnceForDownServer() throws Exception {
		// With a timeout of 600 seconds the down server is skipped long past the test, so after
		// the first alert no second one should arrive within 3 s.
		Thread t=new Thread(new HeartBeat(Arrays.asList(down), 600));
		t.setDaemon(true);
		t.start();
		assertEquals("10000000000:"+Inet4Address.getLocalHost().getHostAddress()+"==redis error:{localhost:1=true}", received.poll(10, TimeUnit.SECONDS));
		assertNull(received.poll(3, TimeUnit.SECONDS));
	}

	@Test
	public void heartBeatGoesOnAfterLocalHostFails() throws Exception {
		// Dropping the machine's name makes the local host lookup fail once its cached address
		// expires.
		Files.write(hosts, "127.0.0.1 localhost\n".getBytes());
		// The JDK keeps the local host's address for 5 s.
		TimeUnit.SECONDS.sleep(6);
		Thread t=new Thread(new HeartBeat(Arrays.asList(down), 600));
		t.setDaemon(true);
		t.start();
		TimeUnit.SECONDS.sleep(2);
		// Restoring the name lets a later alert build its address; the test expects the heartbeat
		// thread to have lived through the failure and still send.
		Files.write(hosts, ("127.0.0.1 localhost "+hostName+"\n").getBytes());
		assertEquals("10000000000:"+Inet4Address.getLocalHost().getHostAddress()+"==redis error:{localhost:1=true}", received.poll(10, TimeUnit.SECONDS));
	}
}
