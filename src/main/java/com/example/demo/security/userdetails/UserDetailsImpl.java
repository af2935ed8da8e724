/*
 * Adapter that wraps one Account for Spring Security; JwtFilter puts it into the security context
 * as the principal, and AccountServiceImpl.getAuthenticated takes the Account back out of it.
 */
package com.example.demo.security.userdetails;

import com.example.demo.models.Account;

import java.util.Collection;
import java.util.List;

import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.authority.SimpleGrantedAuthority;
import org.springframework.security.core.userdetails.UserDetails;

/**
 * The signed-in account as Spring Security sees it: the email is the username and the account's
 * role its only authority.
 */
public class UserDetailsImpl implements UserDetails {
    /**
     * The same Account instance that the repository lookup produced, held by reference, so
     * services that change it change the loaded entity.
     */
    private final Account account;

    public UserDetailsImpl(final Account account) {
        this.account = account;
    }

    public Account getAccount() {
        return account;
    }

    @Override
    public Collection<? extends GrantedAuthority> getAuthorities() {
        // The stored role becomes the authority unchanged, e.g. ROLE_USER or ROLE_ADMIN; the
        // account-status checks fall back to the interface's defaults.
        return List.of(new SimpleGrantedAuthority(account.getRole()));
    }

    @Override
    public String getPassword() {
        return account.getPassword();
    }

    @Override
    public String getUsername() {
        return account.getEmail();
    }
}
