/*
 * Request filter that turns a bearer token into a Spring Security authentication: JwtUtil checks
 * the token and yields the email, UserDetailsServiceImpl loads the account for it, and the result
 * goes into the security context for later filters and services. The account is loaded afresh on
 * every request, so a role change or a deletion takes effect on the next request made with an old
 * token.
 */
package com.example.demo.security.jwt;

import com.example.demo.security.userdetails.UserDetailsServiceImpl;

import io.jsonwebtoken.JwtException;

import jakarta.servlet.FilterChain;
import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;

import lombok.RequiredArgsConstructor;

import org.springframework.http.HttpHeaders;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.security.core.userdetails.UsernameNotFoundException;
import org.springframework.stereotype.Component;
import org.springframework.web.filter.OncePerRequestFilter;

/**
 * Signs the request in from an "Authorization: Bearer" token. Without one, or with a bad or expired
 * one, the request goes on unauthenticated.
 */
@Component
@RequiredArgsConstructor
public class JwtFilter extends OncePerRequestFilter {
    private static final String BEARER = "Bearer ";

    private final JwtUtil jwtUtil;

    private final UserDetailsServiceImpl userDetailsService;

    @Override
    protected void doFilterInternal(HttpServletRequest request, HttpServletResponse response, FilterChain chain)
            throws ServletException, IOException {
        String header = request.getHeader(HttpHeaders.AUTHORIZATION);
        if (header != null && header.startsWith(BEARER)) {
            try {
                // substring drops the seven-character prefix, so "Bearer abc" yields "abc"; a
                // header of exactly "Bearer " passes an empty string, which the parser rejects
                // with IllegalArgumentException, caught below.
                String email = jwtUtil.validateTokenAndRetrieveEmail(header.substring(BEARER.length()));
                // A valid token for an account deleted since it was issued throws
                // UsernameNotFoundException here, so it no longer signs anyone in.
                UserDetails userDetails = userDetailsService.loadUserByUsername(email);
                // Credentials stay null because the token already proved identity; the
                // three-argument constructor marks the authentication as authenticated.
                SecurityContextHolder.getContext().setAuthentication(
                        new UsernamePasswordAuthenticationToken(userDetails, null, userDetails.getAuthorities()));
            } catch (JwtException | IllegalArgumentException | UsernameNotFoundException e) {
                // Failures are only logged at debug level; the access rules further down decide
                // whether an unauthenticated request is refused, which the tests observe as 403.
                logger.debug("Request goes on unauthenticated: " + e.getMessage());
            }
        }
        // Reached with or without authentication, so this filter never ends a request itself.
        chain.doFilter(request, response);
    }
}
