/*
 * Maps each deployment environment to a fixed EnvBean, pairing the rock2 API base URL with the
 * matching WedefendEnvEnum entry's settings.
 */
package co.alrorex.comm.reconstruction.config;

import co.alrorex.x.sdk.WedefendEnvEnum;

public enum EnvEnum {
    Integration(new EnvBean("http://int1.lending.example/jrocket2", WedefendEnvEnum.Integration.getWedefendEnvBean())),
    Integration3(new EnvBean("http://int3.lending.example/jrocket2", WedefendEnvEnum.Integration3.getWedefendEnvBean())),
    Staging(new EnvBean("https://staging.lending.example:9080/jrocket2", WedefendEnvEnum.Staging.getWedefendEnvBean())),
    Production(new EnvBean("https://api.lending.example/jrocket2", WedefendEnvEnum.Production.getWedefendEnvBean()));

    EnvEnum(EnvBean env) {
        this.env = env;
    }

    private EnvBean env;

    /**
     * Matches envKey against constant names ignoring case, so "staging" selects Staging. A null or
     * unrecognised key falls back to Production.
     */
    public static EnvEnum getEnv(String envKey) {
        EnvEnum env = EnvEnum.Production;
        for (EnvEnum envEnum : EnvEnum.values()) {
            if (envEnum.name().equalsIgnoreCase(envKey)) {
                env = envEnum;
                break;
            }
        }
        return env;
    }

    public EnvBean getEnv() {
        return env;
    }
}
