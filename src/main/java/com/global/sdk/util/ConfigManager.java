package com.global.sdk.util;

import android.content.Context;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * The SDK settings of the config asset (GMConfig.xml, or the name given to GMSDK.setConfigName).
 * Address settings may be overridden by System properties (gm.server, gm.twitter.token, gm.realname).
 */
public class ConfigManager {

    private static final ConfigManager instance = new ConfigManager();

    /** Element name -> text of the config asset's top-level elements. */
    private final Map<String, String> values = new HashMap<>();

    public static ConfigManager getInstance() {
        return instance;
    }

    /** Reads the asset; false when it is missing or unreadable. */
    public synchronized boolean init(Context ctx, String assetName) {
        try (InputStream in = ctx.getAssets().open(assetName)) {
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
            NodeList nodes = doc.getDocumentElement().getChildNodes();
            values.clear();
            for (int i = 0; i < nodes.getLength(); i++) {
                Node node = nodes.item(i);
                if (node.getNodeType() == Node.ELEMENT_NODE) {
                    values.put(node.getNodeName(), node.getTextContent().trim());
                }
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private synchronized String get(String name) {
        String value = values.get(name);
        return value == null ? "" : value;
    }

    /** The System property when set, else the asset's value ("" when neither). */
    private String setting(String property, String name) {
        String value = System.getProperty(property);
        return value != null && !value.isEmpty() ? value : get(name);
    }

    /** True enables the QA toasts. */
    public boolean autoTestStatus() {
        return Boolean.parseBoolean(get("auto_test_status"));
    }

    /** The Twitter OAuth2 client id. */
    public String getOauth2Client() {
        return get("twitter_oauth2_client_id");
    }

    /** The publisher's backend address. */
    public String getServerUrl() {
        return setting("gm.server", "server_url");
    }

    /** The feedback service's path below the server address. */
    public String getFeedbackPath() {
        return get("feedback_path");
    }

    /** The Twitter OAuth2 token endpoint; "" means the one the caller names. */
    public String getTwitterTokenUrl() {
        return setting("gm.twitter.token", "twitter_token_url");
    }

    /** Base URL of the real-name check host; "" means the one the caller names. */
    public String getRealNameUrl() {
        return setting("gm.realname", "realname_url");
    }

    /** url with its scheme and host replaced by the real-name base URL, when one is configured. */
    public String onRealNameHost(String url) {
        String base = getRealNameUrl();
        return base.isEmpty() ? url : base.replaceAll("/+$", "") + url.replaceFirst("^[^:/]+://[^/]*", "");
    }
}
