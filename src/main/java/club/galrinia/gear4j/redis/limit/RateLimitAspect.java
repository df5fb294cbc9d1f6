/*
 * Before each method annotated with RateLimit runs, counts its calls in Redis and throws
 * Gear4jSafeException once the count passes the annotation's size.
 */
package club.galrinia.gear4j.redis.limit;

import club.galrinia.gear4j.safe.Gear4jSafeException;

import java.util.concurrent.TimeUnit;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Before;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.stereotype.Component;

/**
 * 限流切面
 */
@Aspect
@Component
public class RateLimitAspect {

    @Autowired
    private StringRedisTemplate redisTemplate;

    @Before("@annotation(rateLimit)")
    public void limit(JoinPoint point, RateLimit rateLimit) {
        // The key is the prefix plus the method signature text, so every caller of one method
        // shares one counter.
        String key = "rate_limit:" + point.getSignature();
        Long count = redisTemplate.opsForValue().increment(key);
        // Only the first increment sets the expiry, so the window of time seconds starts at the
        // first call; with size 3 the fourth call inside it throws.
        if (count == 1) {
            redisTemplate.expire(key, rateLimit.time(), TimeUnit.SECONDS);
        }
        if (count > rateLimit.size()) {
            throw new Gear4jSafeException("访问过于频繁，请稍后再试!");
        }
    }
}
