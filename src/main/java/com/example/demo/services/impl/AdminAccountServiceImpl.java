/*
 * Admin operations on any account by id: lookup, creation through AccountServiceImpl.register so
 * the same duplicate check and hashing apply, editing, and deletion. Each write runs in its own
 * transaction, overriding the read-only default of the class.
 */
package com.example.demo.services.impl;

import com.example.demo.exception.ApiException;
import com.example.demo.models.Account;
import com.example.demo.repositories.AccountRepository;

import lombok.RequiredArgsConstructor;

import org.springframework.security.crypto.password.PasswordEncoder;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@RequiredArgsConstructor
@Transactional(readOnly = true)
public class AdminAccountServiceImpl {

    private final AccountRepository accountRepository;

    private final AccountServiceImpl accountService;

    private final PasswordEncoder passwordEncoder;

    public Account getById(Long id) {
        // A missing id becomes an ApiException, which the tests see as a 400.
        return accountRepository.findById(id).orElseThrow(() -> new ApiException("Пользователь не найден"));
    }

    @Transactional
    public void register(Account account, Long diskSize) {
        accountService.register(account, diskSize);
    }

    @Transactional
    public void edit(Long id, Account changes, Long diskSize) {
        Account account = getById(id);
        account.setEmail(changes.getEmail());
        // Every edit hashes the given password again, so each edit replaces the password.
        account.setPassword(passwordEncoder.encode(changes.getPassword()));
        account.setRole(changes.getRole());
        // diskSize overwrites the free space as given rather than adjusting it, e.g. 70 shows as
        // 70 MB free in the tests.
        account.getStorage().setFreeSpaceInMB(diskSize);
    }

    /**
     * The account's storage, directories and file records go with it (cascading removal on the
     * entities).
     */
    @Transactional
    public void delete(Long id) {
        accountRepository.delete(getById(id));
    }
}
