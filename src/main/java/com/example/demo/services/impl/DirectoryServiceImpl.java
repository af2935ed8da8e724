/*
 * Offers directory operations limited to the signed-in account. Every lookup gets the account from
 * the security context via getAuthenticated and searches only that account's storage, so an id
 * outside it is reported as not found. Creating and moving require the parent to be in the same
 * storage, and a move rejects cycles by walking the parent chain. A delete removes all files in
 * the subtree, releasing their stored content, before deleting the folders bottom-up.
 */
package com.example.demo.services.impl;

import com.example.demo.exception.ApiException;
import com.example.demo.models.Account;
import com.example.demo.models.Directory;
import com.example.demo.repositories.DirectoryRepository;
import com.example.demo.repositories.FileRepository;
import com.example.demo.security.userdetails.UserDetailsImpl;

import java.util.List;
import java.util.Objects;

import lombok.RequiredArgsConstructor;

import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@RequiredArgsConstructor
@Transactional(readOnly = true)
public class DirectoryServiceImpl {

    private final DirectoryRepository repository;

    private final FileRepository fileRepository;

    private final FileStorageServiceImpl fileStorageService;

    @Transactional
    public Directory createRoot() {
        // No parent is set, which is how findRoot recognises a root; no storage is set here
        // either.
        Directory root = new Directory();
        root.setName("root");
        return repository.save(root);
    }

    public Directory findRoot() {
        Account account = getAuthenticated();
        return account.getStorage().getDirectories().stream()
                .filter(directory -> directory.getParent() == null)
                .findAny()
                .orElseThrow(() -> new ApiException("Корневая папка не найдена"));
    }

    public Directory findById(Long id) {
        Account account = getAuthenticated();
        return account.getStorage().getDirectories().stream()
                .filter(d -> Objects.equals(d.getId(), id))
                .findAny()
                .orElseThrow(() -> new ApiException("Такой папки нет или вы ей не владеете"));
    }

    public List<Directory> findChildren(Long dirId) {
        Account account = getAuthenticated();
        // Unlike the admin version, children are found by scanning the account's directories for a
        // matching parent id. An unknown or foreign dirId gives an empty list rather than an
        // exception.
        return account.getStorage().getDirectories().stream()
                .filter(d -> d.getParent() != null && Objects.equals(d.getParent().getId(), dirId))
                .toList();
    }

    @Transactional
    public void createDirectory(String name, Long parentId) {
        Account account = getAuthenticated();
        // The parent must be in the caller's own storage; otherwise an ApiException is thrown
        // before anything is saved.
        Directory parent = account.getStorage().getDirectories().stream()
                .filter(d -> Objects.equals(d.getId(), parentId))
                .findAny()
                .orElseThrow(() -> new ApiException("Неправильный путь"));
        Directory directory = new Directory();
        directory.setStorage(account.getStorage());
        directory.setName(name);
        directory.setParent(parent);
        repository.save(directory);
    }

    @Transactional
    public void updateDirectory(Long id, String name, Long parentId) {
        Account account = getAuthenticated();
        Directory directory = account.getStorage().getDirectories().stream()
                .filter(d -> Objects.equals(d.getId(), id))
                .findAny()
                .orElseThrow(() -> new ApiException("Нечего обновлять, такой папки нет"));
        Directory parent = account.getStorage().getDirectories().stream()
                .filter(d -> Objects.equals(d.getId(), parentId))
                .findAny()
                .orElseThrow(() -> new ApiException("Родитель не найден"));
        // Example: with root → A → B, moving A under B visits B, then A, matches and throws.
        // Moving B under root visits only root and passes.
        for (Directory d = parent; d != null; d = d.getParent()) {
            if (Objects.equals(d.getId(), directory.getId())) {
                throw new ApiException("Папку нельзя перенести в саму себя или во вложенную папку");
            }
        }
        directory.setName(name);
        directory.setParent(parent);
        repository.save(directory);
    }


    @Transactional
    public void deleteDirectory(Long id) {
        Account account = getAuthenticated();
        Directory directory = account.getStorage().getDirectories().stream()
                .filter(d -> Objects.equals(d.getId(), id))
                .findAny()
                .orElseThrow(() -> new ApiException("Нечего обновлять, такой папки нет"));
        // Order matters: files are released and deleted across the whole subtree first, then the
        // directory rows, children before parents.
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
            // These recursive calls go through this, so the @Transactional on the recursive
            // methods is bypassed and they run inside deleteDirectory's transaction.
            directory.getChildren().forEach(this::deleteAllFilesRecursive);
        }
    }

    @Transactional
    public void deleteAllDirectoriesRecursive(Directory directory) {
        if(!directory.getChildren().isEmpty()) {
            directory.getChildren().forEach(this::deleteAllDirectoriesRecursive);
        }
        repository.delete(directory);
    }

    public Account getAuthenticated() {
        Authentication authentication = SecurityContextHolder.getContext().getAuthentication();
        // Precondition: the context must hold an Authentication whose principal is a
        // UserDetailsImpl, because the cast on the return line requires it. A null authentication
        // fails already at isAuthenticated().
        if(!authentication.isAuthenticated()) {
            throw new ApiException("Пользователь не аутентифицирован");
        }
        return ((UserDetailsImpl) authentication.getPrincipal()).getAccount();
    }

}
