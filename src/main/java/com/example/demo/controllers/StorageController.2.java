package com.example.demo.controllers;

import com.example.demo.models.Account;
import com.example.demo.models.dto.StorageInfoResponseDTO;
import com.example.demo.services.impl.AccountServiceImpl;
import com.example.demo.services.impl.FileServiceImpl;

import jakarta.servlet.http.HttpServletRequest;

import java.io.IOException;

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
public class StorageController {
    private final AccountServiceImpl accountService;
    private final FileServiceImpl fileService;

    private static final Logger log = LoggerFactory.getLogger(StorageController.class);

    @GetMapping("/Info")
    @PreAuthorize("isAuthenticated()")
    public ResponseEntity<StorageInfoResponseDTO> getInfo() {
        Account me = accountService.getAuthenticated();
        return ResponseEntity.ok(new StorageInfoResponseDTO("Осталось " + me.getStorage().getFreeSpaceInMB() + " MB"));
    }

    @GetMapping("/Download/{id}")
    public ResponseEntity<Resource> downloadFile(@PathVariable Long id, @RequestParam String password, HttpServletRequest request) {
        Resource resource = fileService.loadById(id, password);
        String contentType = null;
        try {
            contentType = request.getServletContext().getMimeType(resource.getFile().getAbsolutePath());
        } catch (IOException ex) {
            log.info("Could not determine file type.");
        }
        if (contentType == null) {
            contentType = "application/octet-stream";
        }
        return ResponseEntity.ok()
                .contentType(MediaType.parseMediaType(contentType))
                .header(HttpHeaders.CONTENT_DISPOSITION, "attachment; filename=\"" + resource.getFilename() + "\"")
                .body(resource);
    }

    @PutMapping(value = "/Upload/{id}", consumes = {MediaType.MULTIPART_FORM_DATA_VALUE})
    @PreAuthorize("isAuthenticated()")
    public ResponseEntity<Void> saveFile(@PathVariable Long id, @RequestPart MultipartFile file) {
        fileService.saveFile(id, file);
        return ResponseEntity.ok().build();
    }

    public StorageController(final AccountServiceImpl accountService, final FileServiceImpl fileService) {
        this.accountService = accountService;
        this.fileService = fileService;
    }
}
