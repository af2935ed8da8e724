/*
 * Spring Data repository for Storage; findByOwner matches on the one-to-one owner column and
 * returns an empty Optional for an account without storage.
 */
package com.example.demo.repositories;

import com.example.demo.models.Account;
import com.example.demo.models.Storage;

import java.util.Optional;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface StorageRepository extends JpaRepository<Storage, Long> {
    Optional<Storage> findByOwner(Account account);
}
