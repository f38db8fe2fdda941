package co.alrorex.x.sdk;

/**
 * WeDefend server addresses for one environment: the applogs server that takes event and
 * phone-book reports, and the tools server whose "tools/..." paths the app calls.
 */
public class WedefendEnvBean {

    private String wedefendApplogsServer;
    private String wedefendToolsServer;

    public WedefendEnvBean(String wedefendApplogsServer, String wedefendToolsServer) {
        this.wedefendApplogsServer = wedefendApplogsServer;
        this.wedefendToolsServer = wedefendToolsServer;
    }

    public String getWedefendApplogsServer() {
        return wedefendApplogsServer;
    }

    public String getWedefendToolsServer() {
        return wedefendToolsServer;
    }
}
