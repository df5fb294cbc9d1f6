/*
 * Flags text matching any of several script or SQL injection patterns, found anywhere in the text
 * and ignoring case; null or empty text is never flagged.
 */
package club.galrinia.gear4j.safe.core;

import cn.hutool.core.util.StrUtil;

import java.util.List;
import java.util.regex.Pattern;

/**
 * 脚本注入与 SQL 注入规则
 */
public class SafeRules {

    private static final Pattern INJECTION = Pattern.compile(
            "<\\s*(script|iframe)|javascript:|\\bon\\w+\\s*=|eval\\s*\\("
                    + "|'\\s*or\\s+\\S+\\s*=|union\\s+(all\\s+)?select|;\\s*drop\\s+table|sleep\\s*\\(",
            Pattern.CASE_INSENSITIVE);

    public static boolean isInjection(String text) {
        return StrUtil.isNotEmpty(text) && INJECTION.matcher(text).find();
    }

    /**
     * True if any element is flagged; an empty list yields false.
     */
    public static boolean isInjection(List<String> texts) {
        return texts.stream().anyMatch(SafeRules::isInjection);
    }
}
