/*
 * Stand-in for the Twitter API server (not reachable here): an HTTP server on 127.0.0.1 with only
 * what twitter4j calls for this app: the OAuth request token, sign-in page and access token, and
 * statuses/update.json and friendships/create.json for a signed-in user. start() points twitter4j at
 * it through its twitter4j.* system properties. It keeps the tweets and follows for a test to read.
 */
package com.twitter.api;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 * Answers twitter4j's OAuth sign-in and two REST calls on a local port; start() sets the twitter4j
 * system properties, so call it before twitter4j reads them.
 */
public class TwitterApiStandIn
{
	public final List<String> tweets = new ArrayList<String>();
	public final List<String> follows = new ArrayList<String>();

	private final Map<String, String> callbacks = new HashMap<String, String>(); // request token -> oauth_callback
	private final Map<String, String> verifiers = new HashMap<String, String>(); // request token -> verifier
	private final Set<String> accessTokens = new HashSet<String>();
	private int count = 0;
	public synchronized void start() throws IOException
	{
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::handle);
		server.start();
		String base = "http://127.0.0.1:" + server.getAddress().getPort();
		System.setProperty("twitter4j.oauth.requestTokenURL", base + "/oauth/request_token");
		System.setProperty("twitter4j.oauth.accessTokenURL", base + "/oauth/access_token");
		System.setProperty("twitter4j.oauth.authenticationURL", base + "/oauth/authenticate");
		System.setProperty("twitter4j.restBaseURL", base + "/1.1/");
	}

	private static Map<String, String> params(String encoded, String separator)
	{
		Map<String, String> params = new HashMap<String, String>();
		if (encoded != null)
		{
			for (String pair : encoded.split(separator))
			{
				String[] kv = pair.trim().split("=", 2);
				if (kv.length == 2)
				{
					String value = kv[1].startsWith("\"") ? kv[1].substring(1, kv[1].length() - 1) : kv[1];
					params.put(kv[0], URLDecoder.decode(value, StandardCharsets.UTF_8));
				}
			}
		}
		return params;
	}

	private synchronized void handle(HttpExchange exchange) throws IOException
	{
		String path = exchange.getRequestURI().getPath();
		String header = exchange.getRequestHeaders().getFirst("Authorization");
		// twitter4j sends the OAuth parameters in the Authorization header, and some of them in the form
		Map<String, String> form = params(header == null ? null : header.replaceFirst("^OAuth ", ""), ",");
		form.putAll(params(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), "&"));
		// No OAuth signature or consumer key is checked, unlike Twitter's API, which rejects a
		// badly signed request.
		String token = form.get("oauth_token");
		int n = ++count;
		if (path.equals("/oauth/request_token") && form.containsKey("oauth_callback"))
		{
			callbacks.put("rt" + n, form.get("oauth_callback"));
			reply(exchange, 200, "oauth_token=rt" + n + "&oauth_token_secret=rts" + n + "&oauth_callback_confirmed=true");
		} else if (path.equals("/oauth/authenticate") && callbacks.containsKey(token = params(exchange.getRequestURI().getRawQuery(), "&").get("oauth_token")))
		{
			verifiers.put(token, "v" + n);
			exchange.getResponseHeaders().set("Location", callbacks.get(token) + "?oauth_token=" + token + "&oauth_verifier=v" + n);
			reply(exchange, 302, "");
		} else if (path.equals("/oauth/access_token") && verifiers.containsKey(token)
				&& verifiers.get(token).equals(form.get("oauth_verifier")))
		{
			verifiers.remove(token);
			callbacks.remove(token);
			accessTokens.add("at" + n);
			// Every access token gets user 1 and screen name player, where Twitter gives the
			// signed-in user's own.
			reply(exchange, 200, "oauth_token=at" + n + "&oauth_token_secret=ats" + n + "&user_id=1&screen_name=player");
		} else if (!path.startsWith("/1.1/") || !accessTokens.contains(token))
		{
			reply(exchange, 401, "{\"errors\":[{\"code\":89,\"message\":\"Invalid or expired token.\"}]}");
		} else if (path.equals("/1.1/statuses/update.json"))
		{
			String status = form.get("status");
			if (status == null || status.isEmpty())
			{
				reply(exchange, 403, "{\"errors\":[{\"code\":170,\"message\":\"Missing required parameter: status.\"}]}");
				return;
			}
			// A repeated status is kept again, where Twitter refuses a duplicate tweet with error
			// 187.
			tweets.add(status);
			reply(exchange, 200, "{\"id\":" + n + ",\"text\":" + JSONObject.quote(status) + "}");
		} else if (path.equals("/1.1/friendships/create.json"))
		{
			follows.add(form.get("screen_name"));
			reply(exchange, 200, "{\"id\":" + n + ",\"screen_name\":" + JSONObject.quote(form.get("screen_name")) + "}");
		} else
		{
			reply(exchange, 404, "{\"errors\":[{\"code\":34,\"message\":\"Sorry, that page does not exist.\"}]}");
		}
	}

	private static void reply(HttpExchange exchange, int code, String body) throws IOException
	{
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = exchange.getResponseBody())
		{
			out.write(bytes);
		}
	}
}
