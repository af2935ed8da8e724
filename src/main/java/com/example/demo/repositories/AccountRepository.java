/*
 * Spring Data repository for Account; findByEmail is derived from its name and returns an empty
 * Optional when no account matches.
 */
package com.example.demo.repositories;

import com.example.demo.models.Account;

import java.util.Optional;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface AccountRepository extends JpaRepository<Account, Long> {
    Optional<Account> findByEmail(String email);
}
