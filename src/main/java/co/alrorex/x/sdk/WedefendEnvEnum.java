package co.alrorex.x.sdk;

/**
 * Built-in WeDefend servers per environment, the same four environments as EnvEnum.
 */
public enum WedefendEnvEnum {
    Integration(new WedefendEnvBean("http://int1.applogs.example", "http://int1.wdtools.example")),
    Integration3(new WedefendEnvBean("http://int3.applogs.example", "http://int3.wdtools.example")),
    Staging(new WedefendEnvBean("https://staging.applogs.example:9080", "https://staging.wdtools.example:9080")),
    Production(new WedefendEnvBean("https://applogs.example", "https://wdtools.example"));

    private WedefendEnvBean wedefendEnvBean;

    WedefendEnvEnum(WedefendEnvBean wedefendEnvBean) {
        this.wedefendEnvBean = wedefendEnvBean;
    }

    public WedefendEnvBean getWedefendEnvBean() {
        return wedefendEnvBean;
    }
}
