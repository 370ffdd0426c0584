// Stand-in for the Fetch2 download library: what to download (url) to where (file), and how.
package com.tonyodev.fetch2;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class Request implements Serializable {
    private String url;
    private String file;
    private int id;
    private Priority priority = Priority.NORMAL;
    private NetworkType networkType = NetworkType.ALL;
    private Map<String, String> headers = new HashMap<>();

    /** The id follows from url and file, so the same pair always names the same download. */
    public Request(String url, String file) {
        this.url = url;
        this.file = file;
        this.id = url.hashCode() * 31 + file.hashCode();
    }

    public int getId() { return id; }

    public String getUrl() { return url; }

    public String getFile() { return file; }

    public Priority getPriority() { return priority; }

    public void setPriority(Priority priority) { this.priority = priority; }

    public NetworkType getNetworkType() { return networkType; }

    public void setNetworkType(NetworkType networkType) { this.networkType = networkType; }

    /** Kept with the download and sent with its HTTP request. */
    public Map<String, String> getHeaders() { return headers; }

    public void addHeader(String key, String value) { headers.put(key, value); }
}
