/*
 * Serves admin-only storage endpoints under /api/v1/Admin/Storage: a given user's remaining space,
 * downloading any stored file by record id, and replacing a file's content. Each handler requires
 * ROLE_ADMIN and hands lookups and writes to the admin storage and admin file services, keeping no
 * state of its own. Downloads take the response content type from the servlet container's MIME
 * mapping of the file's path and fall back to a generic binary type.
 */
package com.example.demo.controllers;

import com.example.demo.models.Storage;
import com.example.demo.models.dto.StorageInfoResponseDTO;
import com.example.demo.services.impl.AdminFileServiceImpl;
import com.example.demo.services.impl.AdminStorageServiceImpl;

import jakarta.servlet.http.HttpServletRequest;

import java.io.IOException;

import lombok.RequiredArgsConstructor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.io.Resource;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.security.access.annotation.Secured;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestPart;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

@RestController
@RequestMapping("/api/v1/Admin/Storage")
@RequiredArgsConstructor
public class AdminStorageController {
    private static final Logger log = LoggerFactory.getLogger(AdminStorageController.class);

    private final AdminFileServiceImpl fileService;

    private final AdminStorageServiceImpl adminStorageService;

    @GetMapping("/Info/{userId}")
    @Secured("ROLE_ADMIN")
    public ResponseEntity<StorageInfoResponseDTO> getInfo(@PathVariable Long userId) {
        Storage storage = adminStorageService.findByUserId(userId);

        return ResponseEntity.ok(new StorageInfoResponseDTO("Осталось %s MB".formatted(storage.getFreeSpaceInMB())));
    }

    @GetMapping("/Download/{id}")
    @Secured("ROLE_ADMIN")
    public ResponseEntity<Resource> downloadFile(@PathVariable Long id, HttpServletRequest request) {
        Resource resource = fileService.loadById(id);

        // Try to determine file's content type
        String contentType = null;
        try {
            // getFile throws IOException when the resource has no file-system file; the catch only
            // logs, so contentType stays null and the fallback below applies.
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
    @Secured("ROLE_ADMIN")
    public ResponseEntity<Void> saveFile(@PathVariable Long id, @RequestPart MultipartFile file) {
        fileService.saveFile(id, file);
        return ResponseEntity.ok().build();
    }
}
