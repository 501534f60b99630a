package requests;

import app.news.UserSettings;
import com.TortaRen.ChinaAlbanianNews.util.DeviceUtil;

/**
 * Body of history/updateHistory: the usual envelope of session and device fields around the
 * uploaded history.
 */
public class UploadHistoryRequest {
    private final String session;
    /**
     * os is 0 in every request.
     */
    private final int os = 0;
    private final String date;
    private final String systemVersion;
    private final String version;
    private UploadHistoryList data;

    public UploadHistoryRequest(UserSettings settings) {
        // Values are read once here; later changes in settings don't reach a built request.
        session = settings.getActiveSession();
        date = settings.getDate();
        systemVersion = DeviceUtil.INSTANCE.getOsVersion();
        version = DeviceUtil.INSTANCE.getAppVersionName();
    }

    public UploadHistoryList getData() {
        return data;
    }

    public void setData(UploadHistoryList data) {
        this.data = data;
    }
}
