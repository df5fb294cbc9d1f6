package club.galrinia.gear4j.redis.limit;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 限流注解
 */
@Target({ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
public @interface RateLimit {

    /**
     * 限流总数量，默认只允许10条请求通过
     */
    int size() default 10;

    /**
     * 限流总时长，默认为5
     */
    long time() default 5;

}
