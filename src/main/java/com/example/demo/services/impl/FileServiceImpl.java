/*
 * Manages file records for the authenticated account: it looks them up, creates empty entries,
 * uploads content, edits metadata, deletes records and streams content back. Each change first
 * resolves the current account through the account service and checks that the file's directory
 * belongs to that account's storage. Reads by id also compare an optional password against the
 * stored hash. Content lives in the file storage service, which returns the path recorded on the
 * entity, and free space is tracked in MB on the account's storage. A file is created empty and
 * gets content only through a later saveFile call.
 */
package com.example.demo.services.impl;

import com.example.demo.exception.ApiException;
import com.example.demo.models.Account;
import com.example.demo.models.Directory;
import com.example.demo.models.File;
import com.example.demo.repositories.FileRepository;

import java.util.List;
import java.util.Objects;

import org.springframework.core.io.Resource;
import org.springframework.security.crypto.password.PasswordEncoder;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.multipart.MultipartFile;

@Service
@Transactional(readOnly = true)
public class FileServiceImpl {

    private final FileRepository fileRepository;
    private final PasswordEncoder passwordEncoder;
    private final AccountServiceImpl accountService;
    private final FileStorageServiceImpl fileStorageService;

    //проверить доступ к файлу и вернуть информацию о файле
    public File getById(Long id, String password) {
        //check existing
        File file = fileRepository.findById(id).orElseThrow(() -> new ApiException("Файл не найден"));

        //check password
        if (!isNullOrEmpty(file.getPassword()) && !passwordEncoder.matches(password, file.getPassword())) {
            // Reached only when a hash is stored and the given password does not match it; a file
            // without a hash skips the password check entirely.
            throw new ApiException("Неправильный пароль");
        }

        //check owner
        if (file.getIsPrivate() && !isOwner(accountService.getAuthenticated(), file)) {
            // Shared files skip the owner test, so for them only the password guards access, while
            // private files also require the caller to own the storage.
            throw new ApiException("Файл недоступен");
        }
        return file;
    }

    /**
     * Walks from the file to its directory, storage and owner, and compares ids with equals, so
     * the Long ids are compared by value rather than by reference.
     */
    public boolean isOwner(Account account, File file) {
        return file.getDirectory().getStorage().getOwner().getId()
                .equals(account.getId());
    }

    private boolean isNullOrEmpty(String string) {
        return string == null || string.isEmpty();
    }

    public List<File> getChildren(Long dirId) {
        //find owner account
        Account account = accountService.getAuthenticated();

        //find directory in account directories
        Directory parent = account.getStorage().getDirectories().stream()
                .filter(d -> Objects.equals(d.getId(), dirId))
                .findAny().orElseThrow(() -> new ApiException("Папка не найдена"));
        // The lookup runs only over the authenticated account's directories, so another account's
        // directory id gives the same not-found error as an unknown id.
        return parent.getFiles();
    }

    //create new empty file
    @Transactional
    public void createFile(String name, Long directoryId, String password, Boolean shared) {
        File file = new File();
        // The stored flag is the inverse of the shared argument, so passing true makes the file
        // public.
        file.setIsPrivate(!shared);
        file.setFileName(name);

        //find owner account
        Account account = accountService.getAuthenticated();

        //find directory in account directories
        Directory parent = account.getStorage().getDirectories().stream()
                .filter(d -> Objects.equals(d.getId(), directoryId))
                .findAny().orElseThrow(() -> new ApiException("Папка не найдена"));
        // Only a directory of the caller's own storage can hold the new file.
        file.setDirectory(parent);

        //hash password
        if (password != null && !password.isEmpty()) {
            // Only the hash is stored; a null or empty password leaves the file without password
            // protection.
            file.setPassword(passwordEncoder.encode(password));
        }
        // The record has no content path or size yet; saveFile supplies both.
        fileRepository.save(file);
    }

