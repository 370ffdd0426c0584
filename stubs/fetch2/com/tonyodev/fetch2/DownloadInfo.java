// Stand-in for the Fetch2 download library: one download's state, saved in its namespace's JSON file.
package com.tonyodev.fetch2;

import android.os.Parcel;
import com.google.gson.Gson;
import com.tonyodev.fetch2core.FileType;
import java.util.Map;

public final class DownloadInfo implements Download {
    Request request;
    String namespace;
    long created = System.currentTimeMillis();
    volatile Status status;
    volatile Error error = Error.NONE;
    volatile long downloaded, total = -1;
    /** The running HTTP call; null while not downloading. */
    transient volatile okhttp3.Call call;
    transient volatile boolean waiting;

    DownloadInfo(Request request, String namespace, Status status) {
        this.request = request;
        this.namespace = namespace;
        this.status = status;
    }

    @Override public int getId() { return request.getId(); }
    @Override public Status getStatus() { return status; }
    @Override public Priority getPriority() { return request.getPriority(); }
    @Override public NetworkType getNetworkType() { return request.getNetworkType(); }
    @Override public Error getError() { return error; }
    @Override public long getTotal() { return total; }
    @Override public long getDownloadedBytes() { return downloaded; }

    /** 0-100, or -1 while the size is unknown. */
    @Override public int getProgress() {
        if (status == Status.COMPLETED) return 100;
        long t = total;
        return t > 0 ? (int) (downloaded * 100 / t) : -1;
    }

    @Override public int getGroupId() { return 0; }
    @Override public String getUrl() { return request.getUrl(); }
    @Override public String getNamespace() { return namespace; }
    @Override public String getFile() { return request.getFile(); }
    @Override public Map<String, String> getHeaders() { return request.getHeaders(); }
    @Override public String getTag() { return ""; }
    @Override public boolean isResumable() { return true; }
    @Override public int getOrder() { return 0; }
    @Override public FileType getFileType() { return FileType.FILE; }
    @Override public int getBlockCount() { return 1; }
    @Override public Request getRequest() { return request; }
    @Override public EnqueueAction getEnqueueAction() { return EnqueueAction.REPLACE_EXISTING; }
    @Override public long getIdentifier() { return getId(); }
    @Override public long getCreated() { return created; }

    @Override public int describeContents() { return 0; }

    @Override public void writeToParcel(Parcel dest, int flags) { dest.writeString(new Gson().toJson(this)); }

    public static final Creator<DownloadInfo> CREATOR = new Creator<DownloadInfo>() {
        @Override public DownloadInfo createFromParcel(Parcel in) { return new Gson().fromJson(in.readString(), DownloadInfo.class); }
        @Override public DownloadInfo[] newArray(int size) { return new DownloadInfo[size]; }
    };
}
