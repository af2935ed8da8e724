/*
 * Gives administrators create, update, delete and load access to file records and their stored
 * content. Each call runs in a read-only transaction unless the method opts into a writable one.
 * Records come from the file repository, parent directories from the admin directory service, and
 * physical bytes go through the file storage service, which also converts byte sizes to megabytes.
 * Content replacement keeps the owning storage's free-space counter in step by crediting the old
 * size, checking the new size, writing, then debiting. Passwords are stored only in encoded form.
 */
package com.example.demo.services.impl;

import com.example.demo.exception.ApiException;
import com.example.demo.models.Directory;
import com.example.demo.models.File;
import com.example.demo.repositories.FileRepository;

import java.util.List;

import lombok.RequiredArgsConstructor;

import org.springframework.core.io.Resource;
import org.springframework.security.crypto.password.PasswordEncoder;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.multipart.MultipartFile;

@Service
@Transactional(readOnly = true)
@RequiredArgsConstructor
public class AdminFileServiceImpl {
    private final FileRepository fileRepository;

    private final FileStorageServiceImpl fileStorageService;

    private final PasswordEncoder passwordEncoder;

    private final AdminDirectoryServiceImpl adminDirectoryService;

    public File getById(Long id) {
        // A missing id throws ApiException with a not-found message instead of returning null, and
        // the methods below repeat the same lookup.
        return fileRepository.findById(id).orElseThrow(() -> new ApiException("Файл не найден"));
    }

    public List<File> getChildren(Long dirId) {
        // Returns the file collection of the directory entity that the admin directory service
        // resolves for dirId.
        return adminDirectoryService.findDirectoryById(dirId).getFiles();
    }

    @Transactional
    public void createFile(String name, Long directoryId, String password, Boolean shared) {
        File file = new File();
        // The shared flag is inverted into isPrivate, and a null shared throws
        // NullPointerException on unboxing.
        file.setIsPrivate(!shared);
        file.setFileName(name);

        Directory parent = adminDirectoryService.findDirectoryById(directoryId);
        file.setDirectory(parent);

        // A null or empty password leaves the field unset; any other value is stored only as the
        // encoder's hash.
        if (password != null && !password.isEmpty()) {
            file.setPassword(passwordEncoder.encode(password));
        }

        fileRepository.save(file);
    }

    @Transactional
    public void updateFileInfo(Long id, String name, Long directoryId, String password, Boolean shared) {
        File file = fileRepository.findById(id).orElseThrow(() -> new ApiException("Файл не найден"));
        // Name, directory and privacy are always overwritten, but a null or empty password keeps
        // the existing hash rather than clearing it.
        file.setIsPrivate(!shared);
        file.setFileName(name);

        Directory parent = adminDirectoryService.findDirectoryById(directoryId);
        file.setDirectory(parent);

        if (password != null && !password.isEmpty()) {
            file.setPassword(passwordEncoder.encode(password));
        }

        fileRepository.save(file);
    }

    @Transactional
    public void delete(Long id) {
        File file = fileRepository.findById(id).orElseThrow(() -> new ApiException("Файл не найден"));
        // The record is handed to the storage service for release before its row is deleted, while
        // the entity still carries its path and size.
        fileStorageService.release(file);
        fileRepository.delete(file);
    }

    public Resource loadById(Long id) {
        File file = fileRepository.findById(id).orElseThrow(() -> new ApiException("Файл не найден"));
        // Content is resolved by the stored actual path, not by the fileName shown to users.
        return fileStorageService.loadFileAsResource(file.getActualFilePath());
    }

    @Transactional
    public void saveFile(Long id, MultipartFile multipartFile) {
        File file = fileRepository.findById(id).orElseThrow(() -> new ApiException("Файл не найден"));

        // The space of earlier content is credited back, then space is checked before anything is
        // written, so a rejected upload leaves no stored bytes and no changed record.
        file.getDirectory().getStorage().setFreeSpaceInMB(file.getDirectory().getStorage().getFreeSpaceInMB() + fileStorageService.sizeInMB(file.getSize()));
        if (file.getDirectory().getStorage().getFreeSpaceInMB() < fileStorageService.sizeInMB(multipartFile.getSize())) {
            throw new ApiException("Недостаточно места на диске");
        }

        // New bytes are written before the old path is deleted, so if the write throws, the record
        // still points at its previous file.
        String path = fileStorageService.save(multipartFile);
        fileStorageService.deleteFile(file.getActualFilePath());
        file.setActualFilePath(path);
        file.setSize(multipartFile.getSize());
        // The upload size in MB, rounded up, is subtracted from the same storage the check read,
        // e.g. 1000 free and a 300 KB upload leave 999.
        file.getDirectory().getStorage().setFreeSpaceInMB(file.getDirectory().getStorage().getFreeSpaceInMB() - fileStorageService.sizeInMB(file.getSize()));

        // Persists the record's new path and size.
        fileRepository.save(file);
    }
}
