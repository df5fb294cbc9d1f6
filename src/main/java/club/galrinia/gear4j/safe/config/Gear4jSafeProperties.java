/*
 * Holds the path patterns whose requests skip the safety checks; null until set.
 */
package club.galrinia.gear4j.safe.config;

import java.util.List;

/**
 * 安全过滤配置
 */
public class Gear4jSafeProperties {

    private List<String> excludes;

    public List<String> getExcludes() {
        return excludes;
    }

    public void setExcludes(List<String> excludes) {
        this.excludes = excludes;
    }
}
