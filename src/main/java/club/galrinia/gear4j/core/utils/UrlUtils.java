package club.galrinia.gear4j.core.utils;

import java.util.List;

import org.springframework.util.AntPathMatcher;

public class UrlUtils {

    private static final AntPathMatcher MATCHER = new AntPathMatcher();

    public static boolean isIgnore(List<String> patterns, String url) {
        // An empty pattern list matches nothing.
        return patterns.stream().anyMatch(pattern -> MATCHER.match(pattern, url));
    }
}
