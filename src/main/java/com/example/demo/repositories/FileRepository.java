/*
 * Spring Data repository with only the inherited CRUD operations for File rows.
 */
package com.example.demo.repositories;

import com.example.demo.models.File;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface FileRepository extends JpaRepository<File,Long> {
}
