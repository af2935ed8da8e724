/*
 * Creates storages for accounts, each starting with a free-space budget in MB and a single root
 * directory made by the directory service. The default budget comes from the
 * storage.default.freeSpace property, and createDefault passes it to create.
 */
package com.example.demo.services.impl;

import com.example.demo.models.Directory;
import com.example.demo.models.Storage;
import com.example.demo.repositories.StorageRepository;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional(readOnly = true)
public class StorageServiceImpl {

    private final StorageRepository storageRepository;
    private final DirectoryServiceImpl directoryService;
    //размер хранилища по умолчанию
    @Value("${storage.default.freeSpace}")
    private Long defaultFreeSpace;

    //создать хранилище с размером по умолчанию
    @Transactional
    public Storage createDefault() {
        // This is a direct call within the same instance, so it runs inside createDefault's own
        // transaction.
        return create(defaultFreeSpace);
    }

    //создать хранилище указанного размера
    @Transactional
    public Storage create(Long diskSize) {
        Storage storage = new Storage();
        storage.setFreeSpaceInMB(diskSize);
        Directory root = directoryService.createRoot();
        // The link is set on both sides, root to storage and storage to its directory list, before
        // the save.
        root.setStorage(storage);
        List<Directory> directories = new ArrayList<>();
        directories.add(root);
        storage.setDirectories(directories);
        // Callers get the instance that the repository save returns.
        return storageRepository.save(storage);
    }

    public StorageServiceImpl(final StorageRepository storageRepository, final DirectoryServiceImpl directoryService) {
        this.storageRepository = storageRepository;
        this.directoryService = directoryService;
    }
}
