/*
 * Looks accounts up by email for Spring Security, the email being the username throughout this
 * program.
 */
package com.example.demo.security.userdetails;

import com.example.demo.repositories.AccountRepository;

import lombok.RequiredArgsConstructor;

import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.security.core.userdetails.UserDetailsService;
import org.springframework.security.core.userdetails.UsernameNotFoundException;
import org.springframework.stereotype.Service;

@Service
@RequiredArgsConstructor
public class UserDetailsServiceImpl implements UserDetailsService {

    private final AccountRepository accountRepository;

    @Override
    public UserDetails loadUserByUsername(String email) throws UsernameNotFoundException {
        // JwtFilter calls this on each request with a token; a missing email throws
        // UsernameNotFoundException, which JwtFilter catches and treats as no sign-in, and a found
        // account is wrapped by reference.
        return accountRepository.findByEmail(email)
                .map(UserDetailsImpl::new)
                .orElseThrow(() -> new UsernameNotFoundException("Пользователь не найден"));
    }
}
