/*
 * Account operations for the signed-in user and for registration: getAuthenticated reads the
 * current account from the security context that JwtFilter filled, register stores a new account
 * and pairs it with a storage from StorageServiceImpl, and updatePassword changes the current
 * account. Reads run in read-only transactions by default, and each writing method overrides that
 * with its own @Transactional.
 */
package com.example.demo.services.impl;

import com.example.demo.exception.ApiException;
import com.example.demo.models.Account;
import com.example.demo.models.Storage;
import com.example.demo.repositories.AccountRepository;
import com.example.demo.security.userdetails.UserDetailsImpl;

import lombok.RequiredArgsConstructor;

import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.security.crypto.password.PasswordEncoder;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@RequiredArgsConstructor
@Transactional(readOnly = true)
public class AccountServiceImpl {

    private final AccountRepository accountRepository;

    private final StorageServiceImpl storageService;

    private final PasswordEncoder passwordEncoder;

    public Account getAuthenticated() {
        Authentication authentication = SecurityContextHolder.getContext().getAuthentication();
        // An anonymous request carries no principal or one that isn't a UserDetailsImpl, and is
        // refused with ApiException instead of yielding null.
        if (authentication == null || !(authentication.getPrincipal() instanceof UserDetailsImpl userDetails)) {
            throw new ApiException("Пользователь не аутентифицирован");
        }
        // This is the instance JwtFilter loaded, kept managed by the open entity manager filter,
        // so changes to it are flushed when a writing transaction commits.
        return userDetails.getAccount();
    }

    //зарегистрировать аккаунт с хранилищем размера по умолчанию
    @Transactional
    public void register(Account account) {
        register(account, null);
    }

    /**
     * Stores the account with its password hashed and gives it a new storage of diskSize, or of the
     * default size when diskSize is null.
     */
    @Transactional
    public void register(Account account, Long diskSize) {
        // Duplicate emails are refused before anything is written, so that failure leaves no
        // account or storage behind.
        if (accountRepository.findByEmail(account.getEmail()).isPresent()) {
            throw new ApiException("Пользователь с такой почтой уже существует");
        }
        // The plain password arrives in the entity and is replaced by its hash before the first
        // save.
        account.setPassword(passwordEncoder.encode(account.getPassword()));
        accountRepository.save(account);
        // A null diskSize takes the default storage, which the tests see as 100 MB free; otherwise
        // the storage gets diskSize, e.g. 300 for the admin-created account in the tests.
        Storage storage = diskSize == null ? storageService.createDefault() : storageService.create(diskSize);
        // The link is set on the storage because Storage.owner owns the relationship;
        // Account.storage only mirrors it.
        storage.setOwner(account);
    }

    @Transactional
    public void updatePassword(String password) {
        Account account = getAuthenticated();
        // No save call: the account is managed, so the new hash is written at commit.
        account.setPassword(passwordEncoder.encode(password));
    }
}
