/*
 * Disk side of file storage. save writes an upload into a fresh folder under the upload directory
 * and returns its absolute path, and loadFileAsResource serves such a path back. sizeInMB gives
 * the rounded size charged against a storage, and release returns that size to the storage before
 * removing the content through deleteFile. The path string from save is what a file record keeps
 * and later hands back to release.
 */
package com.example.demo.services.impl;

import com.example.demo.exception.ApiException;
import com.example.demo.models.File;
import com.example.demo.models.Storage;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.core.io.FileSystemResource;
import org.springframework.core.io.Resource;
import org.springframework.stereotype.Service;
import org.springframework.util.StringUtils;
import org.springframework.web.multipart.MultipartFile;

/**
 * Keeps uploaded content on disk under storage.upload-dir, each upload in a folder of its own so
 * that it keeps its name and two uploads of one name don't overwrite each other.
 */
@Service
public class FileStorageServiceImpl {

    private static final long MB = 1024 * 1024;

    private final Path uploadDir;

    public FileStorageServiceImpl(@Value("${storage.upload-dir}") String uploadDir) {
        // Made absolute and normalized once, so a relative setting such as target/test-uploads
        // resolves against the working directory at startup and every saved path is absolute.
        this.uploadDir = Path.of(uploadDir).toAbsolutePath().normalize();
    }

    //сохранить содержимое и вернуть путь к нему
    public String save(MultipartFile multipartFile) {
        // cleanPath then getFilename keep only the last path segment, so a client name like
        // dir/../a.txt becomes a.txt; a null original name becomes the text null through
        // String.valueOf.
        String fileName = StringUtils.getFilename(StringUtils.cleanPath(String.valueOf(multipartFile.getOriginalFilename())));
        try (InputStream content = multipartFile.getInputStream()) {
            // A new random folder per upload means Files.copy, which refuses to overwrite, never
            // meets an existing target.
            Path target = Files.createDirectories(uploadDir.resolve(UUID.randomUUID().toString())).resolve(fileName);
            Files.copy(content, target);
            return target.toString();
        } catch (IOException e) {
            // Any I/O failure, including a failed folder creation, surfaces as ApiException, with
            // the input stream closed by try-with-resources.
            throw new ApiException("Не удалось сохранить файл");
        }
    }

    public Resource loadFileAsResource(String path) {
        // A null path, which is what a record without content has, or a path that no longer names
        // a regular file is refused before a resource is built.
        if (path == null || !Files.isRegularFile(Path.of(path))) {
            throw new ApiException("Содержимое файла не найдено");
        }
        return new FileSystemResource(path);
    }

    //размер в мегабайтах, округлённый вверх: так он учитывается в свободном месте хранилища
    public long sizeInMB(long bytes) {
        // Example: 5 bytes gives (5 + 1048575) / 1048576 = 1, 0 bytes gives 0, and 1048577 bytes
        // gives 2.
        return (bytes + MB - 1) / MB;
    }

    //вернуть место файла его хранилищу и удалить содержимое
    public void release(File file) {
        Storage storage = file.getDirectory().getStorage();
        // Credits back the same rounded size, e.g. a 3-byte file returns 1 MB, and only then
        // deletes the content.
        storage.setFreeSpaceInMB(storage.getFreeSpaceInMB() + sizeInMB(file.getSize()));
        deleteFile(file.getActualFilePath());
    }

    //запись без содержимого ничего не удаляет
    public void deleteFile(String path) {
        if (path == null) {
            return;
        }
        try {
            Path file = Path.of(path);
            Files.deleteIfExists(file);
            // Removes the per-upload folder that save made; it is empty once its only file is
            // gone, otherwise deleteIfExists throws and the failure becomes ApiException.
            Files.deleteIfExists(file.getParent());
        } catch (IOException e) {
            throw new ApiException("Не удалось удалить файл");
        }
    }
}
