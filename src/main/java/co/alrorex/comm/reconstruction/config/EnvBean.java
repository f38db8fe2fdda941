/*
 * Holds the server base URLs for one environment: the rock2 API address plus a WedefendEnvBean
 * carrying the app-logs and tools addresses. The three constants are the SharedPreferences keys
 * EnvManager uses to persist and reload these URLs.
 */
package co.alrorex.comm.reconstruction.config;

import co.alrorex.x.sdk.WedefendEnvBean;

public class EnvBean {
    public final static String Rock2_Server = "rock2Server";
    public final static String Wedefend_Applogs_Server = "wedefendApplogsServer";
    public final static String Wedefend_Tools_Server = "wedefendToolsServer";

    private String rock2Server;
    private WedefendEnvBean wedefendEnvBean;

    /**
     * Builds a new WedefendEnvBean from the two URLs. EnvManager uses this form after merging
     * stored overrides.
     */
    public EnvBean(String rock2Server, String wedefendApplogsServer, String wedefendToolsServer) {
        this.rock2Server = rock2Server;
        wedefendEnvBean = new WedefendEnvBean(wedefendApplogsServer, wedefendToolsServer);
    }

    public EnvBean(String rock2Server, WedefendEnvBean wedefendEnvBean) {
        this.rock2Server = rock2Server;
        this.wedefendEnvBean = wedefendEnvBean;
    }

    public String getRock2Server() {
        return rock2Server;
    }

    public void setRock2Server(String rock2Server) {
        this.rock2Server = rock2Server;
    }

    public String getWedefendApplogsServer() {
        return wedefendEnvBean.getWedefendApplogsServer();
    }

    public String getWedefendToolsServer() {
        return wedefendEnvBean.getWedefendToolsServer();
    }

    public WedefendEnvBean getWedefendEnvBean() {
        return wedefendEnvBean;
    }
}
