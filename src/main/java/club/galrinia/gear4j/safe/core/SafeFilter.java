/*
 * Servlet filter that screens incoming requests against security rules unless their servlet path
 * matches a configured exclude pattern. Non-excluded requests go down the chain inside a
 * SafeHttpServletRequestWrapper, which checks values as downstream code reads them. Configuration
 * arrives as JSON in an init parameter and is parsed once in init.
 */
package club.galrinia.gear4j.safe.core;

import club.galrinia.gear4j.core.utils.UrlUtils;
import club.galrinia.gear4j.safe.config.Gear4jSafeProperties;

import cn.hutool.core.collection.CollUtil;

import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.util.List;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

public class SafeFilter implements Filter {

    private Gear4jSafeProperties properties;

    public void init(FilterConfig filterConfig) {
        String config = filterConfig.getInitParameter("gear4jSafeProperties");
        // doFilter reads properties through isExcludeUrl, so init must run before any request is
        // filtered.
        properties = JSONObject.parseObject(config, Gear4jSafeProperties.class);
    }

    @Override
    public void doFilter(ServletRequest servletRequest, ServletResponse servletResponse, FilterChain chain) throws IOException, ServletException {
        HttpServletRequest request = (HttpServletRequest) servletRequest;
        // Excluded paths keep the original request, so none of the wrapper's checks apply to them.
        if (isExcludeUrl(request.getServletPath())) {
            chain.doFilter(servletRequest, servletResponse);
        } else {
            chain.doFilter(new SafeHttpServletRequestWrapper(request), servletResponse);
        }
    }


    @Override
    public void destroy() {
        Filter.super.destroy();
    }

    private boolean isExcludeUrl(String url) {
        // 获取排除名单
        List<String> excludePatterns = properties.getExcludes();
        // An empty or null exclude list excludes nothing, so every request gets wrapped.
        return CollUtil.isNotEmpty(excludePatterns) && UrlUtils.isIgnore(excludePatterns, url);
    }
}
