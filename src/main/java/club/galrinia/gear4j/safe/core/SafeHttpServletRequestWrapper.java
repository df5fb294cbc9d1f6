/*
 * Request wrapper that runs SafeRules.isInjection on values as downstream code reads them, and
 * throws Gear4jSafeException instead of returning a value that matches. Headers, single
 * parameters, parameter arrays, Spring's path-variable attribute and the body are checked. Each
 * check runs on every read, so only values that are actually requested are inspected. The body is
 * read fully into memory and replayed from a copy.
 */
package club.galrinia.gear4j.safe.core;

import club.galrinia.gear4j.core.utils.ArrayUtils;
import club.galrinia.gear4j.safe.Gear4jSafeException;

import cn.hutool.core.util.CharsetUtil;

import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.List;
import java.util.Objects;

import javax.servlet.ReadListener;
import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

import org.springframework.web.servlet.HandlerMapping;

public class SafeHttpServletRequestWrapper extends HttpServletRequestWrapper {

    public SafeHttpServletRequestWrapper(HttpServletRequest request) {
        super(request);
    }

    @Override
    public String getHeader(String name) {
        String value = super.getHeader(name);
        // The header value is checked on every call and returned unchanged when it passes.
        return validaHandler(value);
    }

    @Override
    public String getParameter(String name) {
        String value = super.getParameter(name);
        return validaHandler(value);
    }

    @Override
    public String[] getParameterValues(String name) {
        String[] parameters = super.getParameterValues(name);
        // Null or empty arrays skip the check and are returned as they came.
        if (ArrayUtils.isNotEmpty(parameters)) {
            if (SafeRules.isInjection(List.of(parameters))) {
                throw new Gear4jSafeException("您所访问的页面请求中有违反安全规则元素存在，拒绝访问!");
            }
        }
        return super.getParameterValues(name);
    }

    @Override
    public Object getAttribute(String name) {
        // Only Spring's path-variable map is checked, and other attributes pass through. The map
        // is serialized to JSON, so keys and values are matched as one string, for example
        // {"id":"1"}.
        if (HandlerMapping.URI_TEMPLATE_VARIABLES_ATTRIBUTE.equals(name)) {
            Object attribute = super.getAttribute(HandlerMapping.URI_TEMPLATE_VARIABLES_ATTRIBUTE);
            if (Objects.isNull(attribute)) {
                return attribute;
            }

            if (SafeRules.isInjection(JSONObject.toJSONString(attribute))) {
                throw new Gear4jSafeException("您所访问的页面请求中有违反安全规则元素存在，拒绝访问!");
            }
        }
        return super.getAttribute(name);
    }

    @Override
    public ServletInputStream getInputStream() throws IOException {
        // Reading consumes the wrapped stream, so the checked bytes are decoded as UTF-8 whatever
        // the request's charset is.
        byte[] bytes = super.getInputStream().readAllBytes();
        String result = new String(bytes, CharsetUtil.CHARSET_UTF_8);
        if (SafeRules.isInjection(result)) {
            throw new Gear4jSafeException("您所访问的页面请求中有违反安全规则元素存在，拒绝访问!");
        }
        ByteArrayInputStream body = new ByteArrayInputStream(bytes);
        // Downstream readers get this stream over the in-memory copy of the body.
        return new ServletInputStream() {
            @Override
            public boolean isFinished() {
                // The stream is finished once the in-memory copy is drained.
                return body.available() == 0;
            }

            @Override
            public boolean isReady() {
                // The data is already in memory, so reads never block.
                return true;
            }

            @Override
            public void setReadListener(ReadListener listener) {
            }

            @Override
            public int read() {
                // Returns -1 once the copy is exhausted, following ByteArrayInputStream.
                return body.read();
            }
        };
    }


    private String validaHandler(String text) {
        if (SafeRules.isInjection(text)) {
            throw new Gear4jSafeException("您所访问的页面请求中有违反安全规则元素存在，拒绝访问!");
        }
        return text;
    }
}
