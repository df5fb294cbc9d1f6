/*
 * Runs a small web application that exercises the library. It registers SafeFilter with an
 * excludes pattern and exposes echo endpoints for path variables, headers and bodies. It also
 * offers a rate-limited search endpoint and maps Gear4jSafeException to a 400 response whose body
 * is the exception message. The test class drives these endpoints over HTTP.
 */
package club.galrinia.gear4j;

import club.galrinia.gear4j.redis.limit.RateLimit;
import club.galrinia.gear4j.safe.Gear4jSafeException;
import club.galrinia.gear4j.safe.core.SafeFilter;

import javax.servlet.http.HttpServletRequest;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.web.servlet.FilterRegistrationBean;
import org.springframework.context.annotation.Bean;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RestController;

/**
 * 示例应用
 */
@SpringBootApplication
@RestController
public class ExampleApplication {

    public static void main(String[] args) {
        SpringApplication.run(ExampleApplication.class, args);
    }

    @Bean
    public FilterRegistrationBean<SafeFilter> safeFilter() {
        FilterRegistrationBean<SafeFilter> registration = new FilterRegistrationBean<>(new SafeFilter());
        registration.addInitParameter("gear4jSafeProperties", "{\"excludes\":[\"/public/**\"]}");
        return registration;
    }

    @GetMapping({"/echo/{text}", "/public/echo/{text}"})
    public String echo(@PathVariable String text, HttpServletRequest request) {
        return text + " " + request.getHeader("User-Agent");
    }

    @PostMapping("/echo")
    public byte[] echo(@RequestBody byte[] body) {
        return body;
    }

    /**
     * Allows at most three calls per ten-second window; the rateLimit test sends three and expects
     * the fourth to be refused.
     */
    @RateLimit(size = 3, time = 10)
    @GetMapping("/search")
    public String search(String q) {
        return q;
    }

    @ExceptionHandler(Gear4jSafeException.class)
    public ResponseEntity<String> refuse(Gear4jSafeException e) {
        return ResponseEntity.badRequest().body(e.getMessage());
    }
}
