/*
 * Exposes the user-facing storage endpoints under /api/v1/Storage: the authenticated account's
 * remaining space, password-gated file download, and content replacement by file id. The info
 * handler reaches the storage through the account returned by the account service. Download and
 * upload pass the id, plus the password for download, to the user file service. Download builds
 * its response the same way as the admin variant: a MIME type from the servlet context or
 * application/octet-stream, and an attachment disposition.
 */
package com.example.demo.controllers;

import com.example.demo.models.Account;
import com.example.demo.models.dto.StorageInfoResponseDTO;
import com.example.demo.services.impl.AccountServiceImpl;
import com.example.demo.services.impl.FileServiceImpl;

import jakarta.servlet.http.HttpServletRequest;

import java.io.IOException;

import lombok.RequiredArgsConstructor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.io.Resource;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RequestPart;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

@RestController
@RequestMapping("/api/v1/Storage")
@RequiredArgsConstructor
public class StorageController {
    private static final Logger log = LoggerFactory.getLogger(StorageController.class);

    private final AccountServiceImpl accountService;

    private final FileServiceImpl fileService;

    @GetMapping("/Info")
    @PreAuthorize("isAuthenticated()")
    public ResponseEntity<StorageInfoResponseDTO> getInfo() {
        // The storage comes from the current account, so no user id is accepted and the caller
        // only ever sees their own free megabytes.
        Account account = accountService.getAuthenticated();

        return ResponseEntity.ok(new StorageInfoResponseDTO("Осталось %s MB".formatted(account.getStorage().getFreeSpaceInMB())));
    }

    @GetMapping("/Download/{id}")
    public ResponseEntity<Resource> downloadFile(@PathVariable Long id, @RequestParam String password, HttpServletRequest request) {
        Resource resource = fileService.loadById(id, password);

        // Try to determine file's content type
        String contentType = null;
        try {
            // getMimeType maps by file extension; an IOException from getFile is only logged, so
            // the octet-stream fallback below applies.
            contentType = request.getServletContext().getMimeType(resource.getFile().getAbsolutePath());
        } catch (IOException ex) {
            log.info("Could not determine file type.");
        }

        // Fallback to the default content type if type could not be determined
        if (contentType == null) {
            contentType = "application/octet-stream";
        }

        return ResponseEntity.ok()
                .contentType(MediaType.parseMediaType(contentType))
                .header(HttpHeaders.CONTENT_DISPOSITION, "attachment; filename=\"" + resource.getFilename() + "\"")
                .body(resource);
    }

    @PutMapping(value = "/Upload/{id}", consumes = MediaType.MULTIPART_FORM_DATA_VALUE)
    @PreAuthorize("isAuthenticated()")
    public ResponseEntity<Void> saveFile(@PathVariable Long id, @RequestPart MultipartFile file) {
        // This endpoint requires only authentication, and the id and part are passed to the file
        // service unchanged.
        fileService.saveFile(id, file);
        return ResponseEntity.ok().build();
    }
}
