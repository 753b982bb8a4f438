package velvabex.v51.common;

/**
 * Base of the server modules; holds the version string that the module reports at start.
 */
public class FCBaseModule {

    private String version = "";

    public void setVersion(String version) {
        this.version = version;
    }

    public String getVersion() {
        return this.version;
    }
}
