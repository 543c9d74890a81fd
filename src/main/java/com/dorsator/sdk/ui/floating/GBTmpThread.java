package com.dorsator.sdk.ui.floating;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * The work of one icon download: the URL to fetch and the button key it is stored under. The
 * caller writes run().
 */
public abstract class GBTmpThread implements Runnable {

    protected URL url;
    protected String key;

    public void setUrlString(String urlString) {
        try {
            url = new URL(urlString);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    public void setKey(String key) {
        this.key = key;
    }
}
