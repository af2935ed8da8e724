/*
 * Gives administrators directory operations that find folders by id across all storages, not only
 * the caller's own. A move checks the new parent's ancestor chain for cycles. A delete makes two
 * recursive passes: first every file is released from storage and removed, then the folders are
 * removed bottom-up.
 */
package com.example.demo.services.impl;

import com.example.demo.exception.ApiException;
import com.example.demo.models.Directory;
import com.example.demo.repositories.DirectoryRepository;
import com.example.demo.repositories.FileRepository;

import java.util.List;
import java.util.Objects;

import lombok.RequiredArgsConstructor;

import org.hibernate.Hibernate;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@RequiredArgsConstructor
@Transactional(readOnly = true)
public class AdminDirectoryServiceImpl {

    private final AdminAccountServiceImpl accountService;

    private final DirectoryRepository directoryRepository;

    private final FileRepository fileRepository;

    private final FileStorageServiceImpl fileStorageService;

    /**
     * The root is the directory in the user's storage that has no parent; if several match,
     * findAny returns any one of them.
     */
    public Directory findRoot(Long userId) {
        return accountService.getById(userId).getStorage().getDirectories().stream()
                .filter(d -> d.getParent() == null)
                .findAny()
                .orElseThrow(() -> new ApiException("Корневая папка не найдена"));
    }

    public Directory findDirectoryById(Long id) {
        Directory directory = directoryRepository.findById(id).orElseThrow(() -> new ApiException("Папка не найдена"));
        // Forces the files collection to load while the transaction is still open, so callers can
        // read it after this method returns.
        Hibernate.initialize(directory.getFiles());
        return directory;
    }

    public List<Directory> findChildren(Long dirId) {
        return findDirectoryById(dirId).getChildren();
    }

    @Transactional
    public void createDirectory(String name, Long parentId) {
        Directory parent = findDirectoryById(parentId);
        Directory directory = new Directory();
        directory.setStorage(parent.getStorage());
        directory.setName(name);
        directory.setParent(parent);
        directoryRepository.save(directory);
    }

    @Transactional
    public void updateDirectory(Long id, String name, Long parentId) {
        Directory directory = findDirectoryById(id);
        Directory parent = findDirectoryById(parentId);
        // Walks from the new parent up to the root. Example: moving A into its grandchild C visits
        // C, then B, then A, matches A's id and throws. Moving a folder into itself fails on the
        // first step.
        for (Directory d = parent; d != null; d = d.getParent()) {
            if (Objects.equals(d.getId(), directory.getId())) {
                throw new ApiException("Папку нельзя перенести в саму себя или во вложенную папку");
            }
        }
        directory.setName(name);
        directory.setParent(parent);
        directoryRepository.save(directory);
    }


    @Transactional
    public void deleteDirectory(Long id) {
        Directory directory = findDirectoryById(id);
        // Files go first, so every file in the whole subtree is released before any directory row
        // is deleted.
        deleteAllFilesRecursive(directory);
        deleteAllDirectoriesRecursive(directory);
    }

    @Transactional
    public void deleteAllFilesRecursive(Directory directory) {
        directory.getFiles().forEach(file -> {
            fileStorageService.release(file);
            fileRepository.delete(file);
        });
        if(!directory.getChildren().isEmpty()) {
            // The recursive calls go through this, not the Spring proxy, so they join
            // deleteDirectory's transaction instead of starting their own.
            directory.getChildren().forEach(this::deleteAllFilesRecursive);
        }
    }

    @Transactional
    public void deleteAllDirectoriesRecursive(Directory directory) {
        if(!directory.getChildren().isEmpty()) {
            // Post-order: children are deleted before their parent.
            directory.getChildren().forEach(this::deleteAllDirectoriesRecursive);
        }
        directoryRepository.delete(directory);
    }

}
