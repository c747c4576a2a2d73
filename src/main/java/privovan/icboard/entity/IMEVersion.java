package privovan.icboard.entity;

/**
 * The server's newest version of the input method and the path of its APK (read by Gson).
 */
public class IMEVersion {
    private String version;
    private String path;

    public String getVersion() {
        return version;
    }

    public String getPath() {
        return path;
    }
}
