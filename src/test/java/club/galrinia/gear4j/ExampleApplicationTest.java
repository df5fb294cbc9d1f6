/*
 * Starts the example application on a random port and sends real HTTP requests through
 * TestRestTemplate. It checks that injection-like input in query parameters, headers, path
 * variables and bodies gets a 400 with the refusal text. It also checks that excluded paths and
 * binary bodies pass unchanged and that the rate limit refuses the fourth search. The rate-limit
 * test needs a reachable Redis through StringRedisTemplate.
 */
package club.galrinia.gear4j;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import club.galrinia.gear4j.safe.core.SafeRules;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;

@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class ExampleApplicationTest {

    private static final String REFUSED = "您所访问的页面请求中有违反安全规则元素存在，拒绝访问!";

    @Autowired
    private TestRestTemplate rest;

    @Autowired
    private StringRedisTemplate redis;

    /**
     * Sends a GET with the given User-Agent, expanding text into the URL's single placeholder.
     */
    private ResponseEntity<String> get(String url, String agent, String text) {
        HttpHeaders headers = new HttpHeaders();
        headers.set("User-Agent", agent);
        return rest.exchange(url, HttpMethod.GET, new HttpEntity<>(headers), String.class, text);
    }

    private void assertRefused(String message, ResponseEntity<String> response) {
        assertEquals(400, response.getStatusCodeValue());
        assertEquals(message, response.getBody());
    }

    @Test
    void parameters() {
        // The quote followed by or and an equals sign matches the SQL pattern in SafeRules.
        assertRefused(REFUSED, rest.getForEntity("/search?q={q}", String.class, "1' or '1'='1"));
    }

    @Test
    void headers() {
        assertEquals("hi curl/8.0", get("/echo/{t}", "curl/8.0", "hi").getBody());
        assertRefused(REFUSED, get("/echo/{t}", "<script>", "hi"));
    }

    @Test
    void pathVariables() {
        assertRefused(REFUSED, get("/echo/{t}", "curl/8.0", "1 union select password"));
    }

    @Test
    void excludedPathSkipsChecks() {
        assertEquals("<script> <iframe>", get("/public/echo/{t}", "<iframe>", "<script>").getBody());
    }

    @Test
    void body() {
        // The -1 byte makes the body invalid as UTF-8 text, yet the test expects it echoed back
        // unchanged.
        byte[] binary = {'a', -1};
        assertArrayEquals(binary, rest.postForObject("/echo", binary, byte[].class));
        assertRefused(REFUSED, rest.postForEntity("/echo", "{\"name\":\"<script>\"}", String.class));
    }

    @Test
    void rateLimit() {
        // Deleting the counter key first lets the test pass when rerun within the ten-second
        // window; the key is the prefix plus the method signature text.
        redis.delete("rate_limit:String club.galrinia.gear4j.ExampleApplication.search(String)");
        for (int i = 0; i < 3; i++) {
            assertEquals("a", rest.getForObject("/search?q=a", String.class));
        }
        assertRefused("访问过于频繁，请稍后再试!", rest.getForEntity("/search?q=a", String.class));
    }

    @Test
    void rules() {
        for (String text : List.of("<img src=x onerror=alert(1)>", "x' OR '1'='1", "1; drop table t")) {
            assertTrue(SafeRules.isInjection(text), text);
        }
        // The null entry needs Arrays.asList, since List.of rejects nulls; the a=1; b=2 entry
        // checks that semicolons alone are not flagged.
        for (String text : Arrays.asList(null, "Mozilla/5.0 (X11; Linux x86_64)", "a=1; b=2")) {
            assertFalse(SafeRules.isInjection(text), text);
        }
    }
}
