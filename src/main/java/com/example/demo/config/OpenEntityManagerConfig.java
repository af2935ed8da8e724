/*
 * Registers a single servlet filter that keeps a JPA EntityManager open for the whole request, and
 * orders it so it starts before any security filter runs.
 */
package com.example.demo.config;

import org.springframework.boot.autoconfigure.security.SecurityProperties;
import org.springframework.boot.web.servlet.FilterRegistrationBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.orm.jpa.support.OpenEntityManagerInViewFilter;

/**
 * Opens the request's persistence context ahead of the security filters, so the account that
 * JwtFilter loads stays attached for the whole request: services walk its lazy collections and
 * change its storage's free space.
 */
@Configuration
public class OpenEntityManagerConfig {

    @Bean
    FilterRegistrationBean<OpenEntityManagerInViewFilter> openEntityManagerInViewFilter() {
        FilterRegistrationBean<OpenEntityManagerInViewFilter> registration =
                new FilterRegistrationBean<>(new OpenEntityManagerInViewFilter());
        // SecurityProperties.DEFAULT_FILTER_ORDER is the order of Spring Security's filter chain,
        // so one less makes this filter run first and the EntityManager is already open when
        // JwtFilter loads the account.
        registration.setOrder(SecurityProperties.DEFAULT_FILTER_ORDER - 1);
        return registration;
    }

}