    //add data to file
    @Transactional
    public void saveFile(Long id, MultipartFile multipartFile) {
        //find owner account
        Account account = accountService.getAuthenticated();

        //find file
        File file = fileRepository.findById(id).orElseThrow(() -> new ApiException("Файл не найден"));

        //check owner
        if (!Objects.equals(file.getDirectory().getStorage().getOwner().getId(), account.getId())) {
            throw new ApiException("Вы не владеете данным файлом");
        }

        //credit back the space of earlier content
        account.getStorage().setFreeSpaceInMB(account.getStorage().getFreeSpaceInMB() + fileStorageService.sizeInMB(file.getSize()));

        //check free space in storage
        if (account.getStorage().getFreeSpaceInMB() < fileStorageService.sizeInMB(multipartFile.getSize())) {
            // The check runs after the old size is credited back, so replacing content only needs
            // room for the new size. Example: if sizeInMB gives 3 for the old content and 12 for
            // the new, with 10 MB free, the credit raises it to 13, 13 is not below 12, and the
            // final deduction leaves 1.
            throw new ApiException("Недостаточно места на диске");
        }

        //save file
        String path = fileStorageService.save(multipartFile);

        //delete earlier content
        fileStorageService.deleteFile(file.getActualFilePath());

        //set file actual path and size
        file.setActualFilePath(path);
        // The new content is stored before the old is deleted, so a failed save leaves the old
        // content in place; the record switches to the new path only after both steps.
        file.setSize(multipartFile.getSize());

        //update free space storage
        account.getStorage().setFreeSpaceInMB(account.getStorage().getFreeSpaceInMB() - fileStorageService.sizeInMB(file.getSize()));
        fileRepository.save(file);
    }

    //update metadata file
    @Transactional
    public void updateFileInfo(Long id, String name, Long directoryId, String password, Boolean shared) {
        //get file
        File file = fileRepository.findById(id).orElseThrow(() -> new ApiException("Файл не найден"));

        //find owner account
        Account account = accountService.getAuthenticated();

        //check owner
        if (!Objects.equals(file.getDirectory().getStorage().getOwner().getId(), account.getId())) {
            throw new ApiException("Вы не владеете данным файлом");
        }

        // Name, privacy and directory are always overwritten, so callers must pass the current
        // values for anything they mean to keep.
        file.setIsPrivate(!shared);
        file.setFileName(name);

        //find destination directory in account directories
        Directory parent = account.getStorage().getDirectories().stream()
                .filter(d -> Objects.equals(d.getId(), directoryId))
                .findAny().orElseThrow(() -> new ApiException("Папка не найдена"));
        file.setDirectory(parent);

        //hash password
        if (password != null && !password.isEmpty()) {
            // A null or empty password keeps the existing hash, so this method cannot remove a
            // password once set.
            file.setPassword(passwordEncoder.encode(password));
        }
        fileRepository.save(file);
    }

    @Transactional
    public void delete(Long id) {
        //get file
        File file = fileRepository.findById(id).orElseThrow(() -> new ApiException("Файл не найден"));

        //find owner account
        Account account = accountService.getAuthenticated();

        //check owner
        if (!Objects.equals(file.getDirectory().getStorage().getOwner().getId(), account.getId())) {
            throw new ApiException("Вы не владеете данным файлом");
        }

        //update storage free space and delete actual file
        // The recorded size is credited back in MB before the data is removed, mirroring the
        // deduction in saveFile.
        fileStorageService.release(file);

        // The record is deleted only after its stored content has been released.
        fileRepository.delete(file);
    }

    /**
     * Unlike getById, this requires ownership even for shared files, and the owner must still give
     * the password when one is set.
     */
    public Resource loadById(Long id, String password) {
        //get file
        File file = fileRepository.findById(id).orElseThrow(() -> new ApiException("Файл не найден"));

        //find owner account
        Account account = accountService.getAuthenticated();

        //check owner
        if (!Objects.equals(file.getDirectory().getStorage().getOwner().getId(), account.getId())) {
            throw new ApiException("Вы не владеете данным файлом");
        }

        //check password
        if (!isNullOrEmpty(file.getPassword()) && !passwordEncoder.matches(password, file.getPassword())) {
            throw new ApiException("Неправильный пароль");
        }

        return fileStorageService.loadFileAsResource(file.getActualFilePath());
    }

    /**
     * Spring injects all four dependencies through this sole constructor.
     */
    public FileServiceImpl(final FileRepository fileRepository, final PasswordEncoder passwordEncoder,
                           final AccountServiceImpl accountService, final FileStorageServiceImpl fileStorageService) {
        this.fileRepository = fileRepository;
        this.passwordEncoder = passwordEncoder;
        this.accountService = accountService;
        this.fileStorageService = fileStorageService;
    }
}
